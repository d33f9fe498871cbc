/*
 * Finds the LDAP address and role base in a Tomcat server.xml. setServerXML names the file, and
 * parseServerXML then parses it with JDOM and walks the tree depth first for the first JNDIRealm,
 * whose two attributes the getters return.
 */
package com.novell.application.tomcat.util.tccheck;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Reads Tomcat's server.xml and takes the directory settings from its first JNDIRealm.
 * connectionURL and roleBase stay null when there is no such realm.
 */
public class LDAPVerifier
{
    private String serverXML = null;
    private String connectionURL = null;
    private String roleBase = null;

    public void parseServerXML()
    {
        try
        {
            // serverXML must be set first; new File(null) throws NullPointerException, which the
            // catch below does not cover.
            Document doc = new SAXBuilder().build(new File(serverXML));
            Element realm = findJNDIRealm(doc.getRootElement());
            // A file without a JNDIRealm leaves the fields as they were, so values from an earlier
            // parse on the same instance stay.
            if(realm != null)
            {
                // JDOM gives null for an attribute that is absent, so a realm without roleBase
                // still sets connectionURL.
                connectionURL = realm.getAttributeValue("connectionURL");
                roleBase = realm.getAttributeValue("roleBase");
            }
        }
        catch(JDOMException | IOException e)
        {
            // Unreadable or malformed XML is only printed, nothing is thrown, and the caller sees
            // the fields left untouched.
            System.out.println("Could not read " + serverXML + ": " + e.getMessage());
        }
    }

    /**
     * The first JNDIRealm at or below element, in document order.
     */
    private Element findJNDIRealm(Element element)
    {
        // The element is checked before its children, so a realm higher in the document wins over
        // a later or deeper one, and a Realm of another class, such as MemoryRealm, is passed
        // over.
        if(element.getName().equals("Realm") &&
           "org.apache.catalina.realm.JNDIRealm".equals(element.getAttributeValue("className")))
            return element;
        // getChildren lists child elements only, which is what makes the cast below hold.
        Iterator children = element.getChildren().iterator();
        while(children.hasNext())
        {
            Element realm = findJNDIRealm((Element)children.next());
            if(realm != null)
                return realm;
        }
        return null;
    }

    public void setServerXML(String serverXMLPath){ this.serverXML = serverXMLPath; }
    public String getConnectionURL(){ return connectionURL; }
    public String getRoleBase(){ return roleBase; }
}
