/*
 * Checks LDAPVerifier against a server.xml the integrator wrote and against one without any
 * JNDIRealm. verify sets the path before parsing, the order that parseServerXML needs.
 */
package com.novell.application.tomcat.util.tccheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.novell.application.tomcat.util.EDirectoryIntegrator;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LDAPVerifierTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LDAPVerifier verify(File serverXML)
    {
        LDAPVerifier verifier = new LDAPVerifier();
        verifier.setServerXML(serverXML.getPath());
        verifier.parseServerXML();
        return verifier;
    }

    @Test
    public void readsTheRealmTheIntegratorWrites() throws Exception
    {
        File serverXML = folder.newFile("server.xml");
        // The MemoryRealm carries roleBase='no', so a verifier that took the first Realm of any
        // class would report it.
        new EDirectoryIntegrator().addJNDIRealm(
            new StringReader("<Server><Service name='Tomcat-Standalone'><Engine name='Standalone'>"
                             + "<Realm className='org.apache.catalina.realm.MemoryRealm' roleBase='no'/>"
                             + "</Engine></Service></Server>"),
            new FileWriter(serverXML), "o=users", "ou=servers,o=example", true);

        LDAPVerifier verifier = verify(serverXML);
        assertEquals("ldap://localhost:636", verifier.getConnectionURL());
        assertEquals("ou=Tomcat-Roles,ou=servers,o=example", verifier.getRoleBase());
    }

    @Test
    public void leavesBothNullWithoutAJNDIRealm() throws Exception
    {
        File serverXML = folder.newFile("server.xml");
        // Not even an Engine, so there is no Realm at all.
        Files.writeString(serverXML.toPath(), "<Server><Service name='Tomcat-Standalone'/></Server>");

        LDAPVerifier verifier = verify(serverXML);
        assertNull(verifier.getConnectionURL());
        assertNull(verifier.getRoleBase());
    }
}
