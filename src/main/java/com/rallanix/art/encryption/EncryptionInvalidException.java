package com.rallanix.art.encryption;

/**
 * Thrown when data can not be encrypted.
 */
public class EncryptionInvalidException extends Exception
{
    public EncryptionInvalidException(String message)
    {
        super(message);
    }
}
