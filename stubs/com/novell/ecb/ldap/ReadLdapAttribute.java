// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.ldap;

import com.novell.ecb.ldap.value.NdsACL;
import com.novell.ecb.value.BasicSequenceValue;
import com.novell.ecb.value.Value;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;

/**
 * Reads one attribute of the entry as a BasicSequenceValue, empty when the entry lacks it.
 * Values are read in eDirectory's ACL form, the only attribute its callers read.
 */
public class ReadLdapAttribute extends LdapEntryBean
{
    private String attributeName;
    private Value value;

    public void setAttributeName(String attributeName){ this.attributeName = attributeName; }

    public Value getValue(){ return value; }

    protected void run(DirContext context) throws NamingException
    {
        Attribute attribute = context.getAttributes(name, new String[]{ attributeName }).get(attributeName);
        Value[] values = new Value[(attribute == null)? 0 : attribute.size()];
        for(int i=0; i<values.length; i++)
            values[i] = NdsACL.parse(attribute.get(i).toString());
        value = new BasicSequenceValue(values);
    }
}
