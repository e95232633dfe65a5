import com.rallanix.art.common.KEG_InstanceManager;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Parent;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;
import com.rallanix.art.encryption.DecryptStream;
import com.rallanix.art.encryption.EncryptStream;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.Vector;

public class KEGC_SituationManager implements KEG_ResourceTable {

  public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_SituationManager.java,v 1.1.1.1 2004/09/03 16:35:37 devuser1 Exp $ ";
  public static String MAINT = "@(#) 1-4XFNN,1-5BIAH";

  private KEG_Parent parent = KEG_InstanceManager.getContext();
  private ResourceBundle res = KEG_Resource.localResources;

  public static final String FILTERFILE_DIR = "data";
  public static final String FILTERFILE_NAME = "filter.set";

  private static final String MODULE_NAME = "ModuleName";
  private static final String APPLICATION_EXECUTABLE = "ApplicationExecutable";

  private Vector situations = new Vector(20, 5);

  /**
   * Loads the saved filters defined in the filter file (filter.set)
   */
  public void Load() {
    String line;
    boolean isEOF = false;
    DecryptStream in = null;
    File filterFile = new File(FILTERFILE_DIR, FILTERFILE_NAME);

    if (parent.isDebug())
      KEG_Message.putLog("MSG_CSM001", filterFile.getAbsolutePath());

    try {
      in = new DecryptStream(filterFile.getAbsolutePath());
      // keep reading until lines run out
      while (!isEOF) {
        line = in.readLine();
        if (line != null) {
          line = line.trim();
          StringBuffer stringBuff = new StringBuffer(0);
          int pos = 0;
          int pos1 = 0;
          while (true) {
            pos = line.indexOf(MODULE_NAME, pos);
            // break until no match
            if (pos == -1) {
              break;
            }
            stringBuff.append(line.substring(pos1, pos) + APPLICATION_EXECUTABLE);
            pos += 10;
            pos1 = pos;

            if (parent.isDebug())
              KEG_Message.putLog("MSG_CSM007", MODULE_NAME, APPLICATION_EXECUTABLE);
          }

          stringBuff.append(line.substring(pos1));
          KEGC_Situation situation = new KEGC_Situation(stringBuff.toString());
          situations.addElement(situation);
        } // if
        else {
          isEOF = true;
        }
      }
    }
    catch (EOFException eofe1) {}
    catch (Exception e)        {
      parent.putStackTrace(e);
      reset();
    }

    // close file before ending
    try {
      if (in != null) {
        in.close();
      }
    }
    catch (Exception e) {
      KEG_Message.put("MSG_CSM003", filterFile.getAbsolutePath(), e.toString());
      parent.putStackTrace(e);
    }
  }

  /**
   * saved the current filters in the filter file
   */
  public synchronized void Save() {

    EncryptStream out = null;
    File filterFile = new File(FILTERFILE_DIR, FILTERFILE_NAME);
    int i;
    boolean writeOk = false;

    if (parent.isDebug())
      KEG_Message.putLog("MSG_CSM002", filterFile.getAbsolutePath());

    try {
      if (filterFile.exists()) {
        if (!filterFile.delete()) {
          throw new IOException("Unable to delete filter file " + filterFile.getAbsolutePath());
        }
      }

      out = new EncryptStream(filterFile.getAbsolutePath());
      writeOk = true;
      for (i = 0; i < situations.size(); i++) {
        out.writeLine( ( (KEGC_Situation) situations.elementAt(i)).toString());
      }

    }
    catch (Exception e) {
      KEG_Message.put("MSG_CSM005", e.toString());
      parent.putStackTrace(e);
    }

    try {
      if (writeOk) {
        out.close();
      }
    }
    catch (IOException e) {
      KEG_Message.put("MSG_CSM003", filterFile.getAbsolutePath(), e.toString());
      parent.putStackTrace(e);
    }
  }

  /**
   * adds a situation to the situations vector
   * @param inst a filter instance
   */
  public void addSituation(KEGC_Situation inst) {
    if (parent.isDebug())
      KEG_Message.putLog("MSG_CSM004", inst.toString());
    situations.addElement(inst);

  }

  /**
   * parse a write textified situation into the correct components and places them
   * in the situations vector
   * @param text a wrote out situation located in the filter file
   */
  public void addSituation(String text) {

    if (parent.isDebug())
      KEG_Message.putLog("MSG_CSM004", text);

    StringBuffer stringBuff = new StringBuffer(0);
    int pos = 0;
    int pos1 = 0;
    String text_cpy = text;

    while (true) {
      pos = text_cpy.indexOf(MODULE_NAME, pos);
      // break until no match
      if (pos == -1) {
        break;
      }

      stringBuff.append(text_cpy.substring(pos1, pos) + APPLICATION_EXECUTABLE);
      pos += 10;
      pos1 = pos;

      if (parent.isDebug())
        KEG_Message.putLog("MSG_CSM007", MODULE_NAME, APPLICATION_EXECUTABLE);
    }

    stringBuff.append(text_cpy.substring(pos1));
    text_cpy = stringBuff.toString();

    //replace "AND" with \t inorder to prevent KEGC_Situation from parsing wrong
    boolean replaced = true;
    int pos3;
    while (replaced) {

      pos3 = text_cpy.indexOf(" AND ");
      if (pos3 == -1) {
        replaced = false;

        KEGC_Situation situation = new KEGC_Situation(text_cpy);
        situations.addElement(situation);
        return;
      }
      else {
        text_cpy = text_cpy.substring(0, pos3) + " \t " +
            text_cpy.substring(pos3 + 5, text_cpy.length());
      }
    }

  }

  /**
 * return the situation indexed at 'index'
 * @return a situation
 */
public KEGC_Situation getSituation(int index) {
    return (KEGC_Situation) situations.elementAt(index);
  }

  /**
 * removes the situation indexed at 'index'
 */
public void removeSituation(int index) {
    situations.removeElementAt(index);
  }

  /**
 * reset the situations vector and remove all the situations currently in the vector
 */
public void reset() {
    KEG_Message.put("MSG_CSM006");
    situations = new Vector(20, 5);
  }

  /**
 * return size of situations vector
 */
public int size() {
    return situations.size();
  }

}
