/*
 * Answers a GenericPasswordDialog in another program from inside the same JVM. A daemon thread
 * polls Window.getWindows every 100 ms until such a dialog is showing, finds its password field by
 * a depth-first walk of the component tree, and then types and presses Enter on the Swing event
 * thread. The main thread meanwhile runs the target's main by reflection, which is why the
 * dialog's window is visible to the poll.
 */
package com.novell.application.tomcat.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Plays the user at the password dialog. Runs the program named by args[1] with the arguments
 * after it and, when its dialog shows, types args[0] into the field and presses Enter.
 */
public class DialogAnswerer
{
    public static void main(String[] args) throws Exception
    {
        Thread user = new Thread(() -> {
            try
            {
                GenericPasswordDialog dialog = null;
                // The poll has no limit; if no dialog ever shows, only the JVM's exit ends this
                // thread.
                while((dialog = shown()) == null)
                    Thread.sleep(100);
                JPasswordField field = passwordField(dialog);
                // Swing components are meant to be changed on the event dispatch thread, so the
                // text and the key event go through invokeAndWait rather than being set from this
                // thread.
                SwingUtilities.invokeAndWait(() -> {
                    field.setText(args[0]);
                    field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                                     0, KeyEvent.VK_ENTER, '\n'));
                });
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        });
        // As a daemon, this thread does not keep the JVM alive after the target's main returns
        // without a dialog ever being found.
        user.setDaemon(true);
        user.start();
        // The cast to Object passes the copied array as the single String[] parameter instead of
        // spreading it as varargs; with exactly two arguments copyOfRange(args, 2, 2) gives an
        // empty array.
        Class.forName(args[1]).getMethod("main", String[].class)
             .invoke(null, (Object)Arrays.copyOfRange(args, 2, args.length));
    }

    /**
     * A dialog that is hidden or disposed is skipped, so only one that is on screen now is
     * answered.
     */
    static GenericPasswordDialog shown()
    {
        for(Window window : Window.getWindows())
            if(window instanceof GenericPasswordDialog && window.isShowing())
                return (GenericPasswordDialog)window;
        return null;
    }

    static JPasswordField passwordField(Container container)
    {
        for(Component component : container.getComponents())
        {
            if(component instanceof JPasswordField)
                return (JPasswordField)component;
            // Recursing into each nested container finds a field wrapped in panels; the first
            // match in component order wins, and null comes back when there is none.
            JPasswordField inside = (component instanceof Container)? passwordField((Container)component) : null;
            if(inside != null)
                return inside;
        }
        return null;
    }
}
