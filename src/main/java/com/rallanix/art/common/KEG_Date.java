package com.rallanix.art.common;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates of the product: timestamps of the log and console, the day names of the data files
 * (yyyyMMdd in GMT) and the time fields of the data records.
 */
public class KEG_Date extends Date implements KEG_ResourceTable
{
    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_Date.java,v 1.1 2026/12/10 devuser Exp $";
    public static String MAINT = "@(#) KEG350";

    public KEG_Date()
    {
        super();
    }

    public KEG_Date(long time)
    {
        super(time);
    }

    public String toString()
    {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(this);
    }

    /**
     * Converts a time field of a data record, seconds ("2.5") or "hh:mm:ss.fff", to milliseconds.
     */
    public static long convertTime(String time)
    {
        double seconds = 0;
        String[] parts = time.trim().split(":");
        for (int i = 0; i < parts.length; i++) {
            seconds = seconds * 60 + Double.parseDouble(parts[i]);
        }
        return Math.round(seconds * 1000);
    }

    /**
     * The name of the data file of the given day, yyyyMMdd in GMT.
     */
    public static String eteDataFileNameFromDate(Date date)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    /**
     * Today's data file name with the given extension.
     */
    public static String getNowFileName(String extension)
    {
        return eteDataFileNameFromDate(new Date()) + "." + extension;
    }

    public static boolean isBeforeToday(String fileName)
    {
        String day = dayOf(fileName);
        return day.length() == 8 && day.compareTo(eteDataFileNameFromDate(new Date())) < 0;
    }

    public static boolean isAfterToday(String fileName)
    {
        String day = dayOf(fileName);
        return day.length() == 8 && day.compareTo(eteDataFileNameFromDate(new Date())) > 0;
    }

    /** The yyyyMMdd part of a data file name, "" when there is none. */
    private static String dayOf(String fileName)
    {
        String name = new File(fileName).getName();
        int dot = name.indexOf('.');
        if (dot >= 0) {
            name = name.substring(0, dot);
        }
        return name.matches("\\d{8}") ? name : "";
    }
}// end of class KEG_Date
