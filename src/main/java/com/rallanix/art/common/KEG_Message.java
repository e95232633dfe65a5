package com.rallanix.art.common;

/**
 * Puts the messages of the resource bundle out: to the log and console, or to the log only.
 */
public class KEG_Message implements KEG_ResourceTable
{
    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_Message.java,v 1.1 2026/12/10 devuser Exp $";
    public static String MAINT = "@(#) KEG350";

    /**
     * Formats the message and hands it to the log and the console.
     */
    public static void put(String key, String... args)
    {
        String text = KEG_Format.format(KEG_Resource.localResources, key, args);
        KEG_Parent parent = KEG_InstanceManager.getContext();
        if (parent == null) {
            System.out.println(text);
        } else {
            parent.putText(text);
        }
    }

    /**
     * Formats the message and writes it to the log only.
     */
    public static void putLog(String key, String... args)
    {
        String text = KEG_Format.format(KEG_Resource.localResources, key, args);
        KEG_Parent parent = KEG_InstanceManager.getContext();
        if (parent == null) {
            System.out.println(text);
        } else {
            parent.logText(text);
        }
    }
}// end of class KEG_Message
