/*
 * Type-safe enumeration of object kinds where each constant is a distinct instance numbered by a
 * shared static counter, so DETAIL gets ordinal 0, ROMA 1 and so on up to GENERIC at 7.
 */
package com.rallanix.art.common;

/**
 * Enumeration of the object types.  Valid object types 
 * are: eKGe types.
 */
public class KEG_TypeEnum
{
    private static int nextOrdinal =0;
    private final int ordinal=nextOrdinal++;

    private KEG_TypeEnum() 		{};

    // **** type declarations 
    public static KEG_TypeEnum DETAIL = new KEG_TypeEnum();
    public static KEG_TypeEnum ROMA = new KEG_TypeEnum();
    public static KEG_TypeEnum EXCEPTION = new KEG_TypeEnum();
    public static KEG_TypeEnum APP_AVERAGE 	= new KEG_TypeEnum();	
    public static KEG_TypeEnum TRANS_AVERAGE 	= new KEG_TypeEnum();	
    public static KEG_TypeEnum EBA_DETAIL = new KEG_TypeEnum();
    public static KEG_TypeEnum EBA_OBJECT = new KEG_TypeEnum(); 
    public static KEG_TypeEnum GENERIC 		= new KEG_TypeEnum();	

    /**
     * Matches on ordinal only; a null argument throws NullPointerException when tp.ordinal is
     * read.
     */
    public boolean equals(KEG_TypeEnum tp)
    {
    	if (tp.ordinal == this.ordinal) return true;
    	return false;
    }
    
	public int getOrdinal() {
		return ordinal;
	}
}
