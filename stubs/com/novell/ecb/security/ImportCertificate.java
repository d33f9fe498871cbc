// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.security;

import com.novell.ecb.CommandException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;

/**
 * Stores the certificate as a trusted entry under the alias in a JKS keystore file, which is
 * created when missing.
 */
public class ImportCertificate
{
    private String file;
    private String alias;
    private String password;
    private Certificate certificate;

    public void setFile(String file){ this.file = file; }
    public void setAlias(String alias){ this.alias = alias; }
    public void setPassword(String password){ this.password = password; }
    public void setCertificate(Certificate certificate){ this.certificate = certificate; }

    public void execute() throws CommandException
    {
        try
        {
            KeyStore keystore = ListCertificates.load(file, password, true);
            keystore.setCertificateEntry(alias, certificate);
            try(OutputStream out = new FileOutputStream(file))
            {
                keystore.store(out, password.toCharArray());
            }
        }
        catch(IOException | GeneralSecurityException e)
        {
            throw new CommandException(e);
        }
    }
}
