/*
 * Holds one connection pack's configuration as a Properties table. It is built either by loading a
 * pack file or by copying keys from a shared settings object under an id prefix. The file
 * constructor aborts unless the title, global_class, agent_class and disable keys are all present.
 * The settings constructor instead creates the global class by reflection. Both then fill the
 * per-record-type flag array from the get_* keys through setRecords and create a KEGP_Parameters
 * over this object; the record setters keep the stored Yes/No value and that array in step, while
 * disable, init-fail, remove and null global or settings clear the isOK state.
 */
package com.rallanix.art.connpack;

import com.rallanix.art.common.KEG_ETESettings;
import com.rallanix.art.common.KEG_InstanceManager;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Parent;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

//
//  -------------------------------------------------------------------------
//  Contains configuration information read from the connection pack file
//  for an individual connection pack.
//  -------------------------------------------------------------------------
//

public class KEGP_Info extends Properties implements KEG_ResourceTable {

    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/connpack/KEGP_Info.java,v 1.1.1.1 2004/09/03 16:36:43 devuser Exp $";
    public static String MAINT = "@(#) 862.006,1-3NWX5,862.007,1-5JVIZ,1-5JVJ7,KEG350";

    //  Connection Pack info general fields

    KEG_Parent parent;
    private ResourceBundle res;
    /**
     * English bundle used for every abort exception message, so the thrown text is English
     * whatever the local bundle is.
     */
    private ResourceBundle resEN;

    public static String TITLE_KEY = "title";
    public static String GLOBAL_CLASS_KEY = "global_class";
    public static String AGENT_CLASS_KEY = "agent_class";
    public static String SETTINGS_CLASS_KEY = "settings_class";

    //  ETR records wanted

    public static String DETAIL_KEY = "get_detail";
    /**
     * Each get_* key is read as Yes/No; a missing key counts as No.
     */
    public static String ALERT_KEY = "get_alert";
    public static String SUMMARY_KEY = "get_summary";
    public static String EBA_KEY = "get_eba";
    public static String ROMA_KEY = "get_roma";
    public static String GENERIC_KEY = "get_generic";

    /**
     * Required by the file constructor; getDisablePack reads it with no default value.
     */
    public static String DISABLE_KEY = "disable";
    /**
     * Values written by the record and disable setters; reads compare with equalsIgnoreCase.
     */
    private static final String YES = "Yes";
    private static final String NO = "No";

    /**
     * Set only by the file constructor; the settings constructor leaves it null, and
     * getInfoFileName and store both use it.
     */
    private File cpFile;

    private String packageAgentClassName;
    private String packageGlobalClassName;
    private String packageSettingsClassName;
    private String packageTitle;
    /**
     * Starts at the control default, is replaced by setQueueSize and grows through queueExceeded.
     */
    private int packageQueueSize = KEGP_Control.DEFAULT_QUEUE_SIZE;

    private KEGP_Global cpGlobal = null;

    private String packagePort;

    /**
     * Becomes true once a non-null global is set and is never reset to false;
     * setDisablePack(false) restores infoOK only while it is true.
     */
    private boolean hasGlobal = false;
    private boolean hasSettings = false;

    private boolean getDisable = false;
    private boolean initFail = false;
    private boolean removePack = false;
    private boolean getOptParms = false;

    /**
     * Starts true and is cleared by disabling, init failure, removal, or a null global or
     * settings.
     */
    private boolean infoOK = true;

    private KEGP_Settings cpSettings;
    private KEGP_Parameters parameters;

    private static int errorCt = 0;
    /**
     * Static, so one count is shared by every pack instance.
     */
    private static int queueExceededCt = 0;

    /**
     * Indexed by the KEGP_Interface record type constants, which must therefore be below 9; filled
     * by setRecords and kept in step by the individual record setters.
     */
    private boolean[] records = new boolean[9];

    //  -------------------------------------------------------------------------
    //  KEGP_Info Constructor
    //  -------------------------------------------------------------------------

