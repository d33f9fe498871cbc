/*
 * Checks when the two command-line parsers accept their arguments and when they print usage
 * instead. System.out is swapped for an in-memory stream around each test, and integrator clears
 * that stream before each parse, so usagePrinted sees only the output of the last call.
 */
package com.novell.application.tomcat.util.clparsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.novell.application.tomcat.util.EDirectoryIntegrator;
import com.novell.application.tomcat.util.EDirectoryRoleManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CommandLineParserTest
{
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void capture()
    {
        stdout = System.out;
        // With autoflush on, anything printed is already in the buffer when it is read.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void release()
    {
        // Restored after every test, even a failing one, so later tests print to the console
        // again.
        System.setOut(stdout);
    }

    private boolean integrator(String... args)
    {
        printed.reset();
        return new EDirectoryIntegratorCommandLineParser().parse(args, new EDirectoryIntegrator());
    }

    private boolean usagePrinted()
    {
        return printed.toString().startsWith("command parameters:");
    }

    // Usage for no arguments, -usage, and a work flag without what it requires.
    @Test
    public void integratorPrintsUsageInsteadOfRunning()
    {
        assertFalse(integrator());
        assertTrue(usagePrinted());
        // -usage wins even when the work flag has everything it needs.
        assertFalse(integrator("-serverXML=true", "-usercontext=o=u", "-servercontext=o=s", "-usage"));
        assertTrue(usagePrinted());
        // serverXML without -servercontext is refused.
        assertFalse(integrator("-serverXML=true", "-usercontext=o=u"));
        assertTrue(usagePrinted());
        // edirroles without -username is refused.
        assertFalse(integrator("-edirroles=true", "-servercontext=o=s"));
        assertTrue(usagePrinted());

        // Option names and the true value are matched without regard to case.
        assertTrue(integrator("-SERVERXML=TRUE", "-usercontext=o=u", "-servercontext=o=s"));
        assertTrue(integrator("-edirroles=true", "-servercontext=o=s", "-username=cn=a,o=s"));
        assertTrue(integrator("-keystoreWork=true"));
        // Each call resets the stream, so this checks only that the -keystoreWork parse printed
        // nothing.
        assertEquals("", printed.toString());
    }

    @Test
    public void roleManagerNeedsListRoles()
    {
        EDirectoryRoleManagerCommandLineParser parser = new EDirectoryRoleManagerCommandLineParser();
        // The role manager's usage text starts with Usage: rather than command parameters:.
        assertFalse(parser.parse(new String[]{ "-serverxml=server.xml" }, new EDirectoryRoleManager()));
        assertTrue(printed.toString().startsWith("Usage:"));
        // Its option is matched without regard to case too, and it needs nothing else.
        assertTrue(parser.parse(new String[]{ "-ListRoles" }, new EDirectoryRoleManager()));
    }
}
