/*
 * Carries the data for one connection-pack accept or remove request: the pack info, an optional
 * KEGP_Interface user, two flags and an info index, all in public fields. The constructors fill
 * different subsets, and setUser can attach the user later.
 */
package com.rallanix.art.connpack;

/**
 *  Provides data when accepting or removing a connection pack
 *
 */
public class KEGP_Request {

    public static String ID    = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/connpack/KEGP_Request.java,v 1.1.1.1 2004/09/03 16:36:44 cvsuser Exp $";
    public static String MAINT = "@(#) 862.006";

    public KEGP_Info           cpInfo    = null;
    public KEGP_Interface      cpUser    = null;
    public boolean             remove    = false;
    public boolean		hasData	 = false;
    /**
     * This class never sets remove or hasData; the first two constructors leave cpUser null, and
     * only the index constructor sets infoIdx.
     */
    public int 			infoIdx;
    
	
	 public KEGP_Request(KEGP_Info cpInfo) {
        this.cpInfo = cpInfo;
    }

    public KEGP_Request(KEGP_Info cpInfo,int index) {
        this.cpInfo = cpInfo;
        infoIdx = index;
    }

    public KEGP_Request(KEGP_Info cpInfo,KEGP_Interface cpUser) {
        this.cpInfo = cpInfo;
        this.cpUser = cpUser;
    }

    public void setUser(KEGP_Interface cpUser) {
        this.cpUser = cpUser;
    }
}
