package com.rallanix.art.connpack;

import com.rallanix.art.common.KEG_ETESettings;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Parent;
import com.rallanix.art.common.KEG_ResourceTable;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/** Title:        Connection Pack
 *  Description:  Class to provide logic to find any connection packs available
 *                (connection pack descriptors in the connpack directory), check them for
 *                the required classes and methods, and start them.
 *
 */

public class KEGP_ConnPack implements KEG_ResourceTable
{
  public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/connpack/KEGP_ConnPack.java,v 1.1.1.1 2004/09/03 16:36:42 builder Exp $";
  public static String MAINT = "@(#) 862.006,1-5JVJ7,KEG350";

  private Vector connPackInfo = new Vector (0);
  private KEG_Parent parent;
  private boolean managerClient = false;
  private boolean managerServer = false;
  private KEG_ETESettings settings;
   // global data
  private int connPackCt = 0;
  private static final String CP_DESC_DIR = "connpack";
  private static final String CP_DESC_SUFFIX = ".CP";
  private static final String CP_DESC_TITLE = KEGP_Info.TITLE_KEY;
  private static final String CP_DESC_GLOBAL_CLASS = KEGP_Info.GLOBAL_CLASS_KEY;
  private static final String CP_DESC_AGENT_CLASS = KEGP_Info.AGENT_CLASS_KEY;
  private static final String CP_DESC_SETTINGS_CLASS = KEGP_Info.SETTINGS_CLASS_KEY;
  private static final String CP_DESC_GET_DETAIL = KEGP_Info.DETAIL_KEY;
  private static final String CP_DESC_GET_ALERT = KEGP_Info.ALERT_KEY;
  private static final String CP_DESC_GET_SUMMARY = KEGP_Info.SUMMARY_KEY;
  private static final String CP_DESC_GET_EBA = KEGP_Info.EBA_KEY;
  private static final String CP_DESC_GET_ROMA = KEGP_Info.ROMA_KEY;
  private static final String CP_DESC_GET_GENERIC = KEGP_Info.GENERIC_KEY;
  private static final String CP_DESC_DISABLE_PACK = KEGP_Info.DISABLE_KEY;
   // generic
  private static final String CP_DESC_PARM1 = "parm1";
  private static final String CP_DESC_PARM2 = "parm2";
  private static final String CP_DESC_PARM3 = "parm3";
  private static final String CP_DESC_PARM4 = "parm4";
  private static final String CP_DESC_QUEUE_SIZE = "queue_size";
  private static final String CP_DESC_MAX_ERROR_CT = "max_error_ct";

  private static KEGP_ConnPack instance;

 /**
  * Constructor; finds, validates and starts the connection packs
  */

  public KEGP_ConnPack (KEG_Parent parent, KEG_ETESettings settings) {
    // remember this instance so that connection packs can obtain it
    //  through getInstance()
    instance = this;
    this.parent = parent;
    this.settings = settings;
    // buildConnectionPacks fills and returns this same Vector, so the field refers to the same
    // object afterwards. Since instance is already set, a pack calling getInstance() from its
    // startup sees this list, including records not yet validated.
    this.connPackInfo = buildConnectionPacks();
  } // constructor


 /**
  * Scan the connpack directory for connpack descriptors and build the vector
  * connPackInfo of information for each connpack descriptor
  *
  * @return  Number of descriptors found
  */

