// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;

/**
 * Thrown when the directory answers with JNDI's AttributeInUseException.
 */
public class LdapAttributeInUseException extends CommandException
{
    public LdapAttributeInUseException(Throwable cause)
    {
        super(cause);
    }
}