    public KEGP_Info(File cpFile)
            throws KEGP_ConnectionPackAbortException {

        // The instance context supplies the debug switch and text and stack-trace output for the
        // rest of construction.
        parent = KEG_InstanceManager.getContext();
        res = KEG_Resource.localResources;
        resEN = KEG_Resource.englishResources;
        this.cpFile = cpFile;

        try {
            if (parent.isDebug()) KEG_Message.putLog("MSG_SPI000",
                    cpFile.toString());
            // The stream is closed in the finally block, so it is released even when load throws.
            FileInputStream cpIn = new FileInputStream(cpFile);
            try {
                load(cpIn);
            } finally {
                cpIn.close();
            }

            // Keys not listed in the chain below are accepted and ignored.
            Enumeration propNames = this.propertyNames();

            //  Required keywords

            int reqNdx = -1;
            // Pre-incrementing from -1 numbers the keys in order: title 0, global 1, agent 2,
            // disable 3; the next increment gives 4, the array length.
            int titleNdx = ++reqNdx;
            int globalNdx = ++reqNdx;
            int agentNdx = ++reqNdx;
            int disableNdx = ++reqNdx;

            boolean[] reqTopLevelAttribs = new boolean[++reqNdx];
            for (int i = 0; i < reqTopLevelAttribs.length; i++)
                reqTopLevelAttribs[i] = false;

            //  ETR record keywords

            int recNdx = -1;
            // Same scheme for the record keys: settings 0 up to generic 6, giving length 7.
            int settingsNdx = ++recNdx;
            int detailNdx = ++recNdx;
            int alertNdx = ++recNdx;
            int summaryNdx = ++recNdx;
            int ebaNdx = ++recNdx;
            int romaNdx = ++recNdx;
            int genericNdx = ++recNdx;

            boolean[] reqRecordTypeAttribs = new boolean[++recNdx];
            for (int i = 0; i < reqRecordTypeAttribs.length; i++)
                reqRecordTypeAttribs[i] = false;

            //  All keys must be validated against request list.

            while (propNames.hasMoreElements()) {
                String prop = (String) propNames.nextElement();
                if (parent.isDebug()) KEG_Message.putLog("MSG_SPI001", prop);
                // Matching is exact and case-sensitive here, unlike setKeyByName, which uses
                // equalsIgnoreCase.
                if (prop.equals(TITLE_KEY))
                    reqTopLevelAttribs[titleNdx] = true;
                else if (prop.equals(GLOBAL_CLASS_KEY))
                    reqTopLevelAttribs[globalNdx] = true;
                else if (prop.equals(AGENT_CLASS_KEY))
                    reqTopLevelAttribs[agentNdx] = true;
                else if (prop.equals(DISABLE_KEY))
                    reqTopLevelAttribs[disableNdx] = true;
                else if (prop.equals(SETTINGS_CLASS_KEY))
                    reqRecordTypeAttribs[settingsNdx] = true;
                else if (prop.equals(DETAIL_KEY))
                    reqRecordTypeAttribs[detailNdx] = true;
                else if (prop.equals(ALERT_KEY))
                    reqRecordTypeAttribs[alertNdx] = true;
                else if (prop.equals(SUMMARY_KEY))
                    reqRecordTypeAttribs[summaryNdx] = true;
                else if (prop.equals(EBA_KEY))
                    reqRecordTypeAttribs[ebaNdx] = true;
                else if (prop.equals(ROMA_KEY))
                    reqRecordTypeAttribs[romaNdx] = true;
                else if (prop.equals(GENERIC_KEY))
                    reqRecordTypeAttribs[genericNdx] = true;
            }

            // Any absent required key aborts with the same message; for example, a file with no
            // disable line leaves slot 3 false.
            for (int i = 0; i < reqTopLevelAttribs.length; i++) {
                if (!reqTopLevelAttribs[i]) {
                    KEG_Message.put("MSG_SPI006");
                    throw new KEGP_ConnectionPackAbortException
                            (resEN.getString("MSG_SPI006"));
                }
            }
        } catch (IOException ouch) {
            // A read failure is logged with its class and message and turned into the same abort
            // exception as a missing key.
            KEG_Message.put("MSG_SPI002", ouch.getClass().getName(),
                    ouch.getMessage());
            putStackTrace(ouch);
            KEG_Message.put("MSG_SPI006");
            throw new KEGP_ConnectionPackAbortException(resEN.getString("MSG_SPI006"));
        }

        try {
            // Runs only after loading and the key checks, so the flags come from the file, and the
            // parameters object is built over the complete table.
            setRecords(); // Now that info is available
            parameters = new KEGP_Parameters(this);
        } catch (NullPointerException ouch) {
            // Handled exactly like the general catch below: log, stack trace, then abort.
            KEG_Message.put("MSG_SPI002", ouch.getClass().getName(),
                    ouch.getMessage());
            putStackTrace(ouch);
            KEG_Message.put("MSG_SPI006");
            throw new KEGP_ConnectionPackAbortException(resEN.getString("MSG_SPI006"));
        } catch (Exception e) {
            KEG_Message.put("MSG_SPI002", e.getClass().getName(),
                    e.getMessage());
            putStackTrace(e);
            KEG_Message.put("MSG_SPI006");
            throw new KEGP_ConnectionPackAbortException
                    (resEN.getString("MSG_SPI006"));
        }
        return;
    } // end of KEGP_Info

