/*
 * Exercises GenericPasswordDialog three ways: as its own program answered by DialogAnswerer,
 * inside the integrator when it must ask for a connection password, and directly on the Swing
 * event thread. The first two run in a child JVM through Programs, so the answer goes in as a
 * command-line argument and comes back as printed output or as the rewritten server.xml.
 */
package com.novell.application.tomcat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs a display (Xvfb in CI).
 */
public class PasswordDialogTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // The typed text, confirmed with Enter, is printed.
    @Test
    public void dialogProgramPrintsTheTypedPassword() throws Exception
    {
        // The password has a space and an equals sign, and must still come through as a single
        // argument.
        String output = Programs.run(DialogAnswerer.class.getName(), "top s3cret=",
                                     GenericPasswordDialog.class.getName());
        assertEquals("Your top secret password is:top s3cret=\n", output);
    }

    // -connectionname without -connectionpassword asks, and the realm gets the answer.
    @Test
    public void integratorTakesTheTypedConnectionPasswordIntoTheRealm() throws Exception
    {
        File serverXML = folder.newFile("server.xml");
        Files.writeString(serverXML.toPath(), EDirectoryIntegratorTest.SERVER_XML);

        // -connectionname without -connectionpassword is what makes the integrator open the
        // dialog.
        Programs.run(DialogAnswerer.class.getName(), "typed", EDirectoryIntegrator.class.getName(),
                     "-serverXML=true", "-usercontext=o=users", "-servercontext=o=example",
                     "-serverxmlpath=" + serverXML, "-connectionname=cn=tomcat,o=example");

        // The NetWare Admin engine had no realm in the fixture, so its first realm is the one the
        // integrator added.
        Element realm = EDirectoryIntegratorTest.realms(new SAXBuilder().build(serverXML).getRootElement(),
                                                                 "NetWare Administration Tomcat", "NetWare Admin").get(0);
        assertEquals("cn=tomcat,o=example", realm.getAttributeValue("connectionName"));
        assertEquals("typed", realm.getAttributeValue("connectionPassword"));
    }

    @Test
    public void okDeliversTheFieldAndClosingAnEmptyPassword() throws Exception
    {
        // An array, so that the lambda can hand the dialogs back to the test thread.
        GenericPasswordDialog[] dialogs = new GenericPasswordDialog[2];
        SwingUtilities.invokeAndWait(() -> {
            for(int i=0; i<2; i++)
            {
                dialogs[i] = new GenericPasswordDialog("prompt");
                dialogs[i].setVisible(true);
                // Both fields get the same text; only the way each dialog is ended differs.
                DialogAnswerer.passwordField(dialogs[i]).setText("by OK");
            }
            dialogs[0].button.doClick();
            // Closing the window gives an empty password although the field holds text.
            dialogs[1].dispatchEvent(new WindowEvent(dialogs[1], WindowEvent.WINDOW_CLOSING));
        });
        assertEquals("by OK", dialogs[0].getPassword());
        assertEquals("", dialogs[1].getPassword());
        assertFalse(dialogs[0].isVisible() || dialogs[1].isVisible());
        // Disposing frees the windows so that they are not left open for later tests.
        dialogs[0].dispose();
        dialogs[1].dispose();
    }
}
