package com.rallanix.art.common;

/**
 * National language support helper: fills the %1 of a pattern.
 */
public class KEG_NLS implements KEG_ResourceTable
{
    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_NLS.java,v 1.1 2026/12/10 devuser Exp $";
    public static String MAINT = "@(#) KEG350";

    public static String getStringFrom(String pattern, String arg)
    {
        return KEG_Format.substitute(pattern, arg);
    }
}// end of class KEG_NLS
