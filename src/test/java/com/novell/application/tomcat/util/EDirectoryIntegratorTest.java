/*
 * Checks how the integrator rewrites a Tomcat server.xml and how it builds ACL modification sets.
 * integrate runs addJNDIRealm on strings in memory and parses the result with JDOM, and realms
 * picks out one engine's realms from it. The file tests instead run on real files, or as a
 * program, to cover the backup and the failures, and the ACL tests feed NdsACL sequences to
 * createModificationSet and compare their string forms.
 */
package com.novell.application.tomcat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.novell.ecb.ldap.value.NdsACL;
import com.novell.ecb.value.BasicSequenceValue;
import com.novell.ecb.value.Value;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EDirectoryIntegratorTest
{
    /**
     * Also used by DirectoryJobsTest to write a JNDIRealm by hand.
     */
    static final String JNDI = "org.apache.catalina.realm.JNDIRealm";

    /**
     * Tomcat-Standalone/Standalone has a MemoryRealm first and a JNDIRealm with an old URL and a
     * connectionName that an update must keep; NetWare Admin has no realm; the Other engine and
     * the Standalone engine under service Other show where nothing may be added.
     */
    static final String SERVER_XML =
        "<Server>"
        + "<Service name='Tomcat-Standalone'><Engine name='Standalone'>"
        + "<Realm className='org.apache.catalina.realm.MemoryRealm'/>"
        + "<Realm className='" + JNDI + "' connectionURL='ldap://old' connectionName='cn=keep'/>"
        + "</Engine><Engine name='Other'/></Service>"
        + "<Service name='NetWare Administration Tomcat'><Engine name='NetWare Admin'/></Service>"
        + "<Service name='Other'><Engine name='Standalone'/></Service>"
        + "</Server>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The realms of the engine named engine in the service named service. */
    static List<Element> realms(Element server, String service, String engine)
    {
        // The service and the engine are matched together, so Standalone in service Other is not
        // mistaken for the one in Tomcat-Standalone.
        for(Iterator s = server.getChildren("Service").iterator(); s.hasNext(); )
        {
            Element serviceElement = (Element)s.next();
            for(Iterator e = serviceElement.getChildren("Engine").iterator(); e.hasNext(); )
            {
                Element engineElement = (Element)e.next();
                if(service.equals(serviceElement.getAttributeValue("name")) &&
                   engine.equals(engineElement.getAttributeValue("name")))
                    return engineElement.getChildren("Realm");
            }
        }
        // A missing engine fails the test here instead of giving an empty list that a size
        // assertion could mistake for no realms.
        throw new AssertionError("no engine " + engine + " in " + service);
    }

    static Element integrate(String serverXML, String connectionName) throws Exception
    {
        StringWriter out = new StringWriter();
        new EDirectoryIntegrator().addJNDIRealm(new StringReader(serverXML), out, "o=users", "o=srv",
                                                true, "UTF-8", connectionName, "pw");
        return new SAXBuilder().build(new StringReader(out.toString())).getRootElement();
    }

    // Run as a user runs it: both files, the backup, and -secure=false.
    @Test
    public void serverXMLJobWritesTheRealmIntoBothFiles() throws Exception
    {
        File first = folder.newFile("server.xml");
        File second = folder.newFile("server2.xml");
        Files.writeString(first.toPath(), SERVER_XML);
        Files.writeString(second.toPath(), SERVER_XML);

        // -secure=false is what leaves the port and the protocol out of the realm.
        Programs.run(EDirectoryIntegrator.class.getName(), "-serverXML=true", "-usercontext=o=users",
                     "-servercontext=ou=servers,o=example", "-serverxmlpath=" + first,
                     "-serverxmlpath2=" + second, "-servername=dir.example", "-secure=false");

        // Only the first file is checked for a backup, which must hold the original text byte for
        // byte.
        assertEquals(SERVER_XML, Files.readString(new File(first + ".backup").toPath()));
        for(File file : new File[]{ first, second })
        {
            Element server = new SAXBuilder().build(file).getRootElement();
            Element realm = realms(server, "NetWare Administration Tomcat", "NetWare Admin").get(0);
            assertEquals(JNDI, realm.getAttributeValue("className"));
            assertEquals("ldap://dir.example", realm.getAttributeValue("connectionURL"));
            // The {0} placeholders are left for Tomcat's JNDIRealm to fill in: the user name in
            // userPattern, the user's DN in roleSearch.
            assertEquals("cn={0},o=users", realm.getAttributeValue("userPattern"));
            assertEquals("ou=Tomcat-Roles,ou=servers,o=example", realm.getAttributeValue("roleBase"));
            assertEquals("cn", realm.getAttributeValue("roleName"));
            assertEquals("member={0}", realm.getAttributeValue("roleSearch"));
            assertNull(realm.getAttributeValue("protocol"));
        }
    }

    @Test
    public void serverXMLIsKeptWhenItCannotBeRewritten() throws Exception
    {
        File serverXML = folder.newFile("server.xml");
        // The Service element is never closed, so parsing fails.
        String broken = "<Server><Service name='Tomcat-Standalone'></Server>";
        Files.writeString(serverXML.toPath(), broken);
        try
        {
            // The path form reads and writes the file itself; after the failure the file must
            // still hold the broken text.
            new EDirectoryIntegrator().addJNDIRealm(serverXML.getPath(), "o=users", "o=srv", true);
            fail("a server.xml that does not parse is reported");
        }
        catch(IOException expected) {}
        assertEquals(broken, Files.readString(serverXML.toPath()));

        try
        {
            // Writes to /dev/full fail with no space left on the device, so this part of the test
            // needs Linux.
            EDirectoryIntegrator.copyFile(serverXML.getPath(), "/dev/full");
            fail("a backup cut short by a full disk is reported");
        }
        catch(Exception expected)
        {
            // Catching Exception and checking its type turns an exception of another kind into a
            // failed assertion instead of a test error.
            assertTrue(expected instanceof IOException);
        }
    }

    @Test
    public void realmIsUpdatedOrAddedOnlyUnderTheNamedServicesAndEngines() throws Exception
    {
        // A null connectionName is passed, so the existing cn=keep must survive.
        Element server = integrate(SERVER_XML, null);

        List<Element> standalone = realms(server, "Tomcat-Standalone", "Standalone");
        // Still two realms: the JNDIRealm is updated in place instead of a second one being added,
        // and the MemoryRealm stays first.
        assertEquals(2, standalone.size());
        assertEquals("org.apache.catalina.realm.MemoryRealm", standalone.get(0).getAttributeValue("className"));
        Element updated = standalone.get(1);
        assertEquals("ldap://localhost:636", updated.getAttributeValue("connectionURL"));
        assertEquals("ssl", updated.getAttributeValue("protocol"));
        assertEquals("simple", updated.getAttributeValue("authentication"));
        assertEquals("cn=keep", updated.getAttributeValue("connectionName"));
        assertEquals("pw", updated.getAttributeValue("connectionPassword"));

        // The engine that had no realm gets exactly one.
        assertEquals(1, realms(server, "NetWare Administration Tomcat", "NetWare Admin").size());
        assertEquals(0, realms(server, "Tomcat-Standalone", "Other").size());
        assertEquals(0, realms(server, "Other", "Standalone").size());

        // A connectionName that is given replaces cn=keep.
        Element again = realms(integrate(SERVER_XML, "cn=tomcat,o=x"), "Tomcat-Standalone", "Standalone").get(1);
        assertEquals("cn=tomcat,o=x", again.getAttributeValue("connectionName"));
    }

    static List<String> acls(BasicSequenceValue sequence)
    {
        List<String> stored = new ArrayList<String>();
        // Each value's toString form, rights#scope#trustee#attribute, is what the ACL tests
        // compare.
        for(Iterator i = sequence.getValues(); i.hasNext(); )
            stored.add(i.next().toString());
        return stored;
    }

    @Test
    public void modificationSetAddsRightsToTheTrusteesOwnEntries()
    {
        EDirectoryIntegrator integrator = new EDirectoryIntegrator();
        // This trustee's own ACLs get the rights and, as asserted, no [Public] ACLs are appended.
        integrator.setConnectionName("cn=tomcat,o=x");
        BasicSequenceValue in = new BasicSequenceValue(new Value[]{
            new NdsACL(4, "entry", "cn=tomcat,o=x", "[Entry Rights]"),
            new NdsACL(8, "subtree", "cn=other,o=x", "[All Attributes Rights]"),
            new NdsACL(4, "subtree", "cn=tomcat,o=x", "[All Attributes Rights]") });

        // Order is kept; the tomcat entry ACL goes from 4 at entry scope to 5 at subtree scope,
        // its attribute ACL from 4 to 7, and the other trustee's 8 is untouched.
        assertEquals(List.of("5#subtree#cn=tomcat,o=x#[Entry Rights]",
                             "8#subtree#cn=other,o=x#[All Attributes Rights]",
                             "7#subtree#cn=tomcat,o=x#[All Attributes Rights]"),
                     acls(integrator.createModificationSet(in)));
    }

    @Test
    public void modificationSetAppendsPublicRightsWhenNoneAreThere()
    {
        // No connection name is set here, so this ACL for cn=tomcat,o=x comes back unchanged.
        BasicSequenceValue in = new BasicSequenceValue(new Value[]{
            new NdsACL(1, "subtree", "cn=tomcat,o=x", "[Entry Rights]") });

        // Two [Public] ACLs are appended after the input: rights 1 on the entry and 3 on all
        // attributes, both at subtree scope.
        assertEquals(List.of("1#subtree#cn=tomcat,o=x#[Entry Rights]",
                             "1#subtree#[Public]#[Entry Rights]",
                             "3#subtree#[Public]#[All Attributes Rights]"),
                     acls(new EDirectoryIntegrator().createModificationSet(in)));
    }
}
