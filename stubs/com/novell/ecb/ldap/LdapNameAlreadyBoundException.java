// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;

/**
 * Thrown when the directory answers with JNDI's NameAlreadyBoundException.
 */
public class LdapNameAlreadyBoundException extends CommandException
{
    public LdapNameAlreadyBoundException(Throwable cause)
    {
        super(cause);
    }
}
