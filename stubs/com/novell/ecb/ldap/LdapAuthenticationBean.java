// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.ldap;

/**
 * A command that opens a connection.
 */
public interface LdapAuthenticationBean
{
    public LdapConnection getLdapConnection();
}
