// Stand-in for the eDirectory server, a host that can't be had: an in-memory LDAP directory on
// localhost, LDAP on 389 and LDAPS on 636, seeded from seed.ldif beside this file.
package edirectory;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.cert.ManageCertificates;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Runs until stopped. The LDAPS certificate is self-signed for localhost and made at each start.
 * With no schema checking, entries are stored as the integrator writes them (objectClass group,
 * the ACL attribute).
 */
public class EDirectoryStandIn
{
    public static void main(String[] args) throws Exception
    {
        start(args.length > 0 ? args[0] : "stubs/edirectory/seed.ldif");
        System.out.println("eDirectory stand-in listening on localhost: LDAP 389, LDAPS 636");
        Thread.currentThread().join();
    }

    public static InMemoryDirectoryServer start(String ldif) throws Exception
    {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=example");
        config.setSchema(null);
        File keystore = File.createTempFile("edirectory-standin", ".jks");
        keystore.delete();
        keystore.deleteOnExit();
        ResultCode made = ManageCertificates.main(null, OutputStream.nullOutputStream(), System.err,
            "generate-self-signed-certificate", "--keystore", keystore.getPath(),
            "--keystore-password", "changeit", "--keystore-type", "JKS", "--alias", "server-cert",
            "--subject-dn", "CN=localhost,OU=eDirectory stand-in",
            "--subject-alternative-name-dns", "localhost", "--subject-alternative-name-ip-address", "127.0.0.1");
        if(made != ResultCode.SUCCESS)
            throw new IllegalStateException("could not make the LDAPS certificate: " + made);
        SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(keystore, "changeit".toCharArray()), null);
        InetAddress localhost = InetAddress.getLoopbackAddress();
        config.setListenerConfigs(
            InMemoryListenerConfig.createLDAPConfig("LDAP", localhost, 389, null),
            InMemoryListenerConfig.createLDAPSConfig("LDAPS", localhost, 636, ssl.createSSLServerSocketFactory(), null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, ldif);
        server.startListening();
        return server;
    }
}
