// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.value;

/**
 * A value read from or written to the directory; toString gives the form that is stored.
 */
public interface Value
{
}