  public int buildConnPackInfo ()
  {
    // This local count is only the return value; the field connPackCt is maintained in
    // buildConnectionPacks.
    int connPackCt = 0;
    File connPackDir = new File (CP_DESC_DIR);
     // if there is no connpack directory,
     //  then there is no connpack descriptors
    if (connPackDir.exists()) {
     // else seek and parse connpack descriptors
      String fName = null;
      String[] files = connPackDir.list();
      for (int i = 0, iLimit = files.length; i < iLimit; ++i) {
        fName = files[i];
        File fSource = new File (CP_DESC_DIR, fName);
         // did we find something we are to process?
        if (fSource.isFile()) {
          // Matching uses the upper-cased name, so "x.cp" and "X.CP" are both descriptors;
          // directories are skipped even if so named.
          String fNameUC = fName.toUpperCase();
          if (fNameUC.endsWith(CP_DESC_SUFFIX)) {
             // if here, then yes: a connpack descriptor
            KEGP_Info connPackRec = null;
            // A descriptor that fails to parse is logged and is neither added nor counted.
            try { connPackRec = new KEGP_Info(fSource);
             }
             catch (Exception e) {
              KEG_Message.put("MSG_PCP034", e.toString(), fSource.toString());
              // if have an error, goto next descriptor if any
              continue;
             } // catch
            // Records are appended to the existing connPackInfo, so each call adds every
            // descriptor found again.
            connPackInfo.addElement(connPackRec);
            ++connPackCt;
          } // connpack send descriptor
        } // isFile()
      } // for each file in the connpack directory
    } // connpack exists
    return connPackCt;
  } // buildConnPackInfo


  /**
   * Build the connection pack information for each possible connection pack
   *
   * Will modify the passed in settings reference by setting value for key conn_pack
   * prior to return to this settings which is : (1) the list of
   * connection packs that successfully load and are to be used for the agent or
   * manager, or (2) by default, the special definition !NONE! (in which case, no
   * connection packs wwere loaded).
   *
   * @return  Vector  list of connection pack record descriptors
   */