    //  Constructor from config object

    public KEGP_Info(String id, KEG_ETESettings config)
            throws KEGP_ConnectionPackAbortException {

        parent = KEG_InstanceManager.getContext();
        res = KEG_Resource.localResources;
        resEN = KEG_Resource.englishResources;
        cpFile = null;

        if (parent.isDebug()) KEG_Message.putLog("MSG_SPI004",id);

        //  Set properties from config for the given pack

        String propList = config.getProperty(id + "kegp_parms", "");
        // kegp_parms holds a '^'-separated key list. With id "P1" and P1kegp_parms=title^disable,
        // the values of P1title and P1disable are stored as title and disable; a missing value is
        // stored as an empty string.
        StringTokenizer tk = new StringTokenizer(propList,"^");
        while (tk.hasMoreTokens()) {
            String key = tk.nextToken();
            String value = config.getProperty(id + key, "");
            if (parent.isDebug()) KEG_Message.putLog("MSG_SPI005", key, value);
            put(key,value);
        }

        //  Instantiate the global class

        String globalClassName = config.getProperty(id + GLOBAL_CLASS_KEY);

        Class gc;

        try {
            gc = Class.forName(globalClassName);
        } catch (ClassNotFoundException ouch1) {
            parent.putText("Unable to find Connection Pack global class " +
                    globalClassName + " for  " + id);
            throw new KEGP_ConnectionPackAbortException(ouch1.toString());
        }

        Constructor cstr;
        // A null argument array is accepted by Constructor.newInstance for a no-argument
        // constructor.
        Object[] emptyArgs = null;

        try {
            // A null parameter-type array selects the public no-argument constructor.
            cstr = gc.getConstructor((Class[]) null);
        } catch (Exception ouch) {
            parent.putText("Could not find constructor for" + globalClassName +
                    " " + ouch.toString());
            parent.putText("Connection Pack installation failed for " + id);
            throw new KEGP_ConnectionPackAbortException(ouch.toString());
        }

        KEGP_Global global;

        try {
            global = (KEGP_Global) cstr.newInstance(emptyArgs);
        } catch (InvocationTargetException ouch) {
            // The exception thrown inside the global's constructor is unwrapped so its own text
            // and stack trace are reported.
            Throwable ouchie = ouch.getTargetException();
            parent.putText(ouchie.toString() + ":" + ouchie.getMessage());
            parent.putStackTrace(ouchie);
            ouchie.printStackTrace();
            parent.putText("Error instantiating Connection Pack Global class " +
                    globalClassName + " for " + id);
            throw new KEGP_ConnectionPackAbortException(ouch.toString());
        } catch (Exception ouch) {
            parent.putText("Exception occurred in connection pack:" + ouch.toString());
            parent.putStackTrace(ouch);
            throw new KEGP_ConnectionPackAbortException(ouch.toString());
        }

        // Marks hasGlobal; the disable property is not consulted here.
        setGlobal(global);

        //  Set records wanted

        setRecords();

        // Built after setRecords, so the parameters object sees the copied keys and the flag
        // array.
        parameters = new KEGP_Parameters(this);
    }

    public boolean checkRecordType(int rtype) {
        // An index of 9 or more, or a negative one, throws ArrayIndexOutOfBoundsException.
        return records[rtype];
    }

    public String getAgentClassName() {
        return getProperty(AGENT_CLASS_KEY);
    }

    public boolean getAlertRecords() {
        // Only a value equal to Yes, ignoring case, gives true: "yes" is true, while "Y" or a
        // missing key is false.
        return getProperty(ALERT_KEY,NO).equalsIgnoreCase(YES);
    }

    public boolean getDetailRecords() {
        return getProperty(DETAIL_KEY,NO).equalsIgnoreCase(YES);
    }

    public boolean getDisablePack() {
        // No default, unlike the record getters, so it relies on the key existing.
        return getProperty(DISABLE_KEY).equalsIgnoreCase(YES);
    }

    public boolean getEBARecords() {
        return getProperty(EBA_KEY,NO).equalsIgnoreCase(YES);
    }

    public File getFile() {
        return cpFile;
    }

