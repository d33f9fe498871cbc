// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.ldap;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 * Closes the connection.
 */
public class UnauthenticateLdap extends LdapEntryBean
{
    protected void run(DirContext context) throws NamingException
    {
        context.close();
    }
}
