/*
 * Setters through which a command-line parser hands each parsed option to an application, plus
 * usage and validateArgs hooks that the parser calls itself. Values arrive as raw strings except
 * the boolean switches. validateArgs is called after all options are applied, and a false result
 * makes the parser print usage.
 */
package com.novell.application.tomcat.util;

public interface EDirectoryIntegratorAppParameters {
	public void setUserContext(String userContext);

	public void setServerContext(String serverContext);

	public void setServerName(String serverName);
	
	public void setServerXML(String serverXMLPath);

	public void setServerXML2(String serverXMLPath);

	public void setKeystore(String keystorePath);

	public void setKeystoreAlias(String keystoreAlias);

	public void setUsername(String username);

	public void setPassword(String password);

	/**
	 * The parser passes false only for the value "false" and true for any other value.
	 */
	public void setIsSecure(boolean isSecure);

	public void setKeystorePassword(String keystorePassword);
	
	/**
	 * The parser calls the three setDo...Work setters only with true and never clears them.
	 */
	public void setDoKeystoreWork(boolean doWork);
	
	public void setDoServerXMLWork(boolean doWork);
	
	public void setDoEdirRolesWork(boolean doWork);
	
	public void setConnectionName(String connectionName);
	
	public void setConnectionPassword(String connectionPassword);

	public void setSecurePort(String securePort);
	
	public void usage();
	
	public boolean validateArgs();
}
