// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.security;

import java.security.cert.Certificate;

/**
 * A certificate listed from a keystore.
 */
public class CertAliasPair
{
    private final Certificate certificate;

    CertAliasPair(Certificate certificate)
    {
        this.certificate = certificate;
    }

    public Certificate getCertificate(){ return certificate; }
}
