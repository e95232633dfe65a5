package com.rallanix.art.common;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/** Class for reading UTF8 charcter sets
*/
public class KEG_UTF8Reader 
{

  public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_UTF8Reader.java,v 1.2 2004/12/03 18:38:02 jdoe Exp $";
  public static String MAINT = "@(#) 1-48YY2,1-11178814,1-13733905,1-18695903,131963";  

  private static final char EBA_HEADER[] = {'<','E','B','A','>'};
  private static final int EBA_HEADER_LEN = EBA_HEADER.length;
  
  private static final char EBA_TRAILER[] = {'<','/','E','B','A','>'};
  private static final int EBA_TRAILER_LEN = EBA_TRAILER.length;
  
  private static final int EBA_TAGS_LEN = EBA_HEADER_LEN + EBA_TRAILER_LEN;
  
  private static final int DEFAULT_BUFFER_SIZE = 8192;
  
  private int        bufferSize;
  private byte[]     buffer = null;
    
  private byte[]     line = null;
  private InputStream stream;
  private String filename;

  private int        iBuffer = 0;
  private int        cbBuffer = 0;    
  
  private boolean    eof = false;
  private boolean    filled = false;
  
  private byte[]     prefix = new byte[5];

//
// indicates that a line feed ended the last line read
//  
  private boolean eol = false;
  
// 
// Index for parsing data from the "trunk"
//

  private int iLine = 0;

/** 
Constructor
*/
   public KEG_UTF8Reader( InputStream stream ) throws IOException {
      this( stream, DEFAULT_BUFFER_SIZE );
   }

/**
Constructor
*/
  public KEG_UTF8Reader(InputStream stream, int size) throws IOException {
    
    this.bufferSize = size;
    this.stream = stream;
    this.line = new byte[ size ];
    this.buffer = new byte[ size ];
  }
  
/** 
  Clean up routine 
 */
  public void close() throws IOException {
    stream.close();
  }

/** 
  Refills the buffer from the stream; throws EOFException at end of stream
*/
  private void fill() throws IOException {
    
    // A zero-byte read is retried; only end of stream (-1) raises EOFException, and buffer
    // positions change only when bytes arrived.
    int       n = 0;

    do {
      
      n = stream.read( buffer );
      
      if ( n == 0 ) {
        continue;
      } else
      if ( n > 0 ) {
        cbBuffer = n;
        iBuffer = 0;
        return;
      } else {
        throw new EOFException();
      }
      
    } while (true);
  }


/** 
   Read in a line of text from the input stream 
   Lines are delimited with a line feed.
   Carriage returns are ignored unless they are followed
   by something other than line feed characters
   
*/
   public String readLine() throws IOException, UnsupportedEncodingException
   {
   
    String      sRetVal = null;
    boolean     bCRSeen = false;
    
    try { 
    
    	// keep filling the buffer until a line feed ends the line
    	readLoop:
    	while (true) {
    
    	  // Refill only once every buffered byte is used, so bytes of one line may span several
    	  // reads.
    	  while (iBuffer >= cbBuffer) 
    	    try { fill(); } catch ( EOFException e ) {
    	      // the stream ended: a last line without a line feed is still a line
    	      if ( iLine == 0 ) throw e;
    	      eol = true;
    	      break readLoop;
    	    }

    	  while( iBuffer < cbBuffer ) {
        
            // A carriage return is held back: dropped before a line feed, written as one 13 before
            // any other byte. A run of them still yields one.
            if (buffer[ iBuffer ] == 13) {
              bCRSeen = true;
              ++iBuffer;
              continue;
            } else
        
            if (buffer[ iBuffer ] == 10) {
              bCRSeen = false;
              ++iBuffer;
              eol = true;
              break readLoop;
            }
        
            eol = false;
        
            // a line longer than the line buffer: double the line buffer
            if ( iLine + 2 > line.length ) line = Arrays.copyOf( line, line.length * 2 );
        
            if ( bCRSeen == true ) {
        	
        	  bCRSeen = false;  
    		  line[iLine++] = 13; 
    	        
            }
        
    		line[iLine++] = buffer[ iBuffer++ ];
    

    	  }   
    	}
    
    	sRetVal = null;
   
    	// Only lines of at least 11 bytes, header plus trailer, are checked for the header.
    	if ( iLine >= EBA_TAGS_LEN ) {

    		System.arraycopy(
    			line,
    			0,
    			prefix,
    			0,
    			EBA_HEADER_LEN );
    
    	}
    
    	if (iLine < EBA_TAGS_LEN ||
      		prefix[0] != EBA_HEADER[0] ||
      		prefix[1] != EBA_HEADER[1] ||
      		prefix[2] != EBA_HEADER[2] ||
      		prefix[3] != EBA_HEADER[3] ||
      		prefix[4] != EBA_HEADER[4] ) {
    	
    	
    		// Plain lines are decoded with the platform default charset.
    		sRetVal = new String( line, 0, iLine );
      
    	} else {

    
    		// Only the header is compared; the last six bytes are dropped whatever they hold.
    		// "<EBA>abc</EBA>" is 14 bytes, so 3 bytes from offset 5 are decoded as UTF-8.
    		sRetVal = new String( 
                          line, 
                          EBA_HEADER_LEN, 
                          iLine - EBA_TAGS_LEN,
                          "UTF8" );
    
    	}
    
    	if ( eol == true ) {
    		iLine=0;
    	}
    
    	return sRetVal;
    
        }
    catch( EOFException e ) {
        
    return null;
        
    } catch ( Exception e ) {
        
        e.printStackTrace();
        return null;

    }
    

   }

   
/** Tells whether this stream is ready to be read. */
  public boolean ready() throws IOException 
  {
  
    // Bytes still buffered count as ready; otherwise one fill may block on the stream.
    if ( iBuffer < cbBuffer ) {
      return( true );  
    }
    
    try { fill(); } catch ( EOFException e ) { return( false ); }
    
    if ( iBuffer < cbBuffer ) {
      return( true );
    } else {
      return( false );
    }
    
  }


}
