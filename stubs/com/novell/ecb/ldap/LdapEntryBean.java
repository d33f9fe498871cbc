// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SchemaViolationException;

/**
 * A command on the entry named by setName, run over an open connection.
 */
public abstract class LdapEntryBean
{
    protected LdapConnection connection;
    protected String name;

    public void setLdapConnection(LdapConnection connection){ this.connection = connection; }
    public void setConnection(LdapConnection connection){ this.connection = connection; }
    public void setName(String name){ this.name = name; }

    public void execute() throws CommandException
    {
        try
        {
            run(connection.getContext());
        }
        catch(NamingException e)
        {
            throw toCommandException(e);
        }
    }

    protected abstract void run(DirContext context) throws NamingException;

    static CommandException toCommandException(NamingException e)
    {
        if(e instanceof NameNotFoundException)
            return new LdapNameNotFoundException(e);
        if(e instanceof NameAlreadyBoundException)
            return new LdapNameAlreadyBoundException(e);
        if(e instanceof AttributeInUseException)
            return new LdapAttributeInUseException(e);
        if(e instanceof NoPermissionException)
            return new LdapNoPermissionException(e);
        if(e instanceof SchemaViolationException)
            return new LdapSchemaViolationException(e);
        return new CommandException(e);
    }
}
