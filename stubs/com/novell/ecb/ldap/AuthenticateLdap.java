// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.ldap;

import com.novell.ecb.CommandException;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

/**
 * Opens a connection to the URL: a simple bind as the DN, or an anonymous one without a DN.
 * Protocol "ssl" makes it LDAPS, trusting the JVM's trust store.
 */
public class AuthenticateLdap
{
    private String url;
    private String protocol;
    private String dn;
    private String password;
    private LdapConnection connection;

    public void setURL(String url){ this.url = url; }
    public void setProtocol(String protocol){ this.protocol = protocol; }
    public void setDN(String dn){ this.dn = dn; }
    public void setPassword(String password){ this.password = password; }

    public LdapConnection getLdapConnection(){ return connection; }

    public void execute() throws CommandException
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        if(protocol != null)
            env.put(Context.SECURITY_PROTOCOL, protocol);
        if(dn != null)
        {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, dn);
            env.put(Context.SECURITY_CREDENTIALS, password);
        }
        else
        {
            env.put(Context.SECURITY_AUTHENTICATION, "none");
        }
        try
        {
            connection = new LdapConnection(new InitialDirContext(env));
        }
        catch(NamingException e)
        {
            throw LdapEntryBean.toCommandException(e);
        }
    }
}
