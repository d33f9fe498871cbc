/*
 * Lists the entries under an LDAP role base that is read from a server.xml file. main lets the
 * command-line parser fill in the mode and file path. parseServerXML then pulls the role base and
 * an optional connection URL out of that file, and execute runs only if both steps succeed. For
 * listing, execute opens an authenticated connection and prints each entry name. Once a connection
 * is obtained, it is unauthenticated in a finally block.
 */
package com.novell.application.tomcat.util;

import com.novell.application.tomcat.util.clparsers.EDirectoryRoleManagerCommandLineParser;
import com.novell.application.tomcat.util.tccheck.LDAPVerifier;
import com.novell.ecb.CommandException;
import com.novell.ecb.ldap.AuthenticateLdap;
import com.novell.ecb.ldap.LdapConnection;
import com.novell.ecb.ldap.ListLdapEntries;
import com.novell.ecb.ldap.UnauthenticateLdap;

public class EDirectoryRoleManager implements EDirectoryRoleManagerAppParameters {
	/**
	 * Default used when server.xml yields no URL; its 636 suffix makes getLDAPConnection choose
	 * SSL.
	 */
	private String connectionURL = "ldap://localhost:636";
	private String roleBase = null;
	/**
	 * Stays NONE unless the parser sees -listroles, and validateArgs rejects NONE.
	 */
	private int mode = NONE;
	private String serverXML = "sys:\\tomcat\\4\\conf\\server.xml";
	
	public static void main(String[] args) {
		EDirectoryRoleManagerCommandLineParser parser = new EDirectoryRoleManagerCommandLineParser();
		EDirectoryRoleManager me = new EDirectoryRoleManager();
		if (parser.parse(args, me)) {
			if(me.parseServerXML()) {
				me.execute();
			}
		}
	}
	
	private boolean parseServerXML() {
		LDAPVerifier verifier = new LDAPVerifier();
		verifier.setServerXML(this.serverXML);
		verifier.parseServerXML();
		String conURL = verifier.getConnectionURL();
		this.roleBase = verifier.getRoleBase();
		// A missing role base is fatal, since getRoles has nothing to list under. A missing URL is
		// not, and the default is kept.
		if (roleBase == null) {
			System.out.println("Problem determining roleBase from "+this.serverXML);
			return false;
		}
		if (conURL != null) {
			this.setConnectionURL(conURL);
		}
		return true;
	}
	
	private void setConnectionURL(String conURL) {
		this.connectionURL = conURL;
	}
	
	public void execute() {
		switch (mode) {
		case EDirectoryRoleManagerAppParameters.LIST_ROLES:
			try {
				LdapConnection conn = getLDAPConnection();
				try {
					this.listRoles(conn);
				} finally {
					// Runs even if listing throws, so the session is unauthenticated before the
					// error is reported below.
					teardownConnection(conn);
				}
			} catch (CommandException e) {
				System.out.println("Error Listing Roles:");
				e.printStackTrace();
			}
			break;
		// Any mode other than LIST_ROLES, including NONE, just prints usage.
		default:
			usage();
		}
	}

	private void teardownConnection(LdapConnection conn) throws CommandException {
		UnauthenticateLdap unauth = new UnauthenticateLdap();
		unauth.setLdapConnection(conn);
		unauth.execute();
		
	}

	private LdapConnection getLDAPConnection() throws CommandException {
		AuthenticateLdap auth = new AuthenticateLdap();
		auth.setURL(this.connectionURL);
		if (this.connectionURL.endsWith("636")) {
			auth.setProtocol("ssl");
		}
		auth.execute();
		return auth.getLdapConnection();
	}

	private void listRoles(LdapConnection conn) throws CommandException {
		String[] roles = getRoles(conn);
		// A null result is reported as no roles, while an empty array prints nothing at all.
		if (roles != null) {
			for (int i=0;i<roles.length;i++) {
				// Numbering starts at 0, so three names print as members 0, 1 and 2.
				System.out.println("Role member "+i+":"+roles[i]);
			}
		} else {
			System.out.println("No roles found");
		}
	}
	
	/**
	 * Lists the names under roleBase on an already authenticated connection, so parseServerXML
	 * must have set roleBase first.
	 */
	public String[] getRoles(LdapConnection conn) throws CommandException {
		ListLdapEntries entries = new ListLdapEntries();
		entries.setLdapConnection(conn);
		entries.setName(this.roleBase);
		entries.execute();
		return entries.getNames();
	}

	public void setServerXML(String serverXMLPath) {
		this.serverXML = serverXMLPath;
		
	}

	public void setMode(int theMode) {
		this.mode = theMode;		
	}

	public void usage() {
		System.out.println("Usage:");
		System.out.println("-listRoles");
	}

	public boolean validateArgs() {
		boolean retVal = true;
		// NONE fails and LIST_ROLES needs a server.xml path. Any other mode value passes here but
		// then only reaches usage in execute.
		switch(mode) {
		case NONE:
			return false;
		case LIST_ROLES:
			retVal = this.serverXML != null;
			break;
		}
		return retVal;
	}
}
