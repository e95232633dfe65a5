import com.rallanix.art.common.KEG_InstanceManager;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Parent;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;
import com.rallanix.art.encryption.DecryptStream;
import com.rallanix.art.encryption.DecryptionInvalidException;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ResourceBundle;

/**
 **	Reads a data file that may be either encrypted or plain text.  Encrypted
 **	files are read through a DecryptStream; if the file is not encrypted it is
 **	read through a KEGC_TextStream instead.
 */

public class KEGC_DecryptStream implements KEG_ResourceTable {

	public static String ID=
	"@(#) $Header: /aimcvs/root/keg/KEGC_DecryptStream.java,v 1.1.1.1 2004/09/03 16:35:27 devuser Exp $ ";

	public static String MAINT=
	"@(#) 862.007,1-504Q9,862.008,1-36256113";

	/* DecryptStream for encrypted files */
	private DecryptStream encryptedStream = null;

	/* KEGC_TextStream for normal text files */
	private KEGC_TextStream textStream = null;

	private String file_filename = null;

	/* Has the type of file that we are dealing with:
       True = encrypted false= text file */
	private boolean isEncrypted = true;

	/* KEG_Parent context for getting the debug flag */
	private KEG_Parent parent = KEG_InstanceManager.getContext();

	private ResourceBundle res=KEG_Resource.localResources;

	/**
	 **	Constuctor for the KEGC_DecryptStream with a given buffer size.
	 **
	 **	@param filename			name of file to read
	 **	@param  bufsize the size of the buffer in bytes
	 **	@param countByLine		Count By Line if true, Count by character if false
	 **
	 **	@exception  FileNotFoundException if the file is not found
	 **	@exception  IOException  when an ioexception occurs
	 **	@exception  DecryptionInvalidException declared for callers of the decryption stream
	 */
	public KEGC_DecryptStream(String filename, int bufsize, boolean countByLine)
		throws FileNotFoundException, IOException, DecryptionInvalidException {

		/* if debug is turn on write the function call */
		if (parent.isDebug())
			KEG_Message.putLog("MSG_CXS001",filename,
												Integer.toString(bufsize), String.valueOf(countByLine));

		try {
			/* try to open the file for decryption */
			encryptedStream = new DecryptStream(filename,bufsize);

		} catch (DecryptionInvalidException e) {
			if (parent.isDebug())
				KEG_Message.put("MSG_CXS002",filename);

			/* file is not encrypted so set the flag for textfile only */
			isEncrypted = false;

			/* open a text file using KEGC_TextStream */
			textStream = new KEGC_TextStream(filename,countByLine);

		}

	}

 	/**
	 **	Constuctor for the KEGC_DecryptStream.
	 **	the buffer size will default to 5120 bytes.
	 **
	 **	@param filename		name of file to read
	 **	@param countByLine	Count By Line if true, Count by character if false
	 **
	 **	@exception  FileNotFoundException if the file is not found
	 **	@exception  IOException  when an ioexception occurs
	 **	@exception  DecryptionInvalidException declared for callers of the decryption stream
	 */
	public KEGC_DecryptStream(String filename, boolean countByLine)
		throws FileNotFoundException, IOException, DecryptionInvalidException {

		/* call the above constuctor with a set buffer size of 5K */
		this(filename, 5120, countByLine);
	}

	/**
	 **	Close the underlying stream.
	 **
	 **	@exception  IOException  when an ioexception occurs
	 */
	public void close() throws IOException {

		if (isEncrypted) {
			/* if the file is encrypted
            then call the encryptedstream objects close method */
			encryptedStream.close();
		}else {
			/* if the file is not encrypted call the text file close method */
			textStream.close();
		}

	}

	/**
	 **	This method will return the number of character or lines in the file.
     **
     **	@return 	the line or character count
	 **
     **	@exception  DecryptionInvalidException when the encrypted stream reports it
	 */
	public long getLineCount() throws DecryptionInvalidException{

		if (isEncrypted) {
			/* if the file is encrypted
            then call the encryptedstream objects getLineCount method */
			return encryptedStream.getLineCount();
		}else {
			/* if the file is not encrypted call the textstream getLineCount method */
			return textStream.getLineCount();
		}
	}


	/**
	 **	This method will return the current position of the underlying stream.
     **
     ** @return 	the current position
	 **
	 ** @exception  DecryptionInvalidException when the encrypted stream reports it
	 */
	public String getPosition() throws DecryptionInvalidException {

		if (isEncrypted) {
			/* if the file is encrypted
            then call the encryptedstream objects getPosition method */
			return encryptedStream.getPosition();
		}else {
			/* if the file is not encrypted call the textstream getPosition method */
			return textStream.getPosition();
		}
	}

	/**
	 ** Determine if the textstream line counting preference.
	 **
	 **	If the textstream buffer is active then return the measurement type which
	 **	will be false if an encrypted file is active.
	 **
	 **	@return		true if line else false
	 **
	 */
	public boolean isCountByLine() {

		/* default the countbyline to false in case encryption is occuring */
		boolean countByLine = false;

		/* make sure encrypted stream is not active before referencing textstream */
		if (!isEncrypted) {
			/* update the countbyline to what ever textstream says it is */
			countByLine = textStream.isCountByLine();
		}

		return countByLine;
	}

	/**
	 **	Read the next line from the file.  For a text file an EOFException is
	 **	thrown when there are no more lines.
	 **
	 **	@return			the next line
	 **
	 */
	public String readLine() throws IOException, EOFException, DecryptionInvalidException {

		if (isEncrypted) {
			/* if the file is encrypted
            then call the encryptedstream objects readLine method */
			return encryptedStream.readLine();
		}else {
			/* if the file is not encrypted call the textstream readLine method */
			String rtLine = textStream.readLine();
			if (rtLine == null) {
				throw new EOFException();
			}
			else {
				return	rtLine;
			}

		}

	}

	/**
	 **	This method checks to see if it is ok to do a read.
     **
	 **	@return				the ready state of the underlying stream
	 **
	 **	@exception  IOException         when an ioexception occurs
	 */
	public boolean ready() throws IOException {

		if (isEncrypted) {
			return encryptedStream.ready();
		}else {
			return textStream.ready();
		}

	}

	/**
	 **	Sets the stream position to the given POS.
	 **
	 **	@param		pos			the position in the stream are go to
	 **
	 **	@exception  IOException when an ioexception occurs
	 **	@exception  DecryptionInvalidException when the encrypted stream reports it
	 */
	public void setPosition(String pos) throws IOException, DecryptionInvalidException {

		if (isEncrypted) {
			encryptedStream.setPosition(pos);
		}else {
			textStream.setPosition(pos);
		}

	}

}
