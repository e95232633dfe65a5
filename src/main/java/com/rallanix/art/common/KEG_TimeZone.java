/*
 * Supplies the program's default time zone and time-zone lookups, falling back to the extra zones
 * built in KEG_TimeZoneData when the JVM's own table gives only GMT. The static block runs once at
 * class load: it sets at most one operating-system flag from "os.name" and reads "user.region".
 * getDefault builds the default zone on its first call and caches it in defaultZone. It starts
 * from the JVM default, then may replace it depending on the JVM zone ID, the "user.timezone"
 * property, the OS flag and the region. Platform IDs are first mapped through the KEG_TimeZoneData
 * tables. All three lookups are synchronized on the class, so the cache is filled once even under
 * concurrent first calls.
 */
package com.rallanix.art.common;

import java.util.TimeZone;

public abstract class KEG_TimeZone extends TimeZone
{

	/**
	 * Cached result of getDefault; null until its first call, then returned unchanged on every
	 * later call.
	 */
	private static TimeZone defaultZone = null;
    public static boolean bOsAIX = false;
    public static boolean bOsHPUX = false;
    public static boolean bOsSolaris = false;
    /**
     * Two spaces unless "user.region" is set; getDefault only compares it with "AU", inside the
     * Solaris branch.
     */
    public static String region = "  ";

    static
    {
        String propSystem = System.getProperty("os.name");
        // The else-if chain sets at most one flag, with AIX tested before HP-UX and Solaris.
        if (propSystem.indexOf("AIX") != -1)
            bOsAIX = true;
        else if (propSystem.indexOf("HP-UX") != -1)
            bOsHPUX = true;
        else if (propSystem.indexOf("Solaris") != -1)
            bOsSolaris = true;
        String systemRgn = System.getProperty("user.region");
            if (systemRgn != null)
                region = systemRgn;
    }

    /**
     * Only IDs of three characters or fewer are looked up, so "CHT" gives a copy of the
     * Asia/Shanghai rules under the ID "CHT", while "Asia/Shanghai" skips the lookup and gets the
     * added "GMT" entry (offset 0, no daylight saving).
     */
    public static synchronized TimeZone getAddedTimeZone(String ID)
    {
        TimeZone zone = null;
        if(ID.length() <= 3)
            zone = KEG_TimeZoneData.get(ID);
        if(zone != null)
        {
            return zone;
        } else
        {
            zone = KEG_TimeZoneData.get("GMT");
            return zone;
        }
    }


