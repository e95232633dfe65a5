package com.rallanix.art.encryption;

/**
 * Thrown when data can not be decrypted.
 */
public class DecryptionInvalidException extends Exception
{
    public DecryptionInvalidException(String message)
    {
        super(message);
    }
}
