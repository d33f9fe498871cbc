// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb;

/**
 * Thrown by a command bean whose execute fails; the cause is the failure underneath.
 */
public class CommandException extends Exception
{
    public CommandException(Throwable cause)
    {
        super(cause);
    }
}
