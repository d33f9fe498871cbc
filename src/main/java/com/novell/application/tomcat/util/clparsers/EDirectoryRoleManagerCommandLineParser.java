/*
 * Reads "-listroles" as a bare switch and "-serverxml=path" as the file path, ignoring anything
 * else, then validates and prints usage on failure. Unlike the integrator parser, it validates
 * even an empty argument list, and later repeats of an option override earlier ones.
 */
package com.novell.application.tomcat.util.clparsers;

import com.novell.application.tomcat.util.EDirectoryRoleManagerAppParameters;

public class EDirectoryRoleManagerCommandLineParser {

	public boolean parse(String[] args, EDirectoryRoleManagerAppParameters ap) {
		for(int i=0;i<args.length;i++) {
			int eqLoc = args[i].indexOf('=');
			if (eqLoc == -1) {
				if (args[i].equalsIgnoreCase("-listroles")) {
					ap.setMode(EDirectoryRoleManagerAppParameters.LIST_ROLES);
				}
			} else {
				String firstPart = args[i].substring(0,eqLoc);
				String lastPart = args[i].substring(eqLoc+1);
				if (firstPart.equalsIgnoreCase("-serverxml")) {
					ap.setServerXML(lastPart);
				}
			}
		}
		//Done parsing, now validate inputs
		if (!ap.validateArgs()) {
			ap.usage();
			return false;
		}
		return true;
	}
}
