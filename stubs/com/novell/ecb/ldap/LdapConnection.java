// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.ldap;

import javax.naming.directory.DirContext;

/**
 * An open, bound directory context.
 */
public class LdapConnection
{
    private final DirContext context;

    LdapConnection(DirContext context)
    {
        this.context = context;
    }

    DirContext getContext()
    {
        return context;
    }
}
