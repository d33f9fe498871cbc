package com.novell.application.tomcat.util;

import com.novell.application.tomcat.util.clparsers.EDirectoryIntegratorCommandLineParser;
import com.novell.ecb.CommandException;
import com.novell.ecb.ldap.AuthenticateLdap;
import com.novell.ecb.ldap.CreateLdapEntry;
import com.novell.ecb.ldap.LdapAttributeInUseException;
import com.novell.ecb.ldap.LdapConnection;
import com.novell.ecb.ldap.LdapNameAlreadyBoundException;
import com.novell.ecb.ldap.LdapNameNotFoundException;
import com.novell.ecb.ldap.LdapNoPermissionException;
import com.novell.ecb.ldap.LdapSchemaViolationException;
import com.novell.ecb.ldap.ModifyLdapEntry;
import com.novell.ecb.ldap.ReadLdapAttribute;
import com.novell.ecb.ldap.ReadLdapEntry;
import com.novell.ecb.ldap.UnauthenticateLdap;
import com.novell.ecb.ldap.value.NdsACL;
import com.novell.ecb.security.CertAliasPair;
import com.novell.ecb.security.ImportCertificate;
import com.novell.ecb.security.ListCertificates;
import com.novell.ecb.security.RetrieveHostCertificates;
import com.novell.ecb.value.BasicSequenceValue;
import com.novell.ecb.value.Value;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class EDirectoryIntegrator implements EDirectoryIntegratorAppParameters
{
    // the host to retrieve the certificate from
    private String servername = "localhost";

    // public user password
    private String password = null;

    // public user's username
    private String username = null;

    // do we create the tomcatRole container for you?
    private boolean doEdirRolesWork = false;

    // do we pull the hostkey certificate and place it in .keystore?
    private boolean doKeystoreIntegration = false;

    // do we modify tomcats server.xml file?
    private boolean doServerXMLIntegration = false;

    // the context which contains the users allowed to log in
    private String userContext = null;

    // the context of the server
    private String serverContext = null;

    // the name of the eDirectory Tree  - unused
    private String treeName = null;

    // do we use SSL to connect to the ldap server?
    private boolean isSecure = true;

    // the full path to Tomcat's cacerts-style Java keystore file
    private String keystoreLoc = "sys:/adminsrv/conf/.keystore";

    // the alias of the certificate
    private String keystoreAlias = "mykey";

    // the password word for that keystore
    private String keystorePassword = "changeit";

    // the secure port to use when retrieving the server's certificate
    private String securePort = "636";

    // the file system path to tomcat's server.xml
    private String serverXML = "sys:\\tomcat\\4\\conf\\server.xml";

    // the name of the user who used for connections to eDirectory (optional)
    private String connectionName = null;

    // the password for the username of the connection user (optional)
    private String connectionPassword = null;

    // the file system path to a second tomcat server.xml (optional)
    private String serverXML2 = null;

    public static void main (String[] args)
    {
            EDirectoryIntegrator me = new EDirectoryIntegrator();
            EDirectoryIntegratorCommandLineParser parser = new EDirectoryIntegratorCommandLineParser();

            // On a failed parse, main just returns.
            boolean parseSucceeded = parser.parse(args, me);
            if(parseSucceeded)
            {
                me.integrate();
                // Exit status is 0 even when a step failed, since integrate catches and prints its
                // errors. The explicit exit also ends the JVM while threads started by the
                // password dialog are still running.
                System.exit(0);
            }
    }

    /**
     * Add a JNDI Realm declaration to the XML file defined in the param serverXML.
     * The JNDIRealm is how Tomcat integrates with eDirectory.
     *
     * This variant of the method will encode the XML output file in the Cp437 character set.
     *
     * Proceedure: pass in the location of the file, and the integrator will write it
     * with a .backup extension, and then munge the serverXML file, adding the JNDI realm.
     * If the JNDI realm already exists, the integrator will update it.
     *
     * PARAMETERS:
     * @param serverXML - a String containing the path to the server.xml to be read in and parsed
     * @param userContext - the eDirectory context of the user who will be enabled to access
     *                      /tomcat/manager and /tomcat/admin
     * @param serverContext - the context of the server itself
     * @param secure - whether to have Tomcat use SSL for directory conversations
     *
     * @throws IOException
     */
    public void addJNDIRealm (String serverXML, String userContext, String serverContext,
                              boolean secure)
    throws IOException
    {
        addJNDIRealm (serverXML, userContext, serverContext, secure, "Cp437", null, null);
    }

    /**
     * Add a JNDI Realm declaration to the XML read from serverXML and write the result to outfile.
     * The JNDIRealm is how Tomcat integrates with eDirectory.
     *
     * This variant of the method will encode the XML output file in the Cp437 character set.
     *
     * PARAMETERS:
     * @param serverXML - the reader supplying the server.xml to be parsed
     * @param outfile - the writer to which the modified document will be written.
     * @param userContext - the eDirectory context of the user who will be enabled to access
     *                      /tomcat/manager and /tomcat/admin
     * @param serverContext - the context of the server itself
     * @param isSecure - whether secure ldap is used.
     * @throws IOException
     */
    public void addJNDIRealm (Reader serverXML, Writer outfile, String userContext,
                              String serverContext, boolean isSecure)
    throws IOException
    {
        addJNDIRealm (serverXML, outfile, userContext, serverContext,
                      isSecure, "Cp437", null, null);
    }

    /**
     * Add a JNDI Realm declaration to the XML file defined in the param inServerXML.
     * The JNDIRealm is how Tomcat integrates with eDirectory.
     * The original file is first copied to a file with a .backup extension.
     *
     * PARAMETERS:
     * @param inServerXML - a String containing the path to the server.xml to be read in and parsed
     * @param userContext - the eDirectory context of the user who will be enabled to access
     *                      /tomcat/manager and /tomcat/admin
     * @param serverContext - the context of the server itself
     * @param secure - whether secure ldap is used.
     * @param encoding - the encoding of the new outputted file
     * @param connectionName - the name of a user used as a connection user for binding
     * @param connectionPassword - the password for the connectionName
     * @throws IOException
     */
    public void addJNDIRealm (String inServerXML, String userContext, String serverContext, boolean secure,
                              String encoding, String connectionName, String connectionPassword)
    throws IOException
    {
        // the name of the backup file.
        String backFile = inServerXML + ".backup";
        // copy the input serverXML file to a backup file
        copyFile (inServerXML, backFile);
        System.out.println("Adding JNDIRealm to " + inServerXML);
        // Opening the FileOutputStream below truncates inServerXML. From then on the original
        // survives only in the .backup copy, which is why the reader reads the backup. copyFile
        // throws when the backup could not be made whole, before inServerXML is touched, and a
        // failed rewrite copies the backup back.
        FileReader reader = new FileReader(backFile);
        FileOutputStream out = new FileOutputStream(inServerXML);
        OutputStreamWriter writer = null;
        try
        {
            writer = new OutputStreamWriter(out,
                                                   encoding);
        }
        catch( UnsupportedEncodingException e1 )
        {
            if(!encoding.equals("UTF-8"))
            {
                // if Cp437 or whatever fails, try utf-8 as a backup
                System.out.println("Couldn't get requesting encoding; trying UTF-8");
                // The new encoding is passed on, so the XML declaration written by the outputter
                // names the charset the writer really uses.
                encoding = "UTF-8";
                writer = new OutputStreamWriter(out,
                                                encoding);
            }
            else
            {
                // it's already UTF-8: go for broke
                writer = new OutputStreamWriter(out);
            }
        }

        try
        {
            addJNDIRealm (reader, writer, userContext, serverContext, secure,
                          encoding, connectionName, connectionPassword);
        }
        catch(IOException e)
        {
            writer.close();
            copyFile (backFile, inServerXML);
            throw e;
        }
        finally
        {
            reader.close();
            writer.close();
        }
    }

    /**
     * Add a JNDI Realm declaration to the XML read from serverXML and write the result to outfile.
     * The JNDIRealm is how Tomcat integrates with eDirectory.
     *
     * PARAMETERS:
     * @param serverXML - the reader supplying the server.xml to be parsed
     * @param outfile - the writer to which the modified document will be written.
     * @param userContext - the eDirectory context of the user who will be enabled to access
     *                      /tomcat/manager and /tomcat/admin
     * @param serverContext - the context of the server itself
     * @param secure - whether secure ldap is used.
     * @param encoding - the encoding of the new outputted file
     * @param connectionName - the name to be used as the connection user for binding
     * @param connectionPassword - the password for the connectionName
     * @throws IOException
     */
    public void addJNDIRealm (Reader serverXML, Writer outfile, String userContext,
                              String serverContext, boolean secure,
                              String encoding, String connectionName, String connectionPassword)
        throws IOException
    {
        // JDOM base xpath stuff
        SAXBuilder builder = new SAXBuilder();
        try
        {
            Document doc = builder.build(serverXML);
            Element root = doc.getRootElement();
            // xpath = server/Service[@name="Tomcat-Standalone"]
            List serviceElems = root.getChildren("Service");

            Iterator servicesIter = serviceElems.iterator();

            /*
             * Loop over the Service elements in the document until we find the Tomcat-Standalone
             * XML element.
             */
            while(servicesIter.hasNext())
            {
                Element service = (Element)servicesIter.next();

                // xpath is /server/Service/@name
                String serviceName = service.getAttributeValue("name");
                // Services with no name attribute are skipped. Only the two names below are
                // edited, and every matching service and engine is processed.
                if(serviceName != null)
                {
                    // Tomcat 4.0 and 5.0 use different Service names; run with both.
                    if(serviceName.equals("Tomcat-Standalone") ||
                       serviceName.equals("NetWare Administration Tomcat"))
                    {
                        // pull the Engine elements
                        List engineElems = service.getChildren("Engine");
                        Iterator enginesIter = engineElems.iterator();
                        while(enginesIter.hasNext())
                        {
                            Element engine = (Element)enginesIter.next();
                            String engineName = engine.getAttributeValue("name");
                            // Tomcat 4.0 and 5.0 use different Engine names; run with both.
                            if(engineName != null &&
                               (engineName.equals("Standalone") || engineName.equals("NetWare Admin")))
                            {
                                Element realmElement = new Element("Realm");
                                boolean exists = false;
                                // check is realm element exits
                                List realmElems = engine.getChildren("Realm");

                                // determine if a JNDI realm already exists
                                // if it does, use it; otherwise, will add below
                                Iterator realmsIter = realmElems.iterator();
                                while(realmsIter.hasNext())
                                {
                                    Element realm = (Element)realmsIter.next();

                                    String realmName = realm.getAttributeValue("className");
                                    if(realmName != null)
                                    {
                                        if(realmName.equals("org.apache.catalina.realm.JNDIRealm"))
                                        {
                                            exists = true;
                                            // since it exists, edit that one
                                            realmElement = realm;
                                            // Only the first JNDIRealm under an engine is reused
                                            // and edited; any later ones are left untouched.
                                            break;
                                        }
                                    }
                                }
                                // set attribs which will be added

                                realmElement.setAttribute("className", "org.apache.catalina.realm.JNDIRealm");
                                realmElement.addContent("\n");
                                realmElement.setAttribute("connectionURL", "ldap://" + servername + ((secure)?":636":""));
                                realmElement.setAttribute("debug", "0");
                                // When null, the attribute is not written. On a reused realm, any
                                // connectionName already there stays as it was; the same applies
                                // to connectionPassword.
                                if( connectionName != null)
                                    realmElement.setAttribute("connectionName", connectionName);
                                if( connectionPassword != null)
                                    realmElement.setAttribute("connectionPassword", connectionPassword);
                                // userPattern= eDirectory context where user's name is to be found
                                realmElement.setAttribute("userPattern", "cn={0},"+userContext);
                                // With secure false, protocol and authentication are not removed
                                // from a reused realm that already has them.
                                if(secure)
                                {
                                    realmElement.setAttribute("protocol", "ssl");
                                    realmElement.setAttribute("authentication", "simple");
                                }
                                // roleBase= tomcat role lives here.
                                realmElement.setAttribute("roleBase", "ou=Tomcat-Roles,"+serverContext);
                                realmElement.setAttribute("roleName", "cn");
                                realmElement.setAttribute("roleSearch", "member={0}");

                                // A reused realm is already in the tree and was edited in place;
                                // appending it would duplicate it.
                                if(!exists)
                                    engine.addContent(realmElement);

                            } // end if Engine "Standalone"
                        } // end while engines
                    } // end if Tomcat-Standalone service
                }
            } // end while Services

            // output the new document back out again
            XMLOutputter outputter = new XMLOutputter();
            // This must match the writer's charset, because it is what the output's XML
            // declaration states.
            outputter.setEncoding(encoding);
            outputter.setNewlines(true);
            outputter.setIndent(true);
            outputter.setIndentSize(4);
            outputter.setLineSeparator("\n");
            outputter.setTextNormalize(false);
            outputter.output(doc,outfile);
        }
        catch(JDOMException jde)
        {
            // A parse failure is passed on, so the file-based variant can put the original back.
            throw new IOException(jde.getMessage(), jde);
        }
    }

    /**
     * Copy the file names by srcFile into the file named by destFile.
     * @param srcFile the input file
     * @param destFile the target for the copy.
     */
    public static void copyFile(String srcFile, String destFile) throws IOException
    {
        FileInputStream fis=null;
        FileOutputStream fos=null;

        int read=0;
        byte[] buffer = new byte[16000];
        try
        {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            read=fis.read(buffer);

            // read returns -1 at end of file, which ends the loop. Each pass copies at most 16000
            // bytes.
            while(read > 0)
            {
                fos.write(buffer, 0 , read);
                read=fis.read(buffer);
            }
        }
        catch(FileNotFoundException fnfe)
        {
            if(fis != null)
                try{fis.close();} catch(IOException ioe){ioe.printStackTrace();}
            if(fos != null)
                try{fos.flush(); fos.close();} catch(IOException ioe){ioe.printStackTrace();}
            throw fnfe;
        }
        catch(IOException ioe)
        {
            if(fis != null)
                try{fis.close();} catch(IOException ioe2){ioe2.printStackTrace();}
            if(fos != null)
                try{fos.flush(); fos.close();} catch(IOException ioe2){ioe2.printStackTrace();}
            throw ioe;
        }
        try
        {
            if(fos != null)
            {
                fos.flush();
                fos.close();
            }
            if(fis != null)
                fis.close();
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    /**
     * drive the rest of the execution
     */
    private void integrate()
    {

        // The password is asked for before server.xml is written, so the realm gets it. A
        // non-empty answer is not asked for again in the roles work.
        if(connectionName != null)
        {
            connectionPassword = ensurePasswordIsSet(connectionPassword,
                                                         "Please enter a password for the user " + connectionName);
        }

        if (doServerXMLIntegration)
        {
            // add the JNDIRealm to the server.xml
            try {

                addJNDIRealm(serverXML, userContext, serverContext, isSecure,
                             "Cp437", connectionName, connectionPassword);
            }
            catch (IOException e)
            {
                System.out.println("Error adding JNDIRealm to " + serverXML);
                e.printStackTrace();
                System.out.println("Proceeding with import of certificate to " + keystoreLoc);
            }

            // there may not have been a second serverXML parameter specified
            if(serverXML2 != null)
            {
                try {
                    addJNDIRealm(serverXML2, userContext, serverContext, isSecure,
                                 "Cp437", connectionName, connectionPassword);
                }
                catch(IOException e)
                {
                    System.out.println("Error adding JNDIRealm to " + serverXML2);
                    e.printStackTrace();
                    System.out.println("Proceeding with import of certificate to " + keystoreLoc);
                }
            }
        }

        // The keystore import runs before the roles work. authenticateToServer points the SSL
        // trust store at keystoreLoc, so a certificate imported here is in the file the SSL bind
        // reads.
        if(doKeystoreIntegration)
        {
            try
            {
                // performKeystoreWork can also throw NumberFormatException when securePort is not
                // a number. That is not a CommandException, so it is not caught here.
                performKeystoreWork();
            }
            catch(CommandException ce)
            {
                System.out.println("Error importing certificate to keystore: " + keystoreLoc);
                ce.printStackTrace();
            }
        }

        if(doEdirRolesWork)
        {
            performEdirRolesWork();
        }
    }

    /**
     * Do the work of object creation in eDirectory.  Involves creating
     * the Tomcat-Roles container, and an admin and manager group
     * in that container.  Each is given a member, which is the
     * <code>username</code> of this object.
     * The ACLs of Tomcat-Roles will be modified so that the connection user
     * if one has been specified, or public if not specified,
     * will have browse (entry) and compare (All Attribs) rights
     * in the Tomcat-Roles container.
     */
    private void performEdirRolesWork()
    {
        password = ensurePasswordIsSet(password, "Please enter the admin password");

        // If the value is still empty after the prompt, stop before any connection is opened.
        if(password == null || password.equals(""))
        {
            System.out.println("Cannot proceed without a password for the specified user.");
            System.out.println("Either pass it in as a parameter, enter it into the password dialog");
            return;
        }
        LdapConnection conn = authenticateToServer();
        // null here covers every kind of bind failure, not only bad credentials.
        if(conn != null)
        {
            try {
                // Setup the connection user
                if( connectionName != null)
                {

                    connectionPassword = ensurePasswordIsSet(connectionPassword,
                                                             "Please enter the password for the LDAP bind user");

                   // If no password was given, the user is not created, but the ACL step below
                   // still names connectionName as trustee.
                   if(connectionPassword != null && !connectionPassword.equals(""))
                   {

                        System.out.println("Creating user " + connectionName);
                        createEdirUser(conn, connectionName, connectionPassword);
                   }
                   else
                   {
                        System.out.println("You have specified a username for LDAP binds, but not a password");
                        System.out.println("This user will not be created in eDirectory");
                   }
                }

                // Create Tomcat-Roles
                String objName = "ou=Tomcat-Roles," + serverContext;
                System.out.println("Creating Tomcat-Roles container in " + serverContext);

                // The order matters. The container must exist before its ACL can be read and
                // before groups can be created inside it.
                createTomcatRolesContainer(conn, objName);

                // Have Tomcat-Roles admin grant connection user (or public user) read rights
                System.out.println("Setting up read access to Tomcat-Roles");

                updateTomcatRolesACLs(conn, objName);

                // Create  Admin and Manager groups and place incoming user in them
                createDefaultGroups(conn, objName);

            }
            catch(LdapNoPermissionException npe)
            {
                System.out.println("You do not have permissions to create or modify objects in " + serverContext);
            }
            catch(CommandException ce)
            {
                ce.printStackTrace();
            }
            finally
            {
                // The connection is always released once the bind succeeded, including after a
                // permission error or any CommandException.
                unAuthenticateConnection(conn);
            }
        }
        else
        {
            System.out.println("Invalid username or password.");
        }
    }

    /**
     * Try to create the user indicated by the parameters username and userPassword.
     * If a user with the username already exists in ldap, it will not be created.
     *
     * @param conn
     * @param username - the fully qualified name of the user
     * @param userPassword - the password for the new user
     */
    private void createEdirUser(LdapConnection conn, String username, String userPassword) throws CommandException
    {
        ReadLdapEntry rdBean = new ReadLdapEntry();
        rdBean.setConnection(conn);
        rdBean.setName(username);

        try
        {
            // A successful read means the entry exists. Only LdapNameNotFoundException leads to
            // creation; other CommandExceptions propagate to the caller.
            rdBean.execute();
            System.out.println("user " + username + " already exists.  This is ok.");
        }
        catch(LdapNameNotFoundException nfe)
        {
           
            // not found in eDir, so create it in eDir
            CreateLdapEntry bean = new CreateLdapEntry();

            bean.setLdapConnection(conn);
            bean.setName(username);
            String[] theObjectClasses = new String[2];
            theObjectClasses[0] = "inetOrgPerson";
            theObjectClasses[1] = "ndsLoginProperties";

            bean.addAttribute("objectClass", theObjectClasses);
            // uid and sn are fixed values, whatever username is passed.
            bean.addAttribute("uid", "TomcatPublicUser");
            bean.addAttribute("sn", "TomcatPublicUser");
            bean.addAttribute("userPassword", userPassword);

            try
            {
                // A schema violation is only printed and not rethrown, so the roles work goes on
                // to create the container.
                bean.execute();
            }
            catch(LdapSchemaViolationException sve)
            {
                System.out.println("Unable to determine all required schema to create the user.");
                System.out.println("Please create user " + username + " manually and run this program again.");
            }           
        }
    }

    /**
     * Try to create the container specified by <code>objName</code>.
     * The param <code>objName</code> must be the fully qualified distinguished
     * name for the container, ie, ou=stuff,ou=morestuff,o=bozotheclown.
     *
     * @param objName - the distinguished name of the container to create.
     */
    private void createTomcatRolesContainer(LdapConnection conn, String objName)
    throws CommandException
    {
        ReadLdapEntry rdBean = new ReadLdapEntry();
        rdBean.setConnection(conn);
        rdBean.setName(objName);
        try{
            // An existing entry is reused as it is; its object class is not checked.
            rdBean.execute();
        }
        catch(LdapNameNotFoundException nfe)
        {
            // not found in eDir, so create it in eDir
            CreateLdapEntry bean = new CreateLdapEntry();
            bean.setLdapConnection(conn);
            bean.setName(objName);

            bean.addAttribute("objectClass", "organizationalUnit");
            bean.execute();
        }
    }

    /**
     * Add browse/compare rights to the container specified by <code>objName</code>.
     * The param <code>objName</code> must be the fully qualified distinguished
     * name for the container, ie, ou=stuff,ou=morestuff,o=bozotheclown.
     * The trustee will be either the user indicated by the connectionName parameter,
     * or public if no connection name has been specified.
     *
     * No other rights are strip from existing <code>Tomcat-Roles</code>'ACLs.
     *
     * @param objName - the distinguished name of the container whose ACLs are updated.
     */
    private void updateTomcatRolesACLs(LdapConnection conn, String objName)
    throws CommandException
    {
        // get the eDirectory ACls from the Tomcat-Role container
        ReadLdapAttribute bean = new ReadLdapAttribute();
        bean.setLdapConnection(conn);
        bean.setName(objName);
        bean.setAttributeName("ACL");
        bean.execute();

        // The ACL attribute is expected to come back as a BasicSequenceValue of NdsACL entries;
        // createModificationSet casts each element.
        BasicSequenceValue aclSequence = (BasicSequenceValue)bean.getValue();

        // Add Browse and compare rights to the connection user if one was indentified,
        // or add public browse and compare otherewise.
        BasicSequenceValue modifySeqVal = createModificationSet(aclSequence);

        // write modified ACL to eDirectory
        ModifyLdapEntry mod = new ModifyLdapEntry();
        mod.setLdapConnection(conn);
        mod.setName(objName);
        // This is a replace, not an add, so the stored ACL becomes exactly modifySeqVal. Any entry
        // createModificationSet left out would be removed from the container.
        mod.replaceAttribute("ACL", modifySeqVal);
        mod.execute();
    }

    /**
     * Create the groups <code>admin</code> and <code>manager</code> in the
     * Tomcat-Roles container.
     *
     * Adds the user indicated by this object's <code>username</code> to those groups.
     * If the groups already exist, they are reused.
     * @param objName - the context into which the admin and manager groups
     *        will be created.
     */
    private void createDefaultGroups(LdapConnection conn, String objName)
    {
        String adminRoleName = "cn=admin," + objName;
        String managerRoleName = "cn=manager," + objName;

        // crete and populate the admin and manager roles.
        createAndPopulateRoleGroup(conn, adminRoleName, this.username);
        createAndPopulateRoleGroup(conn, managerRoleName, this.username);
    }

    /**
     * Create the group specified by the argument <code>roleName</code>
     * in eDirectory and populate it with the username passed in via
     * <code>userName</code>.
     * @param roleName
     * @param userName
     */
    private void createAndPopulateRoleGroup(LdapConnection conn, String roleName, String userName)
    {
        System.out.println("Creating group:" + roleName);

        CreateLdapEntry bean = new CreateLdapEntry();
        try{
            bean.setConnection(conn);
            bean.setName(roleName);
            String[] theObjectClasses = new String[1];
            theObjectClasses[0] = "group";
            bean.addAttribute("objectClass", theObjectClasses);

            // Any creation failure other than "already exists" is printed, and the member add
            // below is still attempted.
            bean.execute();
        }
        catch(LdapNameAlreadyBoundException abe)
        {
            System.out.println("Group already exists; This is ok.");
        }
        catch(CommandException ce)
        {
            ce.printStackTrace();
        }

        try
        {
            // add the user to the role group
            ModifyLdapEntry modBean = new ModifyLdapEntry();
            modBean.setLdapConnection(conn);
            modBean.setName(roleName);
            modBean.addAttribute("Member", userName);

            // A repeat run hits LdapAttributeInUseException here, so running the tool again leaves
            // group membership unchanged.
            modBean.execute();
        }
        catch(LdapAttributeInUseException iue)
        {
            System.out.println("User " + userName + " is already a member of role " + roleName);
        }
        catch(CommandException ce)
        {
            ce.printStackTrace();
        }
    }

    /**
     *  Attempt to log into the server specified in this object to the user
     *  indicated in this object.
     * @return the LdapConnection, if successful,; null otherwise.
     */
    private LdapConnection authenticateToServer()
    {
        // This returns null on any CommandException, whether from a bad password, an unreachable
        // host or an SSL failure. The exception is printed first.
        LdapConnection conn = null;
        try
        {
            // trust this certificate for SSL connections.
            String trustStore = System.getProperty("javax.net.ssl.trustStore");

            // A trust store given on the java command line takes precedence; keystoreLoc is used
            // only when none is set. It must be set before the SSL connection is made.
            if(trustStore == null)
                System.setProperty("javax.net.ssl.trustStore", keystoreLoc);

            AuthenticateLdap auth = new AuthenticateLdap();
            auth.setDN(username);
            auth.setPassword(password);
            // The bind always uses SSL on port 636, whatever isSecure and securePort hold.
            auth.setURL("ldap://"+servername+":636");
            auth.setProtocol("ssl");

            auth.execute();

            conn = auth.getLdapConnection();
        }
        catch(CommandException ce)
        {
            ce.printStackTrace();
        }
        return conn;
    }

    /**
     * Attempt to unauthenticate the connection.
     * @param conn
     */
    private void unAuthenticateConnection(LdapConnection conn)
    {
        try
        {
            UnauthenticateLdap auth = new UnauthenticateLdap();
            auth.setLdapConnection(conn);
            auth.execute();
        }
        catch(CommandException ce)
        {
            ce.printStackTrace();
        }
    }

    private String ensurePasswordIsSet (String aPassword, String prompt)
    {
        String retVal = aPassword;

        // Both null and "" trigger the prompt; any other value is returned unchanged.
        if(aPassword == null || aPassword.equals(""))
        {
            retVal = promptForPassword(prompt);
        }
        return retVal;
    }
    /**
     * Prompt the user to provide a password.
     * @return the password as entered by the user
     */
    private String promptForPassword(String prompt)
    {
        GenericPasswordDialog pwdDialog = new GenericPasswordDialog(prompt);
        pwdDialog.show();
        String password = null;

        // This polls every 100 ms until the dialog yields a non-null value. It blocks with no time
        // limit, and interrupts are ignored.
        while(password == null)
        {
            password = pwdDialog.getPassword();
            try
            {
                Thread.sleep(100);
            }
            catch(InterruptedException ie){}
        }
        pwdDialog.dispose();

        return password;

    }

    /**
     * Retrieve all host certificates from the given server and secure port, and
     * import each into the given java keystore file under the alias
     * <code>keystoreAlias</code> followed by its index, using the given keystore password.
     */
    private void performKeystoreWork()
        throws CommandException
    {
        System.out.println("Exporting the Host certificate from:" + servername);

        X509Certificate[] certificates = retrieveAllHostCertificates(servername, securePort);
        for(int i=0; i<certificates.length; i++)
        {
            Principal subjDN = certificates[i].getSubjectDN();
            String theName = subjDN.getName();
            System.out.println("Trying to import Certificate " + i + " subjectDN=" + theName);
            // Aliases are keystoreAlias followed by the array index, for example "mykey0" and
            // "mykey1", in the order the host presented the certificates.
            importCertificate(certificates[i], keystoreLoc, keystoreAlias + i, keystorePassword);
        }
    }

    /**
     * The method retrieveHostCertificate retrieves the host certificate whose subject DN
     * ends with "OU=Organizational CA" from the server.
     * @return the matching certificate, or null if none matches
     */
    private static X509Certificate retrieveHostCertificate(String address, String port)
        throws CommandException
    {
        X509Certificate[] certificates = retrieveAllHostCertificates(address, port);
        for( int i=0; i<certificates.length; i++)
        {
            X509Certificate certificate = certificates[i];
            Principal subjDN = certificate.getSubjectDN();
            String theName = subjDN.getName();
            System.out.println("Certificate " + i + " subjectDN=" + theName);
            // This is a case-sensitive suffix match on the DN string. The first match wins; with
            // no match the result is null.
            if(theName.endsWith("OU=Organizational CA"))
                return certificate;
        }
        return null;
    }

    /**
     * The method retrieveAllHostCertificates retrieves every certificate that the host
     * presents on the given port.
     * @return the host's certificates
     */
    private static X509Certificate[] retrieveAllHostCertificates(String address, String port)
        throws NumberFormatException, CommandException
    {
        RetrieveHostCertificates command = new RetrieveHostCertificates();
        command.setHost(address);
        // Radix 10; a non-numeric port throws NumberFormatException before any connection is
        // tried.
        command.setPort(Integer.parseInt(port, 10));
        command.execute();
        return command.getCertificates();
    }

    /**
     * The method hostCertificatePresent determines if the certificate specified is present in the
     * specified keystore
     */
    private static boolean hostCertificatePresent(X509Certificate certificate, String keystoreFile, String keystorePassword)
        throws CommandException
    {
        File keystoreFileObject = new File(keystoreFile);
        // If the keystore file is missing, this returns false without running the list command.
        if (keystoreFileObject.exists()) {
            ListCertificates command = new ListCertificates();
            command.setFile(keystoreFile);
            command.setPassword(keystorePassword);
            command.execute();
            for (Enumeration e = command.getCertificates(); e.hasMoreElements();) {
                CertAliasPair pair = (CertAliasPair) e.nextElement();
                String subjectDN = getSubjectDN(pair.getCertificate());
                // Presence is decided by subject DN string alone, so a different certificate with
                // the same subject counts as present.
                if (subjectDN.equals(certificate.getSubjectDN().getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The method getSubjectDN retrieves the subject DN from an X.509 V3 certificate
     *  as a string
     */
    private static String getSubjectDN(Certificate certificate)
    {
        // Only X.509 certificates are accepted; any other type fails this cast.
        return ((X509Certificate) certificate).getSubjectDN().getName();
    }

    /**
     * a utility method for achieving cert imports
     */
    private static void importCertificate(X509Certificate certificate, String keystoreFile, String keystoreAlias, String keystorePassword)
        throws CommandException
    {
        ImportCertificate command = new ImportCertificate();
        command.setFile(keystoreFile);
        command.setAlias(keystoreAlias);
        command.setPassword(keystorePassword);
        command.setCertificate(certificate);
        command.execute();
    }

    //--------------------------------------------------------------------------------------
    // some setters

    public void setUserContext(String context){ this.userContext = context; }
    public void setServerContext(String context){ this.serverContext = context; }
    public void setServerXML(String serverXMLPath){ this.serverXML = serverXMLPath; }
    public void setKeystore(String keystoreLoc){ this.keystoreLoc = keystoreLoc; }
    public void setKeystoreAlias(String keystoreAlias){ this.keystoreAlias = keystoreAlias; }

    public void setIsSecure(boolean isSecure){ this.isSecure = isSecure; }
    public void setKeystorePassword(String keystorePassword){ this.keystorePassword = keystorePassword; }

    public void setDoKeystoreWork(boolean doKeystore){ this.doKeystoreIntegration = doKeystore; }
    public void setDoServerXMLWork(boolean doServerXML){ this.doServerXMLIntegration = doServerXML; }
    public void setDoEdirRolesWork(boolean doEDirRoles){ this.doEdirRolesWork = doEDirRoles; }

    public void setUsername(String username){ this.username = username; }

    public void setPassword(String password){ this.password = password; }

    public void setServerName(String server){ this.servername = server; }

    /**
     * Set the connection distinguished name from the incoming parameter.
     * @param connName
     */
    public void setConnectionName(String connName){ this.connectionName = connName; }

    public void setConnectionPassword(String connPassword){ this.connectionPassword = connPassword; }

    /**
     * Print out the valid parameters for this command
     *
     */
    public void usage()
    {
        System.out.println("command parameters:");
        System.out.println("-serverXML=true -usercontext -servercontext [-serverxmlpath] [-servername]");
        System.out.println("                [-secure] [-connectionname] [-connectionpassword]");
        System.out.println("-keystoreWork=true [-keystore] [-keystorealias] [-keystorepass] [-servername]");
        System.out.println("                   [-securePort]");
        System.out.println("-edirroles=true -servername -servercontext -username [-userpassword] [-connectionname] [-connectionpassword]");
        System.out.println("\nSpecifying \"-serverXML=true\" indicates that you want to do eDirectory integration in");
        System.out.println("Tomcat's server.xml file. (using the JNDIRealm)");
        System.out.println("-serverXML=true parameter definitions:");
        System.out.println("  -usercontext= the eDirectory context of the user who will be enabled ");
        System.out.println("              to access /tomcat/manager and /tomcat/admin");
        System.out.println("  -servercontext= the eDirectory context of the server");
        System.out.println("  -server.xml= the full path to the server.xml config file");
        System.out.println("             (default: sys:/tomcat/4/conf/server.xml");
        System.out.println("  -servername= the server name to put in the ldap connection url");
        System.out.println("             (default: localhost)");
        System.out.println("  -secure= whether to have Tomcat use SSL for directory conversations; ");
        System.out.println("             (default:true)");
        System.out.println("  -connectionname= a username to use instead of doing anonymous binds ");
        System.out.println("  -connectionpassword = a password for the -connectionname username");
        System.out.println("       When using -connectionname and -connectionpassword, be sure to set");
        System.out.println("       tight file access rights on server.xml, since it will contain the connection");
        System.out.println("       password.  That or use a non-secure password.  Use -edirroles=true with");
        System.out.println("       -connectionName and -connectionPassword as well to grant that user as a trustee");
        System.out.println("       to the Tomcat-Roles container");
        System.out.println("\nSpecifying \"-keystoreWork=true\" indicates that you want to pull the host certificate");
        System.out.println("from the eDirectory and import it into a Java-friendly .keystore file.");
        System.out.println("-keystoreWork=true parameter definitions:");
        System.out.println("  -keystore= the full path to the .keystore used by tomcat");
        System.out.println("                 (default: sys:/adminsrv/conf/.keystore)");
        System.out.println("  -keystorealias= the alias to be used (default: mykey)");
        System.out.println("  -keystorepass= the password to set on the keystore(default:changeit)");
        System.out.println("  -servername= the server from which to retrieve certificates");
        System.out.println("              (default: localhost)");
        System.out.println("  -securePort= the port from which to retrieve certificates ");
        System.out.println("             (default:636)");
        System.out.println("\nSpecifying \"-edirroles=true\" indicates that you want to create the Tomcat-Roles");
        System.out.println("container in the given tree.");
        System.out.println("-edirroles=true parameter definitions:");
        System.out.println("  -servername= server to look to for eDirectory Tree into which you want to");
        System.out.println("               install Tomcat-Roles");
        System.out.println("  -servercontext= the eDirectory context of the server; Tomcat-Roles will be");
        System.out.println("                  placed here");
        System.out.println("  -username= a fully-typed username, who has rights to the server context.");
        System.out.println("             This user will be granted access to the admin and manager roles.");
        System.out.println("  -userpassword= the password for this user.  If you do not pass in this password,");
        System.out.println("             you will be prompted for it.  Make sure that in this case that you ");
        System.out.println("             execute this java command with the \"-ns\" option.");
        System.out.println("  -connectionname= a username to use instead of doing anonymous binds ");
        System.out.println("  -connectionpassword = a password for the -connectionname username");
        System.out.println("       this user will be granted browse and compare  rights to the Tomcat-Roles container");
    }

    /**
     * Create the modification set to put into a modification operation.
     *
     * This method tries to add browse and compare rights to the trustee specified by this bean's
     * command param <code>connectionName</code>, or to [Public], if
     * the connection user is not specified.
     *
     * @param aclSequenceIn - the ACL sequence as currently exists in the given tree and
     *                       as returned by the read LDAP operation
     * @return a new BasicSequenceValue holding the ACLs passed in, with entry and compare
     *         rights added for the connection user (if <code>connectionName</code> isn't null),
     *         or public (if it is null).
     */
    public BasicSequenceValue createModificationSet(BasicSequenceValue aclSequenceIn)
    {
        Iterator iterator = aclSequenceIn.getValues();
        List valList = new ArrayList(5);
        // With no connection user, the rights go to [Public]. This must name the same trustee the
        // realm binds as, or Tomcat cannot read the roles.
        String trustee = (connectionName == null)? "[Public]" : connectionName;

        boolean foundAllAttr = false;
        boolean foundEntryRights = false;

        while(iterator.hasNext())
        {
             NdsACL acl = (NdsACL)iterator.next();

            // Both names are matched by exact, case-sensitive string equality. If several entries
            // match, each one is rewritten and the flag is simply set again.
            if( acl.getProtectedAttributeName().equals("[All Attributes Rights]") &&
                acl.getSubjectName().equals(trustee) )
            {
                foundAllAttr = true;
                // keep existing rights and add privilege bits 1 and 2
                int rightsToSet = acl.getPrivileges() | 1 | 2;
                // The rebuilt entry always has scope "subtree", whatever scope the entry read from
                // the directory had.
                valList.add(new NdsACL(rightsToSet, "subtree", trustee, "[All Attributes Rights]" ));
            }
            else if(    acl.getProtectedAttributeName().equals("[Entry Rights]") &&
                        acl.getSubjectName().equals(trustee))
            {
                foundEntryRights = true;
                // keep existing rights and add privilege bit 1
                int rightsToSet = acl.getPrivileges() | 1;
                valList.add(new NdsACL(rightsToSet, "subtree", trustee,"[Entry Rights]"));
            }
            else
            {
                // Every entry that is not the trustee's must be carried over, because the caller
                // replaces the whole ACL attribute with this set.
                valList.add(acl);
            }
        }

        // account for array size with 0, 1 or 2 ACLs to add
        int additionalAttrsCount = 0;
        if(!foundAllAttr)
            additionalAttrsCount++;
        if(!foundEntryRights)
            additionalAttrsCount++;

        // The array gets one or two spare slots past the copied entries. Because it is larger than
        // the list, toArray fills it in place and sets the first spare slot to null; the code
        // below then fills the spares.
        Value[] vals = new Value[valList.size()+additionalAttrsCount];
        vals = (Value[])valList.toArray(vals);

        // The spares are filled from the end. With 3 kept entries and neither right found, the
        // array has length 5: All Attributes goes to index 4 and Entry to index 3. With only one
        // missing, it takes index 3.
        if(!foundAllAttr)
        {
            // add All Attributes Rights with privilege bits 1 and 2
            NdsACL allAttrRights = new NdsACL(1 | 2,
                                    "subtree", trustee, "[All Attributes Rights]");
            vals[valList.size()+(--additionalAttrsCount)] = allAttrRights;
        }

        if(!foundEntryRights)
        {
            // add Entry rights with privilege bit 1
            NdsACL entryRights = new NdsACL(1, "subtree", trustee, "[Entry Rights]");
            vals[valList.size()+(--additionalAttrsCount)] = entryRights;
        }

        return new BasicSequenceValue(vals);
    }

    /**
     * Ensure we have all of the correct arguments for the supplied command.
     * Return false if invalid args were passed in, true otherwise.
     * @return true if valid aruments, false otherwise.
     */
    public boolean validateArgs()
    {
        boolean valid = true;
        // Keystore work has no required fields, since every field it uses has a default.
        if(doServerXMLIntegration) // requires: userContext, serverContext
        {
            if(userContext == null || serverContext == null)
                valid = false;
        }

        if(doEdirRolesWork) // requires serverContext, servername, username
        {
            // servername defaults to "localhost", so it is null only if it was explicitly set to
            // null.
            if(serverContext == null || servername == null || username == null)
                valid = false;
        }

        return valid;
    }


    /**
     * Set the serverXML2 file name, which is a second server.xml to be updated
     * by the serverXML import.
     * @param serverXML2Path
     */
    public void setServerXML2(String serverXML2Path)
    {
        this.serverXML2 = serverXML2Path;
    }

    public void setSecurePort(String securePort)
    {
        this.securePort = securePort;
    }
}
