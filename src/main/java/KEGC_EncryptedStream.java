/*
 * Reads a file whose first 12 bytes are a header: a 4-byte seed, 4 signature bytes and 4 encrypted
 * bytes. Text then follows, decrypted by XOR with a keystream made by repeatedly folding
 * GENERATE_TEXT into a running CRC32. The constructor checks the header and derives the starting
 * key state, which the shared field continue_key carries across every later read. readLine fills
 * and decrypts the buffer, then returns one line per call, split on the platform line separator.
 * getPosition and setPosition store and restore a reading point as text.
 */
import com.rallanix.art.common.KEG_InstanceManager;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Parent;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;
import com.rallanix.art.encryption.DecryptionInvalidException;
import com.rallanix.art.encryption.Encrypt;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.ResourceBundle;

/**
   Provides buffered line input for Candle ETEWatch pro
   encrypted data files.
*/
public class KEGC_EncryptedStream implements KEG_ResourceTable
{
  public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_EncryptedStream.java,v 1.1.1.1 2004/09/03 16:35:30 devuser Exp $ ";
  public static String MAINT = "@(#) 862.007,1-504Q9,1-51352";

  /**
     Stream for the current encrypted file.
  */
  private BufferedInputStream in = null;

  /**
     Required controller parent.
  */
  private KEG_Parent parent;

  /**
     Localized resource strings.
  */
  private ResourceBundle res;

  /**
     Optimal buffer size for performance.
  */
  public static final int BUFSZ = 5 * 1024;

  private String file_filename = null;
  private int file_continue_key;
  private int continue_key;
  private byte[] buffer;
  private int bufcur = 0;
  private int bufend = 0;
  private boolean eof = false;
  private long byte_count = 0;
  private long line_count = 0;
  private int next_line_offset = 0;
  private int current_line_offset = 0;
  private long next_block_offset = 12;
  private long current_block_offset = 12;
  private int current_block_key = 0;

  private static final String CRLF = System.getProperty("line.separator");
  private static final byte[] ZERO4BYTES = Encrypt.ZERO_BYTES;
  private static final byte[] GENERATE_TEXT = Encrypt.GENERATE_TEXT;
  private static final byte[] SIGNATURE_TEXT = Encrypt.SIGNATURE_TEXT;

  private static int crc_seed = 0;
  private static final int[] crc32tab = Encrypt.crc32tab;

  /**
     Constructor takes java String of file name.

     @param fileName      name of file to open
  */
  public KEGC_EncryptedStream(String fileName)
    throws FileNotFoundException, IOException, DecryptionInvalidException
  {
    this(fileName, BUFSZ);
  }
  
  /**
     Constructor takes both java String of file name
     and optimal buffer size for performance. The 
     minimum size allowed is 12 bytes for header 
     information.

     @param fileName      name of file to open
     @param bufferSize    preferred working buffer size
  */
  public KEGC_EncryptedStream(String fileName, int bufferSize)
    throws FileNotFoundException, IOException, DecryptionInvalidException
  {
    //
    // retrieve localized resource strings
    //

    parent = KEG_InstanceManager.getContext();
    res = KEG_Resource.localResources;

    if (parent.isDebug())
    {
      KEG_Message.putLog("MSG_CEX001", fileName, Integer.toString(bufferSize));
    }

    file_filename = new String(fileName);
    // The buffer is never smaller than the 12-byte header, so a requested size of 8 still gives
    // 12.
    buffer = new byte[(bufferSize > 12) ? bufferSize : 12];
    in = new BufferedInputStream(new FileInputStream(fileName), buffer.length);

    int cnt = 0;

    try
    {
      // A file shorter than 12 bytes makes cnt less than 12 (or -1 when empty), which is rejected
      // below.
      cnt = in.read(buffer, 0, 12);
    }
    catch (IOException exception)
    {
      KEG_Message.put("MSG_CEX004", exception.toString());
      parent.putStackTrace(exception);
      try
      {
        in.close();
      }
      catch (IOException e3)
      {
        KEG_Message.put("MSG_CEX005", e3.toString());
        parent.putStackTrace(e3);
      }
      // The stream is closed before rethrowing, so a failed constructor leaves no file open.
      throw exception;
    }

    if (cnt != 12)
    {
      try
      {
        in.close();
      }
      catch (IOException e3)
      {
        KEG_Message.put("MSG_CEX005", e3.toString());
        parent.putStackTrace(e3);
      }
      throw new DecryptionInvalidException(
        new StringBuffer("Incomplete header for").append(file_filename).toString());
    }

    // get encryption control info to decrypt first block

    try
    {
      // Checks the signature and decrypts bytes 8–11 in place; the returned CRC is the keystream
      // state that readLine continues from.
      continue_key = decrypt(buffer, 8);
    }
    catch (DecryptionInvalidException e2)
    {
      try
      {
        in.close();
      }
      catch (IOException e3)
      {
        KEG_Message.put("MSG_CEX005", e3.toString());
        parent.putStackTrace(e3);
      }
      throw e2;
    }

    // Bytes 8–11 are read little-endian, so buffer[8] is the lowest byte.
    file_continue_key =
      (buffer[8] & 0xff) | (buffer[9] << 8 & 0xff00) |
      (buffer[10] << 16 & 0xff0000) | (buffer[11] << 24 & 0xff000000);

    // save first block info

    current_block_offset = 12;
    // Offsets count from the end of the 12-byte header, so getPosition before any read yields
    // "<12,0,key>".
    next_block_offset = 12;
    
    // setPosition restores this key state to restart the keystream.
    current_block_key = continue_key;
  }

