package com.rallanix.art.common;

/**
 * Keeps the running product instance, so helpers can reach it.
 */
public class KEG_InstanceManager implements KEG_ResourceTable
{
    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_InstanceManager.java,v 1.1 2026/12/10 devuser Exp $";
    public static String MAINT = "@(#) KEG350";

    private static KEG_Parent context;

    public static void setContext(KEG_Parent parent)
    {
        context = parent;
    }

    public static KEG_Parent getContext()
    {
        return context;
    }
}// end of class KEG_InstanceManager
