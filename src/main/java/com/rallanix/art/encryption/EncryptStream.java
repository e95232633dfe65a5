package com.rallanix.art.encryption;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Class to handle appending encrypted data to an opened file<br><br>
If the file does not exist, it will be created with a new 12 byte key header.
If it already exists, the key is read from the header and used to allow
appending encrypted text.  After each line is added, the current key is
stored at byte offset 8 of the header.  The user must call the
<CODE>close()</CODE> method to close the file properly. */

public class EncryptStream extends Encrypt  {

	public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/encryption/EncryptStream.java,v 1.1.1.1 2004/09/03 16:36:46 auser Exp $";
	public static String MAINT = "@(#) 862.006,1-504Q9,1-51352";
	private RandomAccessFile out;
	private String filename;
	private boolean out_valid 	= false;
	private boolean out_open = false;
	private long byte_count = 0;
	private long line_count = 0;

 /** Constructor - Open an encryption stream file 
  *  @param fn - The name of the file to open 
  *  @exception - IOException - on IO failure 
  *  @exception - EncryptionInvalidException - if the key cannot be started or resumed */
	public EncryptStream(String fn) throws IOException, EncryptionInvalidException
	{
		boolean exists = false;

		exists = new File(fn).exists();
		byte[] tmp_buffer = new byte[12];
		
		filename = new String(fn);
		out = new RandomAccessFile(fn, "rw");
			

		if (!exists) {
			//file does not exist
			try {
				continue_key = Encrypt.encrypt_start(tmp_buffer, tmp_buffer.length);
				out.write(tmp_buffer, 0, tmp_buffer.length);
			} catch (Exception ex) {
				try {out.close();} catch (Exception ex2) {}
				if (ex instanceof EncryptionInvalidException)
					throw (EncryptionInvalidException) ex;
				if (ex instanceof IOException)
					throw (IOException) ex;
				throw (RuntimeException) ex;
			}
		} else {
			//file already exists, so we need to read the key
			try {
				out.seek(0);
				out.read(tmp_buffer, 0, tmp_buffer.length);
				continue_key = encrypt_resume(tmp_buffer, tmp_buffer.length);
			} catch (Exception ex) {
				try {out.close();} catch (Exception ex2) {}
				if (ex instanceof EncryptionInvalidException)
					throw (EncryptionInvalidException) ex;
				if (ex instanceof IOException)
					throw (IOException) ex;
				throw (RuntimeException) ex;
			}
		}
		
		//now get ready to append
		try {
			out.seek(out.length());
		} catch (IOException ex) {
			try {out.close();} catch (Exception ex2) {}
			throw ex;
		}

		out_valid = true;
		out_open = true;
	}

 /** close - Close the class 
  *  @exception - IOException - on IO failure */
	public void close() throws IOException {
		if (!out_open) return;
		out_open = false;
		out.close();
	}
	
 /** Get the number of bytes of ciphertext written through this stream.
  *  @exception - EncryptionInvalidException - if the file is not valid */
	public long getByteCount() throws EncryptionInvalidException{
		if (!out_valid)
			throw new EncryptionInvalidException("Attempt to use invalid file " + filename);
		return byte_count;
	}

 /** Returns the number of lines written through this stream.
  *  @return long - the number of lines written.
  *  @exception - EncryptionInvalidException - invalid file state */
	public long getLineCount() throws EncryptionInvalidException {
		if (!out_valid)
			throw new EncryptionInvalidException("Attempt to use invalid file " + filename);
		return line_count;
	}
	
 /** Not implemented; always throws.
  * @return String - never returns normally
  * @exception - EncryptionInvalidException - always */
	public String getPosition() throws EncryptionInvalidException {
		if (!out_valid)
			throw new EncryptionInvalidException("Attempt to use invalid file " + filename);
		throw new EncryptionInvalidException ("EncryptStream method getPosition() not implemented");
	
	}
	
 /** Not implemented; always throws.
  * @param String position - The position flag to set
  * @exception  - EncryptionInvalidException - always
  * @exception  - IOException - on IO error */
	public void setPosition(String position) throws IOException, EncryptionInvalidException {
		if (!out_open)
			throw new EncryptionInvalidException("Attempt to use invalid file " + filename);
		throw new EncryptionInvalidException ("EncryptStream method setPosition(pos) not implemented");
	}
	
 /** Append a new line to the file.  Add a line of plaintext, which will be
  *  converted to ciphertext and written to the end of the file.  After writing
  *  the ciphertext, the current encoding key will be written to the file header
  *  @param line - String to write to the file
  *  @exception - EncryptionInvalidException - if the file is closed 
  *  @exception - IOException on i/o error*/
	public void writeLine(String line) throws IOException, EncryptionInvalidException {
		byte[] ibuf = (line + CRLF).getBytes ();
		byte[] kbuf = new byte [4];

		if (!out_open)
			throw new EncryptionInvalidException("Attempt to use invalid file " + filename);

		continue_key = encrypt_continue (ibuf, ibuf.length, continue_key);
		out.write(ibuf, 0, ibuf.length);
		
		line_count++;
		byte_count = byte_count + ibuf.length;
		//now save the key:
		out.seek(8);
		kbuf[0] = (byte) (0xFF & continue_key);
		kbuf[1] = (byte) (0xFF & (continue_key >>> 8));
		kbuf[2] = (byte) (0xFF & (continue_key >>> 16));
		kbuf[3] = (byte) (0xFF & (continue_key >>> 24));
		out.write(kbuf, 0, kbuf.length);
		//return to append position
		out.seek(out.length());

	}

}
