/*
 * Checked exception that carries only a message, with no cause or extra state.
 */
package com.fenlatia.math;

public class ParseException extends Exception
{
    public ParseException(String message)
    {
        super(message);
    }
}
