import com.rallanix.art.common.KEG_InstanceManager;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Parent;
import com.rallanix.art.common.KEG_RandomAccessReader;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ResourceBundle;

/**
 * This class is used to read each line of Sensor Report.
 * It is different from the basic Java stream reader because
 * it maintains a an internal line counter to keep track of the
 * line each time a new line is read.
 *
 * @see		KEGC_Tracker
 */

public class KEGC_TextStream implements KEG_ResourceTable {
        public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_TextStream.java,v 1.1.1.1 2004/09/03 16:35:38 devuser Exp $ ";
	public static String MAINT = "@(#) 1-504Q9,862.008,1-13733905,1-36256113";

  private KEG_RandomAccessReader in = null;
  private String file_filename = null;
  private String readString = null;
  private long line_count = 0;
  /**
   * In line mode a position is a count of lines read. Otherwise it is a byte offset taken from the
   * file pointer.
   */
  private boolean countByLine = false;
  private KEG_Parent parent = KEG_InstanceManager.getContext();
  private ResourceBundle res = KEG_Resource.localResources;

  // constructor
  public KEGC_TextStream(String filename, boolean countByLine) throws
      FileNotFoundException, IOException {
    if (parent.isDebug()) {
      KEG_Message.putLog("MSG_CTS001",filename, String.valueOf(countByLine));
    }

    this.countByLine = countByLine;
    file_filename = filename;
    in = new KEG_RandomAccessReader(filename);

    if (in == null) {
      // File not found so throw error
      throw new FileNotFoundException();
    }
  }

  // closes readers
  public void close() throws IOException {
    in.close();
  }

  public long getLineCount() { return line_count; };

  /**
   * Returns the current position of the current text file.
   */
  public String getPosition() {
    if (countByLine) {
      return String.valueOf(line_count); 
    }

    try {
      return String.valueOf(in.getFilePointer());
    }
    catch (Exception e) {
      KEG_Message.put("MSG_CTS004", file_filename,e.toString());

      if (parent.isDebug()) {
        parent.putStackTrace(e);
      }
    }
    // An empty string is returned when the file pointer cannot be read.
    return "";
  } 


  public boolean isCountByLine() { return countByLine; }


  /**
   * Reads a line
   */
  public String readLine() throws IOException, EOFException {
    if (parent.isDebug()) {
      KEG_Message.putLog("MSG_CTS002",file_filename, String.valueOf(countByLine));
    }

    // Only line mode turns end of file into EOFException. Byte mode returns null and still
    // increments line_count.
    if(countByLine) {
      readString = in.readLine();

      if (readString == null) {
        // End of file reached
        throw new EOFException();
      }

      line_count++;

      if (parent.isDebug()) {
        KEG_Message.putLog("MSG_CTS003",Long.toString(line_count),readString);
      }
      return readString;
    }
    else {
      readString = in.readLine();
      line_count++;
      return readString;
    }
  }


  public boolean ready() throws IOException {
    long file_len = in.length();
    // This compares against the length at call time, so a file that grows after reaching the end
    // reports ready again.
    if (in.getFilePointer() < file_len) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Set's the current position of the current text file.
   * Uses line count to move to appropriate file position
   */
  public void setPosition(String position) throws IOException, EOFException {
    // In byte mode the position is parsed as a long and passed to seek, and a non-numeric value
    // throws to the caller.
    if (countByLine) {
      if(parent.isDebug()) {
        KEG_Message.putLog("MSG_CTS005", file_filename, position);
      }

      try {
        int count = Integer.parseInt(position);
        // This skips count lines forward from the current reader position, which is the file start
        // only on a fresh stream. A bad number or an early end of file is logged here, not passed
        // to the caller, and line_count keeps the lines actually skipped. Example: position 50 on
        // a 30-line file leaves line_count at 30.
        line_count = 0;

        while (line_count < count) {
          if (in.readLine() == null) {
            // End of file reached
            throw new EOFException();
          }
          line_count++;
          if(parent.isDebug()) {
            KEG_Message.putLog("MSG_CTS005", file_filename,Long.toString(line_count));
          }
        }
      }
      catch (Exception e) {
        KEG_Message.put("MSG_CTS007",file_filename,e.toString());
        if (parent.isDebug()) {
          parent.putStackTrace(e);
        }
      }

      if (parent.isDebug()) {
        KEG_Message.putLog("MSG_CTS008",file_filename,Long.toString(line_count));
      }
    }
    else {
      // seek to appropriate file offset
      in.seek(Long.parseLong(position));
    }
  }
}