    static public synchronized TimeZone getDefault()
    {
    	String strUserZone;
        if(defaultZone != null)
        {
            return defaultZone;
        } else
        {
            defaultZone = TimeZone.getDefault();
            String currentJVMZone = defaultZone.getID();
            if(currentJVMZone.equals("GMT"))
            {
                strUserZone = System.getProperty("user.timezone", "GMT");
                // Long IDs are turned into the added short alias first, e.g. "Asia/Beijing"
                // becomes "CBT"; an ID with no alias passes through unchanged and, if longer than
                // three characters, ends up as the added GMT zone.
                defaultZone = (TimeZone)(getAddedTimeZone(KEG_TimeZoneData.addedMapLongIDToShortID(strUserZone))).clone();
            } else
            if(currentJVMZone.equals("CTT") || currentJVMZone.equals("MST"))
            {
                strUserZone = System.getProperty("user.timezone", "GMT");
                // "CTT" becomes "CBT" (the Asia/Beijing rules with daylight saving) and
                // "Asia/Shanghai" becomes "CHT" (fixed +8); "America/Denver" keeps the JVM zone,
                // and any other value goes through getAddedTimeZone.
                if(strUserZone.equals("CTT"))
                {
                    strUserZone = "CBT";
                } else
                if(strUserZone.equals("Asia/Shanghai"))
                    strUserZone = "CHT";
                if(!strUserZone.equals("America/Denver"))
                    defaultZone = (TimeZone)(getAddedTimeZone(strUserZone)).clone();
            }
            // The OS blocks run after the JVM-zone checks and can overwrite whatever those chose.
            if(bOsAIX)
            {
                strUserZone = System.getProperty("user.timezone", "GMT");
                if(strUserZone.equals("BET") || strUserZone.equals("MET") || strUserZone.equals("NST"))
                {
                    // BET maps to AGT and MET to SST; NST is not a key in the AIX table, so the
                    // JVM's own "NST" is used.
                    TimeZone tmpTZ = TimeZone.getTimeZone(KEG_TimeZoneData.mapAIX_IDtoSupportedID(strUserZone));
                    defaultZone = (TimeZone)tmpTZ.clone();
                } else
                if(strUserZone.equals("FALKST") || strUserZone.equals("AET"))
                    defaultZone = (TimeZone)(getAddedTimeZone(KEG_TimeZoneData.mapAIX_IDtoSupportedID(strUserZone))).clone();
            }
            if(bOsHPUX)
            {
                strUserZone = System.getProperty("user.timezone", "GMT");
                if(strUserZone.equals("MEZ") || strUserZone.equals("MET") || strUserZone.equals("NST") || strUserZone.equals("YST"))
                {
                    // MEZ and MET map to ECT, NST to CNT and YST to AST, all resolved by the JVM.
                    defaultZone = (TimeZone)(TimeZone.getTimeZone(KEG_TimeZoneData.mapHPUX_IDtoSupportedID(strUserZone))).clone();
                } else
                {
                	if(strUserZone.equals("AST") || strUserZone.equals("SAST") || strUserZone.equals("NZST"))
                		defaultZone = (TimeZone)(getAddedTimeZone(KEG_TimeZoneData.mapHPUX_IDtoSupportedID(strUserZone))).clone();
                }
            }
            if(bOsSolaris)
            {
                strUserZone = System.getProperty("user.timezone", "GMT");
                if(strUserZone.equals("IST") || strUserZone.equals("LHST") || strUserZone.equals("SST") || strUserZone.equals("NST") || strUserZone.equals("MET") || strUserZone.equals("HAST") || strUserZone.equals("AKST") || strUserZone.equals("KST") || strUserZone.equals("MSK"))
                {
                    // strUserZone is reassigned to the mapped ID, so the "AU" check below sees the
                    // mapped value, not the original property.
                    strUserZone = KEG_TimeZoneData.mapSolaris_IDtoSupportedID(strUserZone);
                    defaultZone = (TimeZone)(TimeZone.getTimeZone(strUserZone)).clone();
                } else
                if(strUserZone.equals("AST") || strUserZone.equals("HKT") || strUserZone.equals("NZST") || strUserZone.equals("SGT"))
                {
                    strUserZone = KEG_TimeZoneData.mapSolaris_IDtoSupportedID(strUserZone);
                    defaultZone = (TimeZone)(getAddedTimeZone(strUserZone)).clone();
                }
                // With region "AU", "EST" and "CST" map to AET and ACT in the JVM table, and "WST"
                // maps to the added CHT zone.
                if(region.equals("AU"))
                    if(strUserZone.equals("EST") || strUserZone.equals("CST"))
                    {
                        strUserZone = KEG_TimeZoneData.mapSolaris_IDtoSupportedID(strUserZone);
                        defaultZone = (TimeZone)(TimeZone.getTimeZone(strUserZone)).clone();
                    } else
                    if(strUserZone.equals("WST"))
                    {
                        strUserZone = KEG_TimeZoneData.mapSolaris_IDtoSupportedID(strUserZone);
                        defaultZone = (TimeZone)(getAddedTimeZone(strUserZone)).clone();
                    }
            }
            return defaultZone;
        }
    }

    /**
     * TimeZone.getTimeZone answers "GMT" both for "GMT" itself and for IDs it does not know, so
     * either case is retried against the added table, which again falls back to the added GMT
     * zone.
     */
    static public synchronized TimeZone getTimeZone(String ID)
    {
    	TimeZone timeZone = TimeZone.getTimeZone(ID);
        if(timeZone.getID().equals("GMT"))
            return getAddedTimeZone(ID);
        else
            return timeZone;
    }

}
