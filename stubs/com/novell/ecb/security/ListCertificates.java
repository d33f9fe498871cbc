// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.security;

import com.novell.ecb.CommandException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Lists the certificates of a keystore file, one CertAliasPair each.
 */
public class ListCertificates
{
    private String file;
    private String password;
    private Vector pairs;

    public void setFile(String file){ this.file = file; }
    public void setPassword(String password){ this.password = password; }

    public Enumeration getCertificates(){ return pairs.elements(); }

    public void execute() throws CommandException
    {
        try
        {
            KeyStore keystore = load(file, password, false);
            pairs = new Vector();
            for(Enumeration aliases = keystore.aliases(); aliases.hasMoreElements(); )
                pairs.add(new CertAliasPair(keystore.getCertificate((String)aliases.nextElement())));
        }
        catch(IOException | GeneralSecurityException e)
        {
            throw new CommandException(e);
        }
    }

    /** Load the keystore file; a missing one is an empty keystore when createMissing is set. */
    static KeyStore load(String file, String password, boolean createMissing)
        throws IOException, GeneralSecurityException
    {
        KeyStore keystore = KeyStore.getInstance("JKS");
        if(createMissing && !new File(file).exists())
        {
            keystore.load(null, password.toCharArray());
            return keystore;
        }
        try(InputStream in = new FileInputStream(file))
        {
            keystore.load(in, password.toCharArray());
        }
        return keystore;
    }
}