  private Vector buildConnectionPacks ()
  {
    KEGP_Info connPackRec = null;
     // Read the settings for any connection packs to be loaded

    if (buildConnPackInfo() == 0) {
     // if no connection packs found, all done: update settings
      settings.put ("conn_pack", "!NONE!");
      return (connPackInfo);
    }
     // else had connpacks; now the detailed validation step
    else {
      KEGP_Global connPack;
      Constructor packConst;
      Class packClass;
      for (int i = 0; i < connPackInfo.size(); ++i) {
        // The field counts every descriptor handed to validation, whatever its outcome, and the
        // cleanup loop below subtracts each removed or initFail record. Example: three
        // descriptors, one flagged removePack and one initFail, give 3 - 1 - 1 = 1 started pack.
        ++connPackCt;
        connPackRec = (KEGP_Info) connPackInfo.elementAt(i);

         // check for title (required for settings useage)
        String cpTitle = connPackRec.getTitle();
        if (cpTitle != null) {
           // confirm the friendly name (title) to know this is a connection pack,
           // then confirm the settings class used with the connection pack
           //   (if specified; otherwise default is KEGP_DefaultSettings)
          String packSet = connPackRec.getSettingsClassName();
          // A missing or blank settings class name falls back to KEGP_DefaultSettings; the record
          // is then updated with the name actually checked.
          if ((packSet == null) || packSet.trim().equals(""))
          {
            packSet = new String ("com.rallanix.art.connpack.KEGP_DefaultSettings");
          }
          // Only loadability is checked. A missing class marks the record initFail, so it stays in
          // the list but is not started.
          try { Class.forName (packSet); }
 	  catch (ClassNotFoundException cnfex) {
 	    KEG_Message.put ("MSG_PCP003", packSet, cnfex.toString());
              // goto next connpack entry, if any
  	    KEG_Message.put ("MSG_PCP004", cpTitle);
    	    // mark this conn pack so that it will not be started.
            connPackRec.setInitFail (true);
            continue;
 	  } // catch
  	   // if got here, override defined settings, if any
           // This revised settings class name validated here & used for creating instance
          connPackRec.setSettingsClassName (packSet);

           // check for global class
          String packGlb = connPackRec.getGlobalClassName();
          if (packGlb == null) {
            KEG_Message.put ("MSG_PCP005", connPackRec.getFile().toString());
              // goto next connpack entry, if any
              // mark this conn pack so that it will not be started.
            KEG_Message.put ("MSG_PCP004", cpTitle);
            connPackRec.setInitFail (true);
            continue;
           }

           // check for agent class
          String packAgent = connPackRec.getAgentClassName();
          if (packAgent == null) {
            KEG_Message.put ("MSG_PCP006", connPackRec.getFile().toString());
              // goto next connpack entry, if any
              // mark this conn pack so that it will not be started.
            KEG_Message.put ("MSG_PCP004", cpTitle);
            connPackRec.setInitFail (true);
            continue;
          }

          try { packClass = Class.forName (packGlb); }
		    catch (ClassNotFoundException cnfex) {
		      KEG_Message.put ("MSG_PCP007", packGlb, cnfex.toString());
              // goto next connpack entry, if any
              // mark this conn pack so that it will not be started.
         	  KEG_Message.put ("MSG_PCP004", cpTitle);
         	  connPackRec.setInitFail (true);
         	  continue;
		    } // catch

           // check method someConnPack.startup({Parameters})
          Class[] classList = new Class[] { KEGP_Parameters.class };
          try { packClass.getMethod ("startup", classList); }
          catch (Exception e) {
            KEG_Message.put ("MSG_PCP008", packGlb, e.toString());
             // goto next connpack entry, if any
             // mark this conn pack so that it will not be started.
            KEG_Message.put ("MSG_PCP004", cpTitle);
            connPackRec.setInitFail (true);
            continue;
          } // catch

           // check method someConnPack.restart({Parameters})
          try { packClass.getMethod ("restart", classList); }
          catch (Exception e) {
            KEG_Message.put ("MSG_PCP009", packGlb, e.toString());
              // goto next connpack entry, if any
             // mark this conn pack so that it will not be started.
            KEG_Message.put ("MSG_PCP004", cpTitle);
            connPackRec.setInitFail (true);
            continue;
          } // catch

           // check method someConnPack.teardown()
          classList = null;
          try { packClass.getMethod ("teardown", classList); }
          catch (Exception e) {
            KEG_Message.put ("MSG_PCP010", packGlb, e.toString());
              // goto next connpack entry, if any
             // mark this conn pack so that it will not be started.
            KEG_Message.put ("MSG_PCP004", cpTitle);
            connPackRec.setInitFail (true);
            continue;
          } // catch

           // check constructor for someConnPack() class existence
          try { packConst = packClass.getConstructor (classList); }
          catch (Exception e) {
            KEG_Message.put ("MSG_PCP011", packGlb, e.toString());
              // goto next connpack entry, if any
             // mark this conn pack so that it will not be started.
            KEG_Message.put ("MSG_PCP004", cpTitle);
            connPackRec.setInitFail (true);
            continue;
          } // catch

          // call constructor for someConnPack() class
          try { connPack = (KEGP_Global) packConst.newInstance (classList); }

          catch (InvocationTargetException itex)
          {
            // The constructor itself threw, so the record is flagged for removal. Any other
            // failure below, such as an inaccessible or abstract class or one not castable to
            // KEGP_Global, only marks it initFail and keeps it in the list.
            Throwable thItarg = itex.getTargetException();
            KEG_Message.put ("MSG_PCP012", packGlb);
            parent.putStackTrace (thItarg);
            KEG_Message.put ("MSG_PCP013", cpTitle);
             // flag this connpack as failed, which will cause it
             // to be removed from the list.
            connPackRec.setRemovePack (true);
            continue;
          }
          catch (Exception e)
          {
            KEG_Message.put ("MSG_PCP014", packGlb, e.toString());
            parent.putStackTrace (e);
            KEG_Message.put ("MSG_PCP013", cpTitle);
            connPackRec.setInitFail (true);
            continue;
            }

           // check that agent class exists
          packAgent = new String (connPackRec.getAgentClassName());
          try { packClass = Class.forName (packAgent); }
          catch (ClassNotFoundException cnfex) {
            KEG_Message.put ("MSG_PCP015", packAgent, cnfex.toString());
              // goto next connpack entry, if any
              // mark this conn pack so that it will not be started.
            KEG_Message.put ("MSG_PCP004", cpTitle);
            connPackRec.setInitFail (true);
            continue;
          } // catch

           // check constructor someAgent({Global})
          classList = new Class[] { KEGP_Global.class };
          try { packConst = packClass.getConstructor (classList); }
          catch (Exception e) {
            KEG_Message.put ("MSG_PCP016", packAgent, e.toString());
            KEG_Message.put ("MSG_PCP004", cpTitle);
              // mark this conn pack so that it will not be started.
            connPackRec.setInitFail (true);
            continue;
          } // catch

           // check method connect()
          try { packClass.getMethod ("connect", null); }
          catch (Exception e) {
            KEG_Message.put ("MSG_PCP017", packAgent, e.toString());
              // goto next connpack entry, if any
             // mark this conn pack so that it will not be started.
            KEG_Message.put ("MSG_PCP004", cpTitle);
            connPackRec.setInitFail (true);
            continue;
          } // catch

           // check method send({Short}, {String})
          classList = new Class[] {
            Short.class,
            String.class };
          try { packClass.getMethod ("send", classList); }
          catch (Exception e) {
            KEG_Message.put ("MSG_PCP018", packAgent, e.toString());
            KEG_Message.put ("MSG_PCP004", cpTitle);
              // mark this conn pack so that it will not be started.
            connPackRec.setInitFail (true);
            continue;
          } // catch

           // check method disconnect()
          try { packClass.getMethod ("disconnect", null); }
          catch (Exception e) {
            KEG_Message.put ("MSG_PCP019", packAgent, e.toString());
            KEG_Message.put ("MSG_PCP004", cpTitle);
              // mark this conn pack so that it will not be started.
            connPackRec.setInitFail (true);
            continue;
          } // catch

           // store this global connection pack instance into the record
          connPackRec.setGlobal (connPack);

           // Send the connection pack startup its
           //   class information parameters so that
           //   it can initially obtain information it needs.
          try { connPack.startup (connPackRec.getParameters()); }

           // connPack signals it cannot continue: remove it
          catch (KEGP_ConnectionPackAbortException cpax)
          {
            // An abort removes the pack from the list, while KEGP_ConnectionPackException below
            // only marks initFail, so that record and its global stay.
            KEG_Message.put ("MSG_PCP020", packGlb);
            KEG_Message.put ("MSG_PCP021", cpax.getMessage());
            KEG_Message.put ("MSG_PCP022", cpTitle);
            KEG_Message.put ("MSG_PCP023", cpTitle);
            // flag this connpack as failed, which will cause it
            // to be removed from the list.
            connPackRec.setRemovePack (true);
            continue;
          } // startup aborted
           // connPack flags an abnormal condition: skip it
          catch (KEGP_ConnectionPackException cpx)
          {
            KEG_Message.put ("MSG_PCP020", packGlb);
            KEG_Message.put ("MSG_PCP025", cpx.getMessage());
            KEG_Message.put ("MSG_PCP022", cpTitle);
            // flag this connpack as failed,
            // marking with initFail will cause the ConnPack to be skipped
            connPackRec.setInitFail (true);
            continue;
          } // startup failed
           // any other exception also removes the connpack
          catch (Exception ex)
          {
            KEG_Message.put ("MSG_PCP020", packGlb);
            KEG_Message.put ("MSG_PCP027", ex.toString(), packGlb);
            KEG_Message.put ("MSG_PCP022", ex.getMessage());
            KEG_Message.put ("MSG_PCP023", cpTitle);
            // flag this connpack as failed, which will cause it
            // to be removed from the list.
            connPackRec.setRemovePack (true);
            parent.putStackTrace (ex);
            continue;
          } // startup failed for other reasons

          KEG_Message.put ("MSG_PCP029", cpTitle);
        } // connpack needs a friendly name, so check
        else {
          // A record without a title is kept in the list but marked initFail, so it is neither
          // started nor listed in conn_pack.
          KEG_Message.put ("MSG_PCP001", connPackRec.getFile().toString());
          KEG_Message.put ("MSG_PCP002");
          connPackRec.setInitFail (true);
        } // no title
      } // for each connpack descriptor found


    } // else had connpacks; now the detailed validation step

     // cleanup the list, removing any connection packs that did not
     //  startup.
    for (int a = 0; a < connPackInfo.size(); ) {
      if (((KEGP_Info)connPackInfo.elementAt(a)).getRemovePack())
      {
      	connPackInfo.removeElementAt (a);
        // Each failure path above sets only one of removePack or initFail, so a record is
        // subtracted at most once.
        --connPackCt;
      }
      else {
        if (((KEGP_Info)connPackInfo.elementAt(a)).getInitFail())
          --connPackCt;    // kept, but not started: not counted
        ++a;    // onward only if this one was kept
      }
    } // for cleanup list
     // build settings to identify the installed connection packages
     //  -or- the setting if none found to load
    if (connPackCt > 0) {
      String packList = new String ("");
      // keep tally of parameter keys, separated by "^"
      StringBuffer tempBuf = new StringBuffer(64);
	  for (int a = 0; a < connPackInfo.size(); ++a) {
		connPackRec = (KEGP_Info) connPackInfo.elementAt(a);
		 // if this conn pack successfully started,
		 // then include it in the current list of connection packs
		if (!connPackRec.getInitFail())
		{
		  String substValue = new String (connPackRec.getTitle());
		  tempBuf.setLength(0);    // this pack's keys only
			//setting defined
		  Enumeration e = connPackRec.propertyNames();
		  // Each property is copied to settings under title plus key with no separator, and the
		  // key names are joined with a trailing "^". Example: title "Alpha" with keys parm1 and
		  // queue_size gives settings Alphaparm1, Alphaqueue_size and Alphakegp_parms =
		  // "parm1^queue_size^".
		  while (e.hasMoreElements()){
			String key = (String) e.nextElement();  // string part of name
			settings.put (connPackRec.getTitle()+key, connPackRec.getProperty(key,""));
			tempBuf.append(key + "^");
		  } // while
		    // place all keys for parms into key title+"kegp_parms"
		  settings.put (connPackRec.getTitle()+"kegp_parms",tempBuf.toString());
		  // conn_pack lists started titles joined by "^" with no trailing separator, e.g.
		  // "Alpha^Beta". initFail records are left out, though they remain in connPackInfo.
		  if (packList.length() == 0) {
			packList = substValue;
		  }
		  else {
			packList += "^" + substValue;
		  }
		} // if this conn pack success at startup
	  } // for each known connection pack info
	  // place the list of connection packages into key conn_pack
	  // so that the agent or manager instance always knows
	  //   which connection packs are active.
	  settings.put ("conn_pack", packList);
	} // if connpacks remain
	else {
      settings.put ("conn_pack", "!NONE!");
	}

    return (connPackInfo);
  } // buildConnectionPacks


