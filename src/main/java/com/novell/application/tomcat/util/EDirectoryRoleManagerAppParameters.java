/*
 * Mode codes and setters that a role-manager command-line parser fills in before validateArgs is
 * checked.
 */
package com.novell.application.tomcat.util;

public interface EDirectoryRoleManagerAppParameters {
	public static final int NONE = -1;
	public static final int LIST_ROLES = 0;
	public void setServerXML(String serverXMLPath);
	
	public void setMode(int mode);
	
	public void usage();
	
	public boolean validateArgs();
}
