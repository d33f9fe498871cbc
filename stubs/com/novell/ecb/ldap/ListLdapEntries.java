// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.ldap;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 * Lists the names of the entries directly under the entry, relative to it.
 */
public class ListLdapEntries extends LdapEntryBean
{
    private String[] names;

    /** null when the entry has none under it. */
    public String[] getNames(){ return names; }

    protected void run(DirContext context) throws NamingException
    {
        List found = new ArrayList();
        for(NamingEnumeration e = context.list(name); e.hasMore(); )
            found.add(((NameClassPair)e.next()).getName());
        names = found.isEmpty()? null : (String[])found.toArray(new String[0]);
    }
}
