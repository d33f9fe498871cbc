// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.security;

import com.novell.ecb.CommandException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Makes a TLS handshake with the host, accepting whatever it presents, and keeps the
 * certificate chain it presented.
 */
public class RetrieveHostCertificates
{
    private String host;
    private int port;
    private X509Certificate[] certificates;

    public void setHost(String host){ this.host = host; }
    public void setPort(int port){ this.port = port; }

    public X509Certificate[] getCertificates(){ return certificates; }

    public void execute() throws CommandException
    {
        TrustManager keepChain = new X509TrustManager()
        {
            public void checkClientTrusted(X509Certificate[] chain, String authType){}
            public void checkServerTrusted(X509Certificate[] chain, String authType){ certificates = chain; }
            public X509Certificate[] getAcceptedIssuers(){ return new X509Certificate[0]; }
        };
        try
        {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{ keepChain }, null);
            try(SSLSocket socket = (SSLSocket)context.getSocketFactory().createSocket(host, port))
            {
                socket.startHandshake();
            }
        }
        catch(IOException | GeneralSecurityException e)
        {
            throw new CommandException(e);
        }
    }
}
