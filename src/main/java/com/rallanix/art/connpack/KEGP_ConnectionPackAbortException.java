package com.rallanix.art.connpack;

/**
 * Thrown by a connection pack when it gives up its work.
 */
public class KEGP_ConnectionPackAbortException extends Exception
{
    public KEGP_ConnectionPackAbortException(String message)
    {
        super(message);
    }
}
