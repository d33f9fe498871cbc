/*
 * Runs the integrator and the role manager as separate programs against an in-memory LDAP server
 * seeded from an LDIF file, and checks what they leave in the directory and the keystore and what
 * they print. The server and the keystore path are class-wide, opened once by startDirectory and
 * closed by stopDirectory. roles builds the -edirroles command line, and tree snapshots the
 * written attributes so that a repeated or refused run can be shown to change nothing.
 */
package com.novell.application.tomcat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import edirectory.EDirectoryStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The keystore work, the roles work and the role listing against the eDirectory stand-in, in that
 * order (the names sort so): each uses what the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DirectoryJobsTest
{
    /**
     * Passed to Programs.run as the main class of the child JVM.
     */
    static final String INTEGRATOR = EDirectoryIntegrator.class.getName();
    /**
     * The container the roles work should create: ou=Tomcat-Roles put in front of the
     * -servercontext given in roles, ou=servers,o=example.
     */
    static final String ROLES = "ou=Tomcat-Roles,ou=servers,o=example";

    /**
     * A class rule, so the folder lasts across all tests and the keystore written by the first
     * test is still there for the later ones.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static InMemoryDirectoryServer directory;
    static String keystore;

    @BeforeClass
    public static void startDirectory() throws Exception
    {
        directory = EDirectoryStandIn.start("stubs/edirectory/seed.ldif");
        // Only a path here; the keystore file itself is created by the first test.
        keystore = new File(folder.getRoot(), "keystore").getPath();
    }

    @AfterClass
    public static void stopDirectory()
    {
        // true also closes client connections still open to the server.
        directory.shutDown(true);
    }

    static String roles(String... more) throws Exception
    {
        String[] args = { INTEGRATOR, "-edirroles=true", "-servername=localhost",
                          "-servercontext=ou=servers,o=example", "-username=cn=admin,o=example",
                          "-userpassword=secret", "-keystore=" + keystore,
                          "-connectionname=cn=tomcat,o=example", "-connectionpassword=tomcat" };
        // The extra arguments go after the defaults, so a test can override one by repeating it;
        // the wrong-password test relies on the later -userpassword taking effect.
        String[] all = new String[args.length + more.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(more, 0, all, args.length, more.length);
        // Programs.run fails unless the child exits with 0, so even a run that refuses the login
        // must exit normally.
        return Programs.run(all);
    }

    /** The entries and the attributes that the roles work writes. */
    static List<SearchResultEntry> tree() throws Exception
    {
        // Only these attributes are requested, so comparing two snapshots looks only at what the
        // roles work writes.
        return directory.search("o=example", SearchScope.SUB, "(objectClass=*)",
                                "objectClass", "userPassword", "ACL", "member").getSearchEntries();
    }

    @Test
    public void certificatesAreImportedIntoANewKeystore() throws Exception
    {
        // One run fetches the certificate from localhost:636 and creates the keystore under the
        // alias and password given.
        Programs.run(INTEGRATOR, "-keystoreWork=true", "-keystore=" + keystore, "-keystorealias=mykey",
                     "-keystorepass=changeit", "-servername=localhost", "-securePort=636");

        KeyStore store = KeyStore.getInstance("JKS");
        store.load(new FileInputStream(keystore), "changeit".toCharArray());
        // Exactly one entry is expected, under the alias with 0 added: mykey becomes mykey0.
        assertEquals(List.of("mykey0"), Collections.list(store.aliases()));
        X509Certificate certificate = (X509Certificate)store.getCertificate("mykey0");
        // getName gives the RFC 2253 form, so the subject is expected to begin with CN=localhost.
        assertTrue(certificate.getSubjectX500Principal().getName().startsWith("CN=localhost"));
    }

    @Test
    public void edirRolesCreateUserContainerACLsAndGroupsOnce() throws Exception
    {
        roles();

        Entry user = directory.getEntry("cn=tomcat,o=example");
        assertTrue(user.hasAttributeValue("objectClass", "inetOrgPerson"));
        assertEquals("tomcat", user.getAttributeValue("userPassword"));
        // Compared as sets, so the order of the ACL values does not matter; each value reads
        // rights#scope#trustee#attribute.
        assertEquals(Set.of("1#subtree#cn=tomcat,o=example#[Entry Rights]",
                            "3#subtree#cn=tomcat,o=example#[All Attributes Rights]"),
                     Set.of(directory.getEntry(ROLES).getAttributeValues("ACL")));
        for(String group : new String[]{ "cn=admin,", "cn=manager," })
        {
            Entry entry = directory.getEntry(group + ROLES);
            assertTrue(entry.hasAttributeValue("objectClass", "group"));
            // UnboundID matches attribute names without regard to case, so Member finds the member
            // values.
            assertEquals("cn=admin,o=example", entry.getAttributeValue("Member"));
        }

        List<SearchResultEntry> before = tree();
        String again = roles();
        // The output is the failure message, so a failing assertion shows what the second run
        // printed.
        assertTrue(again, again.contains("user cn=tomcat,o=example already exists"));
        assertTrue(again, again.contains("Group already exists"));
        assertTrue(again, again.contains("User cn=admin,o=example is already a member of role cn=manager," + ROLES));
        // The second run must change none of the requested attributes anywhere under o=example.
        assertEquals(before, tree());
    }

    @Test
    public void edirRolesWithAWrongPasswordCreateNothing() throws Exception
    {
        List<SearchResultEntry> before = tree();
        // The context and the connection name change as well, so anything written despite the bad
        // password would land in new entries and show up in tree.
        String output = roles("-userpassword=wrong", "-servercontext=o=example", "-connectionname=cn=other,o=example");
        assertTrue(output, output.contains("Invalid username or password."));
        assertEquals(before, tree());
    }

    /**
     * Kept so that the last test can name in its expected message the file listRoles wrote last.
     */
    static File serverXML;

    static String listRoles(String engine) throws Exception
    {
        StringWriter content = new StringWriter();
        // The integrator adds its JNDIRealm under the engine given, with o=example as the user
        // context and ou=servers,o=example as the server context.
        new EDirectoryIntegrator().addJNDIRealm(
            new StringReader("<Server><Service name='Tomcat-Standalone'>" + engine + "</Service></Server>"),
            content, "o=example", "ou=servers,o=example", true);
        // newFile gives a fresh name on each call, so each listRoles run reads its own server.xml.
        serverXML = folder.newFile();
        Files.writeString(serverXML.toPath(), content.toString());
        // The trust store is the keystore from the first test, so the role manager trusts the
        // certificate it imported for localhost.
        return Programs.run("-Djavax.net.ssl.trustStore=" + keystore, EDirectoryRoleManager.class.getName(),
                            "-listroles", "-serverxml=" + serverXML);
    }

    // The integrator writes a realm only under the engines it knows, so "Other" keeps the one given.
    @Test
    public void listRolesShowsTheRolesOfTheRealm() throws Exception
    {
        // With the integrator's realm the role base is ou=Tomcat-Roles,ou=servers,o=example, where
        // the roles test made the admin and manager groups; each is printed with its index.
        assertEquals("Role member 0:cn=admin\nRole member 1:cn=manager\n", listRoles("<Engine name='Standalone'/>"));
        // cn=admin,o=example holds no roles below it, so an existing role base with nothing in it
        // prints the other message.
        assertEquals("No roles found\n", listRoles("<Engine name='Other'><Realm className='" + EDirectoryIntegratorTest.JNDI
                                                   + "' connectionURL='ldap://localhost:389' roleBase='cn=admin,o=example'/></Engine>"));
        // Without any JNDIRealm there is no roleBase to read, and the message names the file.
        String output = listRoles("<Engine name='Other'/>");
        assertEquals("Problem determining roleBase from " + serverXML + "\n", output);
    }
}
