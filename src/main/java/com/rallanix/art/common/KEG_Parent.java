package com.rallanix.art.common;

import java.awt.Frame;

/**
 * This provides a common interface for hooking in with KEG products.
 */
public interface KEG_Parent {
    //**************************************************************************
    // IDENTIFICATION
    //**************************************************************************
    public static final String ID    = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_Parent.java,v 1.1.1.1 2004/09/03 16:36:35 nwill Exp $";
    public static final String MAINT = "@(#)1-1OQKX,862.006,1-35YFB,862.007";
    //**************************************************************************
    // METHODS
    //**************************************************************************
    /**
     * This outputs console data to the proper destination.
     * @param txt - the text which needs to be displayed
     */
    public abstract void putCon(String txt);
    /**
     * This outputs log data to the proper destination.
     * @param txt - the text string to be logged
     */
    public abstract void logText(String txt);
    /**
     * This outputs data to the proper destination.
     * @param txt - the text which needs to be displayed
     */
    public abstract void putText(String txt);
    /**
     * Returns whether this is a client end of the product or not.
     * @return <code>true</code> if the product is the client end,
     * <code>false</code> otherwise.
     */
    public abstract boolean isClient();
    /**
     * Returns whether debugging is enabled.
     * @return <code>true</code> if debugging is enabled,
     * <code>false</code> otherwise.
     */
    public abstract boolean isDebug();
    /**
     * Returns whether this is a server end of the product or not.
     * @return <code>true</code> if the product is the server end,
     * <code>false</code> otherwise.
     */
    public abstract boolean isServer();
    /**
     * Returns the product's frame.
     * @return this product's frame.
     */
    public abstract Frame getFrame();
    /**
     * Outputs a stack trace when an exception occurs.
     * @param t the throwable to report
     */
    public abstract void putStackTrace(Throwable t);
}// end of interface KEG_Parent
