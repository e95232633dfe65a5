package com.rallanix.art.common;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
Buffered writer extension.
<p>This extension simply supports a global value for line-ending character sequence
to be used by this and perhaps other related XML processing objects
*/

public class KEG_Writer extends BufferedWriter
{
public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_Writer.java,v 1.1.1.1 2004/09/03 16:36:41 rroe Exp $";
public static String MAINT = "@(#) 1-36TQ2";

   private static final String CRLF = "\r\n";


   public KEG_Writer( OutputStream outbuff ) throws UnsupportedEncodingException
   {
      super( new OutputStreamWriter(outbuff));
   }

   public KEG_Writer( OutputStream outbuff, String encoding ) throws UnsupportedEncodingException
   {
      super( new OutputStreamWriter(outbuff, encoding));
   }

   public void println() throws IOException
   {
      write(CRLF);
   }

   public void newLine() throws IOException
   {
      write(CRLF);
   }


    public void println(String string) throws IOException
    {
        write(string + CRLF);
    }

}