 /**
  * check if recordType is one of interest to a connectionPack's filters
  *
  * @param  recordType        type of record (see KEG_Common.KEG_T_*)
  * @return  boolean  is the current record type of interest to a record
  * filter from a ConnectionPack as expressed in its KEGP_descriptor
  */

  public boolean checkConnPackInterest (int recordType)
  {
    for (int i = 0; i < connPackInfo.size(); ++i) {
      KEGP_Info connPackRec = (KEGP_Info) connPackInfo.elementAt(i);
      // Returns on the first record that is OK and accepts the type; an empty list gives false.
      if (connPackRec.isOK() && connPackRec.checkRecordType(recordType))
      {
      	return true;
      }
    } // loop over all available Connection Pack records
    return false;
  } // checkConnPackInterest


  /**
   * Teardown method for connection packs.
   * Stores the properties of each connection pack, then tears down each
   * global connection pack instance.
   */
  public void connPackTeardown(){
    // All records are stored first, including initFail ones, before any teardown runs, so a
    // teardown that throws cannot prevent a store.
    for (int i = 0; i < this.connPackInfo.size(); ++i) {
	  KEGP_Info connPackRec = (KEGP_Info) this.connPackInfo.elementAt(i);
      connPackRec.store();
    } // store all connPackInfo records
    for (int a = 0; a < connPackInfo.size(); ++a) {
      KEGP_Info connPackRec = (KEGP_Info) connPackInfo.elementAt(a);
      if (connPackRec.hasGlobal()) // did we ever instantiate this connection pack ?
      {
        KEGP_Global connPack = connPackRec.getGlobal();
        try {
          connPack.teardown();
        }
        catch (Exception ex)
        {
          // A failing teardown is logged and the loop continues with the next pack; MSG_PCP033 is
          // still logged for it.
          KEG_Message.put ("MSG_PCP030", connPackRec.getGlobal().getClass().getName());
          KEG_Message.put ("MSG_PCP031", connPackRec.getTitle());
          KEG_Message.put ("MSG_PCP032", ex.getMessage());
          parent.putStackTrace (ex);
        } // catch error
        KEG_Message.put ("MSG_PCP033", connPackRec.getGlobal().getClass().getName());
      } // teardown connpack if owns global
    } // for each connect pack
  } // connPackTeardown