    public boolean getGenericRecords() {
        return getProperty(GENERIC_KEY,NO).equalsIgnoreCase(YES);
    }

    public KEGP_Global getGlobal() {
        return cpGlobal;
    }

    public String getGlobalClassName() {
        return getProperty(GLOBAL_CLASS_KEY);
    }

    public String getInfoFileName() {
        return cpFile.toString();
    }

    public boolean getInitFail() {
        return initFail;
    }

    public KEGP_Parameters getParameters() {
        return parameters;
    }

    /**
     * Same field as getParameters.
     */
    public KEGP_Parameters getParms() {
        return parameters;
    }

    public int getQueueSize() {
        return packageQueueSize;
    }

    public boolean getRecordInterest(short etrClass) {
        // The short widens to an int index into the same array as checkRecordType.
        return records[etrClass];
    }

    public boolean getRemovePack() {
        return removePack;
    }

    public boolean getRomaRecords() {
        return getProperty(ROMA_KEY,NO).equalsIgnoreCase(YES);
    }

    public String getSettingsClassName() {
        return getProperty(SETTINGS_CLASS_KEY);
    }

    public boolean getSummaryRecords() {
        return getProperty(SUMMARY_KEY,NO).equalsIgnoreCase(YES);
    }

    public String getTitle() {
        return getProperty(TITLE_KEY);
    }

    public boolean hasGlobal() {
        return hasGlobal;
    }

    public boolean isOK() {
        return infoOK;
    }

    private void putStackTrace(Exception e) {
        KEG_InstanceManager.getContext().putStackTrace(e);
    }

    private void putText(String text) {
        KEG_InstanceManager.getContext().putText(text);
    }

    public synchronized void queueExceeded() {
        queueExceededCt++;
        // Because the count is shared, once five exceed calls have happened across all packs,
        // every later call adds 1024 to this pack's size; a default of D becomes D+1024 on the
        // fifth call and D+2048 on the sixth.
        if (queueExceededCt >= 5) packageQueueSize = packageQueueSize + 1024;
    }

    public void setAgentClassName(String value) {
        put(AGENT_CLASS_KEY,value);
    }

    public void setAlertRecords(boolean value) {
        put(ALERT_KEY, value ? YES : NO);
        // The property and the array slot are updated together so that getAlertRecords and
        // checkRecordType agree.
        records[KEGP_Interface.$TYPE_ALERT] = value;
    }

    public void setDetailRecords(boolean value) {
        put(DETAIL_KEY, value ? YES : NO);
        records[KEGP_Interface.$TYPE_DETAIL] = value;
    }

    public void setDisablePack(boolean value) {
        put(DISABLE_KEY, value ? YES : NO);
        getDisable = value;
        // Re-enabling sets infoOK to true whenever a global exists, even if init failure or a null
        // settings object had cleared it.
        if (getDisable) infoOK = false;
        else if (hasGlobal) infoOK = true;
    }

    public void setEBARecords(boolean value) {
        put(EBA_KEY, value ? YES : NO);
        // EBA interest covers two record slots.
        records[KEGP_Interface.$TYPE_EBA_VOB] = value;
        records[KEGP_Interface.$TYPE_EBA_VDT] = value;
    }

    public void setGenericRecords(boolean value) {
        put(GENERIC_KEY, value ? YES : NO);
        records[KEGP_Interface.$TYPE_GENERIC] = value;
    }

    public void setGlobal(KEGP_Global global) {
        cpGlobal = global;
        // A null global clears infoOK but leaves hasGlobal as it was.
        if (cpGlobal != null) hasGlobal = true;
        else infoOK = false;
    }

    public void setGlobalClassName(String value) {
        put(GLOBAL_CLASS_KEY, value);
    }

    public void setInitFail(boolean value) {
        // Passing false clears only the flag; infoOK and the disabled state stay as they were.
        initFail = value;
        if (initFail) {
            infoOK = false;
            getDisable = true;
        }
    }

