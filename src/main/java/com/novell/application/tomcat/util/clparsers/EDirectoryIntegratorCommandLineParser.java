/*
 * Turns "-key=value" arguments into setter calls on an EDirectoryIntegratorAppParameters, then
 * asks it to validate. Keys are matched case-insensitively and the first matching branch wins.
 * Unknown keys and bare words other than -usage are ignored. It returns true only when there was
 * at least one argument and validateArgs accepted the result; otherwise usage has been printed.
 */
package com.novell.application.tomcat.util.clparsers;

import com.novell.application.tomcat.util.EDirectoryIntegratorAppParameters;

public class EDirectoryIntegratorCommandLineParser {

	public boolean parse(String[] args, EDirectoryIntegratorAppParameters ap) {
		// With no arguments at all, the loop and validation are skipped and usage is printed.
		if (args.length > 0) {
			for(int i=0; i<args.length; i++) {
				// Splitting at the first '=' keeps any later ones in the value:
				// "-keystorepass=a=b" sets the password "a=b", and "-username=" sets an empty
				// name.
				int eqloc = args[i].indexOf('=');
				if (eqloc != -1) {
					String firstPart = args[i].substring(0,eqloc);
					String lastPart = args[i].substring(eqloc+1);
					if (firstPart.equalsIgnoreCase("-serverxml")) {
						// Only "true" in any case turns the step on; any other value leaves the
						// flag as it was.
						if (lastPart.equalsIgnoreCase("true")) {
							ap.setDoServerXMLWork(true);
						}
					} else if (firstPart.equalsIgnoreCase("-usercontext")) {
						ap.setUserContext(lastPart);
					} else if (firstPart.equalsIgnoreCase("-servercontext")) {
						ap.setServerContext(lastPart);					
					} else if (firstPart.equalsIgnoreCase("-serverxmlpath")) {
						ap.setServerXML(lastPart);
					} else if (firstPart.equalsIgnoreCase("-serverxmlpath2")) {
						ap.setServerXML2(lastPart);
					} else if (firstPart.equalsIgnoreCase("-servername")) {
						ap.setServerName(lastPart);					
					} else if (firstPart.equalsIgnoreCase("-secure")) {
						// Unlike the step switches, any value except "false" means secure, so
						// "-secure=no" sets true.
						if(lastPart.equalsIgnoreCase("false")) {
							ap.setIsSecure(false);
						} else {
							ap.setIsSecure(true);
						}
					} else if (firstPart.equalsIgnoreCase("-connectionname")) {
						ap.setConnectionName(lastPart);
					} else if (firstPart.equalsIgnoreCase("-connectionpassword")) {
						ap.setConnectionPassword(lastPart);
					} else if (firstPart.equalsIgnoreCase("-keystorework")) {
						if (lastPart.equalsIgnoreCase("true")) {
							ap.setDoKeystoreWork(true);
						}
					} else if (firstPart.equalsIgnoreCase("-keystore")) {
						ap.setKeystore(lastPart);
					} else if (firstPart.equalsIgnoreCase("-keystorealias")) {
						ap.setKeystoreAlias(lastPart);
					} else if (firstPart.equalsIgnoreCase("-keystorepass")) {
						ap.setKeystorePassword(lastPart);
					} else if (firstPart.equalsIgnoreCase("-servername")) {
						ap.setServerName(lastPart);					
					} else if (firstPart.equalsIgnoreCase("-secure")) {
						if(lastPart.equalsIgnoreCase("false")) {
							ap.setIsSecure(false);
						} else {
							ap.setIsSecure(true);
						}
					} else if (firstPart.equalsIgnoreCase("-edirroles")) {
						if (lastPart.equalsIgnoreCase("true")) {
							ap.setDoEdirRolesWork(true);
						}
					} else if (firstPart.equalsIgnoreCase("-servercontext")) {
						ap.setServerContext(lastPart);
					} else if (firstPart.equalsIgnoreCase("-username")) {
						ap.setUsername(lastPart);
					} else if (firstPart.equalsIgnoreCase("-userpassword")) {
						ap.setPassword(lastPart);
					} else if (firstPart.equalsIgnoreCase("-secureport")) {
						ap.setSecurePort(lastPart);
					}					
				} else { 
					// -usage must be written exactly, with no '='. It stops parsing at once
					// without validation, though options before it have already been applied.
					if (args[i].equals("-usage")) {
						ap.usage();
						return false;					
					}
				}
			}
		
			//We've got the info, let'er rip!
			if (ap.validateArgs())
				return true;
		}
		//oops, we don't have enough info to go.
		ap.usage();
		return false;
	}

}