 /**
  * return count of connection packs to ConnPack class
  *
  * @return  connPackCt      Count
  */

  public int getConnPackCt ()
  {
    return connPackCt;
  }

 /*
  * return  Vector  list (of connpack information)
  */

  public Vector getConnPackInfo ()
  {
    return connPackInfo;
  } // method getConnPackInfo


  /**
   * Public access to the instance of KEGP_ConnPack on this server.
   *
   * @return  KEGP_ConnPack  instance of this class
   */

  public static KEGP_ConnPack getInstance ()
  {
    // Returns the most recently constructed instance, or null before any is constructed. It is set
    // at the start of the constructor, so it can be read while packs are still starting.
    return(instance);
  } // getInstance


 /**
  * Access to connection pack information.
  *
  * @return  connPackInfo    list (of connpack information)
  */

  public Vector lookUpConnectionPacks ()
  {
    return(connPackInfo);
  } // method lookUpConnectionPacks


 /**
  * Using the settings written by the console and reloaded,
  * setup any stashed startup data into connection packs,
  * store their properties and restart their globals.
  */
  public void updateInfoWithSettings(){
    // for every ConnectionPack *by position in connPackInfo*
    for (int i = 0; i < this.connPackInfo.size(); ++i) {
      //  obtain the data associated with keys
      //    via the list of keys and values stored
      //    in this.settings by its key with the title

      //    first: obtain the list of ConnPack parameters
      //            by looking in settings for key title+"kegp_parms"
      KEGP_Info connPackRec = (KEGP_Info) this.connPackInfo.elementAt(i);
      String keyPrefix = new String(connPackRec.getTitle());
      // The title prefixes the keys written by buildConnectionPacks, so each record reads back
      // only its own entries.
      String keys = this.settings.getProperty(keyPrefix+"kegp_parms", "");
      //    then for each of these keys, look up the key in settings
      //       to populate the matching value into the KEGP_Parameters
      StringTokenizer toks = new StringTokenizer(keys,"^"); //must match the separator used in buildConnectionPacks
      // StringTokenizer skips empty tokens, so the trailing "^" written by buildConnectionPacks
      // adds no empty key. A missing kegp_parms entry yields no keys at all.
      while ( toks.hasMoreTokens() ){
	String k = toks.nextToken();
	// A key that is listed but absent from settings is set to "" rather than left at its old
	// value.
	connPackRec.put(k,
			this.settings.getProperty(keyPrefix+k,""));
      } // while
      //  second: execute the set parameters; by executing we
      //          populate the rest of the KEGP_Info record
      connPackRec.setRecords();
      //  third: write them out so that they will be availabler next server startup
      //         even without the console running.
      connPackRec.store();
      //  fourth: send the new parms to the global
      if (!connPackRec.hasGlobal()) continue;
      try {
	connPackRec.getGlobal().restart(connPackRec.getParameters());
      } // try restart
      catch (KEGP_ConnectionPackException e) {
	// log the message, what else ?
	KEG_Message.put ("MSG_PCP035", e.toString(), connPackRec.getGlobal().getClass().getName());
      } // catch connection pack exception
      catch(KEGP_ConnectionPackAbortException e) {
	//  log the message, remove pack
        KEG_Message.put ("MSG_PCP035", e.toString(), connPackRec.getGlobal().getClass().getName());
        KEG_Message.put ("MSG_PCP036", connPackRec.getTitle());
        // flag the connection pack as gone
        connPackRec.setRemovePack(true);
      } // catch abort
    } // for for every connection pack
  } // updateInfoWithSettings

} // class KEGP_ConnPack
