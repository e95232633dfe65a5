package com.rallanix.art.connpack;

/**
 * Thrown by a connection pack when it fails to handle a request.
 */
public class KEGP_ConnectionPackException extends Exception
{
    public KEGP_ConnectionPackException(String message)
    {
        super(message);
    }
}
