package com.rallanix.art.common;

import java.util.ResourceBundle;

/**
 * Holds the resource bundles of the product: the local one and the English one.
 */
public class KEG_Resource implements KEG_ResourceTable
{
    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_Resource.java,v 1.1 2026/12/10 devuser Exp $";
    public static String MAINT = "@(#) KEG350";

    public static ResourceBundle localResources;
    public static ResourceBundle englishResources;

    static
    {
        englishResources = new KEG_ResourceBundle();
        localResources = englishResources;
    }
}// end of class KEG_Resource