    public void setKeyByName(String key, String value)
            throws IllegalArgumentException {
        String setPrivate = " parameter is not settable.";
        String setParm = " parameter should be set with its explicit set method.";
        // Reserved keys are rejected whatever their case, so "Title" fails while "queue" is stored
        // as given. Class keys can never be set this way; record and disable keys must go through
        // their own setters so the flag array stays in step.
        if (key.equalsIgnoreCase(TITLE_KEY))
            throw new IllegalArgumentException(TITLE_KEY + setPrivate);
        else if (key.equalsIgnoreCase(GLOBAL_CLASS_KEY))
            throw new IllegalArgumentException(GLOBAL_CLASS_KEY + setPrivate);
        else if (key.equalsIgnoreCase(AGENT_CLASS_KEY))
            throw new IllegalArgumentException(AGENT_CLASS_KEY + setPrivate);
        else if (key.equalsIgnoreCase(SETTINGS_CLASS_KEY))
            throw new IllegalArgumentException(SETTINGS_CLASS_KEY + setPrivate);
        else if (key.equalsIgnoreCase(DETAIL_KEY))
            throw new IllegalArgumentException(DETAIL_KEY + setParm);
        else if (key.equalsIgnoreCase(ALERT_KEY))
            throw new IllegalArgumentException(ALERT_KEY + setParm);
        else if (key.equalsIgnoreCase(ROMA_KEY))
            throw new IllegalArgumentException(ROMA_KEY + setParm);
        else if (key.equalsIgnoreCase(SUMMARY_KEY))
            throw new IllegalArgumentException(SUMMARY_KEY + setParm);
        else if (key.equalsIgnoreCase(EBA_KEY))
            throw new IllegalArgumentException(EBA_KEY + setParm);
        else if (key.equalsIgnoreCase(GENERIC_KEY))
            throw new IllegalArgumentException(GENERIC_KEY + setParm);
        else if (key.equalsIgnoreCase(DISABLE_KEY))
            throw new IllegalArgumentException(DISABLE_KEY + setParm);
        put(key,value);
    }

    public void setParameters(KEGP_Parameters parms) {
        parameters = parms;
    }

    public void setParms(KEGP_Parameters parms) {
        parameters = parms;
    }

    public void setQueueSize(String value) {
        // A non-numeric value throws NumberFormatException and leaves the size unchanged.
        packageQueueSize = Integer.parseInt(value);
    }

    //  Record type slots: 1 detail, 2-3 summary, 4 alert, 5-6 EBA, 7 ROMA, 8 generic

    public void setRecords() {
        // Rebuilds the array from the stored properties, so summary and EBA each fill two slots;
        // calling it again picks up get_* values written with put.
        records[KEGP_Interface.$TYPE_DETAIL] = getDetailRecords();
        records[KEGP_Interface.$TYPE_SUMMARY_APP] = getSummaryRecords();
        records[KEGP_Interface.$TYPE_SUMMARY_TRA] = getSummaryRecords();
        records[KEGP_Interface.$TYPE_ALERT] = getAlertRecords();
        records[KEGP_Interface.$TYPE_EBA_VOB] = getEBARecords();
        records[KEGP_Interface.$TYPE_EBA_VDT] = getEBARecords();
        records[KEGP_Interface.$TYPE_ROMA] = getRomaRecords();
        records[KEGP_Interface.$TYPE_GENERIC] = getGenericRecords();
    }

    public void setRemovePack(boolean value) {
        // Passing false clears only the flag, as with setInitFail.
        removePack = value;
        if (removePack) {
            infoOK = false;
            getDisable = true;
        }
    }

    public void setRomaRecords(boolean value) {
        put(ROMA_KEY, value ? YES : NO);
        records[KEGP_Interface.$TYPE_ROMA] = value;
    }

    public void setSettings(KEGP_Settings settings) {
        cpSettings = settings;
        // A null settings object clears infoOK; hasSettings is only ever set to true.
        if (cpSettings != null) hasSettings = true;
        else infoOK = false;
    }

    public void setSettingsClassName(String value) {
        put(SETTINGS_CLASS_KEY,value);
    }

    public void setSummaryRecords(boolean value) {
        put(SUMMARY_KEY, value ? YES : NO);
        // Both summary slots follow the single get_summary property.
        records[KEGP_Interface.$TYPE_SUMMARY_APP] = value;
        records[KEGP_Interface.$TYPE_SUMMARY_TRA] = value;
    }

    public void setTitle(String value) {
        put(TITLE_KEY,value);
    }

    public void store() {
        try {
            FileOutputStream cpOut = new FileOutputStream(cpFile);
            // Writes every key, with a header line built from the title, back to the file the pack
            // was loaded from.
            save(cpOut, "Properties of " +
            getTitle());
            cpOut.close();
        } catch (IOException ouch) {
            // A write failure is logged and swallowed, so callers get no indication that the file
            // was not stored.
            KEG_Message.put("MSG_SPI003");
            KEG_Message.put("MSG_SPI002", ouch.getClass().getName(),
                    ouch.getMessage());
            putStackTrace(ouch);
        }
    }
}
