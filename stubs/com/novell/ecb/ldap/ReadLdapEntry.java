// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.ldap;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 * Reads the entry; fails with LdapNameNotFoundException when it is absent.
 */
public class ReadLdapEntry extends LdapEntryBean
{
    protected void run(DirContext context) throws NamingException
    {
        context.getAttributes(name);
    }
}
