// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.ldap;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

/**
 * Adds the entry with the attribute values given.
 */
public class CreateLdapEntry extends LdapEntryBean
{
    private final BasicAttributes attributes = new BasicAttributes(true);

    public void addAttribute(String attributeName, String value)
    {
        addAttribute(attributeName, new String[]{ value });
    }

    public void addAttribute(String attributeName, String[] values)
    {
        Attribute attribute = attributes.get(attributeName);
        if(attribute == null)
        {
            attribute = new BasicAttribute(attributeName);
            attributes.put(attribute);
        }
        for(int i=0; i<values.length; i++)
            attribute.add(values[i]);
    }

    protected void run(DirContext context) throws NamingException
    {
        context.createSubcontext(name, attributes).close();
    }
}