  public void close() throws IOException
  {
    in.close();
  }

  // crc32 calculation

  private static int crc(byte[] buf, int size, int crc)
  {
    for (int i = 0; i < size; i++)
    {
      // Table-driven CRC32 step: the table is indexed by the low byte of crc XOR the input byte,
      // then combined with crc shifted right by 8.
      crc = crc32tab[(crc ^ buf[i]) & 0xff] ^ ((crc >>> 8) & 0x00ffffff);
    }
    return crc;
  }

  // generate random crc

  private static int crc_random()
  {
    // The seed is taken once from the current date string with initial value -1; each call then
    // advances it by the CRC of four bytes of ZERO4BYTES.
    if (crc_seed == 0)
    {
      String now = new Date().toString();
      crc_seed = crc(now.getBytes(), now.length(), -1);
    }
    crc_seed = crc(ZERO4BYTES, 4, crc_seed);
    return crc_seed;
  }

  // decrypt first block

  static int decrypt(byte[] buf, int size)
    throws DecryptionInvalidException
  {
    // Eight bytes are needed: four for the seed and four for the signature.
    if (size < 8)
    {
      throw new DecryptionInvalidException("Buffer too short for valid decryption");
    }

    // The seed is a little-endian int from bytes 0–3; the masks keep the bytes apart, so the
    // additions act like OR.
    int crc;

    // generate encryption control info

    crc = (buf[0] & 0xff) + (buf[1] << 8 & 0xff00) +
      (buf[2] << 16 & 0xff0000) + (buf[3] << 24 & 0xff000000);

     // verify signature bytes

    for (int i = 4; i < 8; i++)
    {
      // Each keystream byte is bits 16–23 of the CRC after folding GENERATE_TEXT in once more.
      crc = crc(GENERATE_TEXT, GENERATE_TEXT.length, crc);

      // Each header byte XOR its keystream byte must equal the matching SIGNATURE_TEXT byte; one
      // mismatch rejects the file.
      if (((buf[i] ^ crc >>> 16) & 0xff)
        != (SIGNATURE_TEXT[i - 4] & 0xff))
      {
        throw new DecryptionInvalidException("Buffer does not contain encrypted data");
      }
    }

    // encryption control info no longer needed

    for (int i = 0; i < 8; i++)
    {
      // The control bytes are zeroed because they are not text.
      buf[i] = 0;
    }

    // xor bytes in buffer with the key stream

    for (int i = 8; i < size; i++)
    {
      crc = crc(GENERATE_TEXT, GENERATE_TEXT.length, crc);
      buf[i] ^= (crc >>> 16 & 0xff);
    }

    return crc;
  }

  // decrypt subsequent blocks

  static int decrypt_continue(byte[] buf, int size, int crc)
  {
    return decrypt_continue(buf, size, crc, 0);
  }

  /**
   * The keystream depends on position, so each byte must be decrypted exactly once, in file order;
   * indxStart lets readLine decrypt only the bytes just appended.
   */
  static int decrypt_continue(byte[] buf, int len, int crc, int indxStart)
  {
    // xor bytes in buffer with the key stream

    int indxEnd = indxStart + len;

    for (int i = indxStart; i < indxEnd; i++)
    {
      crc = crc(GENERATE_TEXT, GENERATE_TEXT.length, crc);
      buf[i] ^= (crc >>> 16 & 0xff);
    }

    return crc;
  }

  public long getByteCount()
  {
    // Subtracts bytes still buffered but not yet returned; with 5120 read and 100 pending it gives
    // 5020.
    return byte_count - (bufend - bufcur);
  }

  public long getLineCount()
  {
    return line_count;
  }

  public String getPosition()
  {
    // Format is <blockOffset,lineOffset,blockKey>, where lineOffset is where the last returned
    // line starts.
    return new String("<"+current_block_offset+
                           ","+current_line_offset+
                           ","+current_block_key+
                           ">");
  }

