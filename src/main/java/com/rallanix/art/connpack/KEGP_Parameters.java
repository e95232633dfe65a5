package com.rallanix.art.connpack;

/**
 *  Provides access to KEGP configuration parameters
 *
 */
public class KEGP_Parameters {

    public static String ID    = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/connpack/KEGP_Parameters.java,v 1.1.1.1 2004/09/03 16:36:44 cvsuser Exp $";
    public static String MAINT = "@(#) 862.006";
    private KEGP_Info cpInfo;

    /** Public constructor */
    public KEGP_Parameters() {}

    /** Protected constructor */
    protected KEGP_Parameters(KEGP_Info info) {
        cpInfo = info;
    }

    /**
     *  Check for receiving exception records
     *
     */
    public boolean getAlert() {
        return cpInfo.getRecordInterest(KEGP_Interface.$TYPE_ALERT);
    }

    /**
     *  Gets the KEGP context
     *
     */
    public KEGP_Context getContext() {
        return (KEGP_Context.getContext());
    }

    /**
     *  Check for receiving detail records
     *
     */
    public boolean getDetail() {
        return cpInfo.getRecordInterest(KEGP_Interface.$TYPE_DETAIL);
    }

    /**
     *  Check for receiving external browser detail records
     *
     */
    public boolean getEba() {
        return cpInfo.getRecordInterest(KEGP_Interface.$TYPE_EBA_VOB) || 
               cpInfo.getRecordInterest(KEGP_Interface.$TYPE_EBA_VDT);
    }

    /**
     *  Check for receiving generic records
     *
     */
    public boolean getGeneric() {
        return cpInfo.getRecordInterest(KEGP_Interface.$TYPE_GENERIC);
    }

    /**
     *  Gets global properties for the service
     *
     */
    public KEGP_Global getGlobal() {
        return (cpInfo.getGlobal());
    }
    /**
     *  Get the specified KEGP parameter
     *
     *  @param name the parameter keyword
     *
     *  @return the parameter value
     *
     */
    public String getParm(String name) {
        return (cpInfo.getProperty(name));
    }

    /**
     *  Check for receiving ROMA records
     *
     */
    public boolean getRoma() {
        return cpInfo.getRecordInterest(KEGP_Interface.$TYPE_ROMA);
    }

    /**
     *  Check for receiving summary records
     *
     */
    public boolean getSummary() {
        return cpInfo.getRecordInterest(KEGP_Interface.$TYPE_SUMMARY_APP) || 
               cpInfo.getRecordInterest(KEGP_Interface.$TYPE_SUMMARY_TRA);
    }

    /**
     *  Gets the title for the service
     *
     *  @return the title
     */
    public String getTitle() {
        return (cpInfo.getTitle());
    }

    /**
     *  Check if connection pack is disabled
     *
     */
    public boolean isDisabled() {
        return (cpInfo.getProperty(KEGP_Info.DISABLE_KEY).equalsIgnoreCase("Yes"));
    }

    /**
     *  Tell KEGP to receiving exception records
     *
     */
    public void setAlert(boolean interest) {
        cpInfo.setAlertRecords(interest);
    }

    /**
     *  Tell KEGP to receiving detail records
     *
     */
    public void setDetail(boolean interest) {
        cpInfo.setDetailRecords(interest);
    }

    /**
     *  Disable the KEGP Connection Pack
     *
     */
    public void setDisabled(boolean disable) {
        cpInfo.setDisablePack(disable);
    }

    /**
     *  Tell KEGP to receiving external browser detail records
     *
     */
    public void setEba(boolean interest) {
        cpInfo.setEBARecords(interest);
    }

    /**
     *  Tell KEGP to receiving generic records
     *
     */
    public void setGeneric(boolean interest) {
        cpInfo.setGenericRecords(interest);
    }

    /**
     *  Set the specified KEGP parameter
     *
     *  @throws IllegalArgumentException on illegal parameter value
     */
    public void setParm(String key,String val)
        throws IllegalArgumentException 
    {
        cpInfo.setKeyByName(key,val);
    }

    /**
     *  Tell KEGP to receiving ROMA records
     *
     */
    public void setRoma(boolean interest) {
        cpInfo.setRomaRecords(interest);
    }

    /**
     *  Tell KEGP to receiving summary records
     *
     */
    public void setSummary(boolean interest) {
        cpInfo.setSummaryRecords(interest);
    }
}
