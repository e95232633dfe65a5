package com.rallanix.art.common;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
KEG_UTF8Writer class enforces the underlying EBA file format.
*/

public class KEG_UTF8Writer extends OutputStreamWriter implements KEG_RandomAccessWriter
{
    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_UTF8Writer.java,v 1.3 2004/12/03 18:38:30 jdoe Exp $";
    public static String MAINT = "@(#) 862.007,131963";

    private static final String EBA_HEADER = "<EBA>";
    private static final String EBA_TRAILER = "</EBA>";

    private static final String CRLF = System.getProperty("line.separator");


    /**
     * Constructor
    */
    public KEG_UTF8Writer( OutputStream out ) throws IOException
    {
        super( out, "UTF8" );
    }

    /**
     * Insert an end of line.
    */
    public void newLine() throws IOException
    {
        super.write(CRLF);
    }

    /*
     * Overriding methods in parent
     * Writing EBA header and trailer info around the data
     */
    public void println(String s) throws IOException
    {
        super.write( EBA_HEADER + s + EBA_TRAILER + CRLF );
    }
    
    public void write(String s) throws IOException
    {
        super.write( EBA_HEADER + s + EBA_TRAILER );
    }
}
