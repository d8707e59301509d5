/*
 * Checked exception that carries only a message, with no cause or extra state.
 */
package com.fenlatia.math;

public class EvaluationException extends Exception
{
    public EvaluationException(String message)
    {
        super(message);
    }
}
