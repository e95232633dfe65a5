/*
 * Extends Properties with loading from and saving to a named file; both methods close the stream
 * they open even when reading or writing fails.
 */
package com.rallanix.art.common;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Settings kept in a properties file.
 */
public class KEG_ETESettings extends Properties implements KEG_ResourceTable
{
    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_ETESettings.java,v 1.1 2026/12/10 devuser Exp $";
    public static String MAINT = "@(#) KEG350";

    /**
     * A missing or unreadable file throws IOException to the caller.
     */
    public synchronized void load(String file) throws IOException
    {
        FileInputStream in = new FileInputStream(file);
        try {
            load(in);
        } finally {
            in.close();
        }
    }

    /**
     * Failures are not thrown: any IOException while opening or writing shows MSG_GES004 with the
     * file name.
     */
    public synchronized void save(String file, String comment)
    {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                store(out, comment);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            KEG_Message.put("MSG_GES004", file);
        }
    }
}// end of class KEG_ETESettings