  public String readLine()
    throws IOException, EOFException, DecryptionInvalidException
  {
    //
    // Read buffered data from file and split on the line separator
    // then return one line at a time cached in buffer.
    // Throws EOFException.
    //

    String line = null;
    while (true)
    {
      // end of file reached and buffer drained

      if (eof && bufcur >= bufend)
      {
        current_line_offset = next_line_offset;
        // End of data is signalled by EOFException, not by a null return.
        throw new EOFException(new StringBuffer("End of file for ").append(file_filename).toString());
      }

      // fill buffer from file

      while (!eof && bufend < buffer.length)
      {
        // Reads only into the free tail and loops until the buffer is full or the file ends.
        int cnt = in.read(buffer, bufend, buffer.length - bufend);

        if (parent.isDebug())
        {
          KEG_Message.putLog("MSG_CEX002", file_filename, Integer.toString(cnt));
        }

        if (cnt == -1)
        {
          eof = true;
        }
        else
        {
          // Decrypts from the old bufend before it advances, so only the new cnt bytes are
          // changed.
          continue_key = decrypt_continue(buffer, cnt, continue_key, bufend);
          bufend += cnt;
          byte_count += cnt;
        }
      }

      // return cached line one at-a-time

      for (int i = bufcur, end = bufend + 1 - CRLF.length(); i < end; i++)
      {
        // Handles one- or two-character separators; the loop bound keeps buffer[i+1] below bufend.
        // With bufend 10 and "\r\n", i stops at 8.
        if (buffer[i] == CRLF.charAt(0) &&
          (CRLF.length() == 1 || buffer[i + 1] == CRLF.charAt(1)))
        {
          line_count++;
          line = new String(buffer, bufcur, i - bufcur);
          current_line_offset = next_line_offset;
          // Grows by the line plus its separator, so "abc\r\n" adds 5.
          next_line_offset += i + CRLF.length() - bufcur;
          bufcur = i + CRLF.length();
          return line;
        }
      }

      // A last line with no separator is returned whole at end of file.
      if (eof && bufcur < bufend)
      {
        line_count++;
        line = new String(buffer, bufcur, bufend - bufcur);
        current_line_offset = next_line_offset;
        next_line_offset += bufend - bufcur;
        bufcur = bufend;
        return line;
      }

      // no newline found and buffer full so double buffer size

      if (bufcur == 0 && bufcur < bufend && !eof)
      {
        // No separator from position 0 in a full buffer means one partial line fills it, so 5120
        // bytes become 10240 and the next fill reads more.
        byte[] b = buffer;
        buffer = new byte[buffer.length * 2];

        if (parent.isDebug())
        {
          KEG_Message.putLog("MSG_CEX003", Integer.toString(b.length), Integer.toString(buffer.length));
        }

        System.arraycopy(b, 0, buffer, 0, b.length);
      }

      // compact buffer for next read

      if (bufcur > 0)
      {
        // Moves the unread partial line to the front so the next fill appends after it; its bytes
        // are already decrypted and are not decrypted again.
        System.arraycopy(buffer, bufcur, buffer, 0, bufend - bufcur);
        bufend -= bufcur;
        bufcur = 0;
      }
    }
  }

  public void setPosition(String st)
    throws IOException, DecryptionInvalidException
  {
    // Parses "<a,b,c>"; text that is not a number throws NumberFormatException from the parse
    // calls.
    int i1 = st.indexOf('<') + 1;
    int i2 = -1;

    long block_offset = -1;
    int line_offset = -1;
    int key = -1;

    if (i1 != -1)
    {
      if ((i2 = st.indexOf(',', i1)) != -1)
      {
        block_offset = Long.parseLong(st.substring(i1, i2));
      }
    }
    if (i1 != -1 && i2 != -1)
    {
      i1 = i2 + 1;

      if ((i2 = st.indexOf(',', i1 + 1)) != -1)
      {
        line_offset = Integer.parseInt(st.substring(i1, i2));
      }
    }
    if (i1 != -1 && i2 != -1)
    {
      i1 = i2 + 1;

      if ((i2 = st.indexOf('>', i1 + 1)) != -1)
      {
        key = Integer.parseInt(st.substring(i1, i2));
      }
    }
    if (i1 != -1 && i2 != -1)
    {
      // Reopens the file and skips to block_offset plus line_offset; a short skip raises
      // DecryptionInvalidException.
      in.close();
      in = new BufferedInputStream(new FileInputStream(file_filename), buffer.length);

      if (in.skip(block_offset + line_offset) != (block_offset + line_offset))
      {
        throw new DecryptionInvalidException(
          new StringBuffer("setPostion failed for ").append(file_filename).toString());
      }
      current_line_offset = line_offset;
      next_line_offset = line_offset;

      // The keystream restarts from this instance's current_block_key.
      continue_key = current_block_key;

      // decrypt file up to position

      byte[] b = null;
      // Advances the keystream over the skipped bytes in chunks from an 8-byte scratch array, so
      // line_offset 20 gives chunks of 8, 8 and 4.
      if (line_offset > 0)
      {
        b = new byte[8];
        int cnt = 0;
        while(cnt < line_offset)
        {
          continue_key = decrypt_continue(b, ((b.length < line_offset - cnt) ? b.length : line_offset - cnt), continue_key);
          cnt += b.length;
        }
        b = null;
      }

      // Empties the buffer and clears eof so the next readLine refills from the new point.
      bufcur = 0;
      bufend = 0;
      eof = false;
    }
    else
    {
      // Raised when a separator or the closing '>' is missing.
      throw new DecryptionInvalidException(
        new StringBuffer("Invalid ").append(st).append(" passed to setPosition for ").append(file_filename).toString());
    }
  }
}
