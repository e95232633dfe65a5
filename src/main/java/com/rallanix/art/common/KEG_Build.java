package com.rallanix.art.common;

/**
 * The identification of this build.
 */
public class KEG_Build implements KEG_ResourceTable
{
    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_Build.java,v 1.1 2026/12/10 devuser Exp $";
    public static String MAINT = "@(#) KEG350";

    public static String BUILD_ID = "Build 351";
}// end of class KEG_Build
