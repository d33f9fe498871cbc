// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.ldap;

import com.novell.ecb.value.BasicSequenceValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

/**
 * Applies the modifications, in the order given, in one operation.
 */
public class ModifyLdapEntry extends LdapEntryBean
{
    private final List modifications = new ArrayList();

    /** Adds a value; fails with LdapAttributeInUseException when the entry has it already. */
    public void addAttribute(String attributeName, String value)
    {
        modifications.add(new ModificationItem(DirContext.ADD_ATTRIBUTE,
                                               new BasicAttribute(attributeName, value)));
    }

    /** Replaces all values of the attribute with the stored forms of the sequence's values. */
    public void replaceAttribute(String attributeName, BasicSequenceValue values)
    {
        BasicAttribute attribute = new BasicAttribute(attributeName);
        for(Iterator i = values.getValues(); i.hasNext(); )
            attribute.add(i.next().toString());
        modifications.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attribute));
    }

    protected void run(DirContext context) throws NamingException
    {
        context.modifyAttributes(name, (ModificationItem[])modifications.toArray(new ModificationItem[0]));
    }
}
