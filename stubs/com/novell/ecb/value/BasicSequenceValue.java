// Stand-in for the com.novell.ecb command bean library, which can't be had: written from its callers.
package com.novell.ecb.value;

import java.util.Arrays;
import java.util.Iterator;

/**
 * The values of a multi-valued attribute, in order.
 */
public class BasicSequenceValue implements Value
{
    private final Value[] values;

    public BasicSequenceValue(Value[] values)
    {
        this.values = values;
    }

    public Iterator getValues()
    {
        return Arrays.asList(values).iterator();
    }
}
