/*
 * Builds, once at class load, a table of fixed SimpleTimeZone rules keyed by ID, plus three
 * pairwise ID tables used to rename AIX, HP-UX and Solaris zone names. The static block must run
 * in its shown order. The base zones go into lookup first. Each short alias is then made by
 * copying a base zone and renaming it. Finally addedZones is replaced by the base zones followed
 * by the aliases. Lookups return copies, so callers never change the shared entries.
 */
package com.rallanix.art.common;

import java.util.Hashtable;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

class KEG_TimeZoneData {
	private static final int millisPerHour = 3600000;
    /**
     * After the static block this holds the 19 base zones followed by the 20 alias copies, 39 in
     * all.
     */
    static SimpleTimeZone addedZones[];
    /**
     * Pairs of short alias and base-zone ID; each second element must already be a key of lookup
     * when the aliases are built.
     */
    private static final String addedCompatibilityMap[];
    private static Hashtable lookup;
    private static final String AIX_IDMap[];
    private static final String HPUX_IDMap[];
    private static final String Solaris_IDMap[];

    static
    {
        // Arguments follow SimpleTimeZone: offset, ID, then start and end as month (0-based), day,
        // day-of-week and time. For Europe/London, month 2, day -1, weekday 1 means the last
        // Sunday of March at 02:00, and the end is the last Sunday of October at 03:00. A negative
        // weekday with a positive day, as in Halifax (3, 1, -1), means the first Sunday on or
        // after April 1. Kabul's offset is 4 × 3600000 + 1800000 = 16,200,000 ms, that is +4:30.
        addedZones = (new SimpleTimeZone[] {
            new SimpleTimeZone(-12 * millisPerHour, "Etc/GMT+12"), new SimpleTimeZone(-7 * millisPerHour, "America/Phoenix"), new SimpleTimeZone(-6 * millisPerHour, "America/Costa_Rica"), new SimpleTimeZone(-4 * millisPerHour, "America/Halifax", 3, 1, -1, 2 * millisPerHour, 9, -1, 1, 2 * millisPerHour), new SimpleTimeZone(-2 * millisPerHour, "Atlantic/South_Georgia", 2, -1, 1, 2 * millisPerHour, 8, -1, 1, 2 * millisPerHour), new SimpleTimeZone(-1 * millisPerHour, "Atlantic/Azores", 2, -1, 1, 2 * millisPerHour, 8, -1, 1, 2 * millisPerHour), new SimpleTimeZone(0, "Africa/Casablanca"), new SimpleTimeZone(0, "Europe/London", 2, -1, 1, 2 * millisPerHour, 9, -1, 1, 3 * millisPerHour), new SimpleTimeZone(2 * millisPerHour, "Africa/Johannesburg"), new SimpleTimeZone(2 * millisPerHour, "Asia/Beirut", 2, -1, 1, 0, 8, -1, 1, 0), new SimpleTimeZone(2 * millisPerHour, "Asia/Jerusalem", 2, -1, 1, 2 * millisPerHour, 8, 1, 1, 2 * millisPerHour), new SimpleTimeZone(3 * millisPerHour, "Europe/Moscow", 2, -1, 1, 2 * millisPerHour, 8, -1, 1, 2 * millisPerHour), new SimpleTimeZone(4 * millisPerHour + 1800000, "Asia/Kabul"), new SimpleTimeZone(8 * millisPerHour, "Asia/Shanghai"), new SimpleTimeZone(8 * millisPerHour, "Asia/Beijing", 3, 2, 1, 2 * millisPerHour, 8, 2, 1, 2 * millisPerHour), new SimpleTimeZone(9 * millisPerHour + 1800000, "Australia/Adelaide", 9, -1, 1, 2 * millisPerHour, 2, 1, 1, 2 * millisPerHour), new SimpleTimeZone(10 * millisPerHour, "Australia/Hobart", 9, 1, -1, 2 * millisPerHour, 2, -1, 1, 2 * millisPerHour), new SimpleTimeZone(10 * millisPerHour, "Asia/Vladivostok"), new SimpleTimeZone(12 * millisPerHour, "Pacific/Wellington", 9, 1, -1, 2 * millisPerHour, 2, 15, -1, 2 * millisPerHour)
        });
        addedCompatibilityMap = (new String[] {
            "GMT", "Africa/Casablanca", "UTC", "Africa/Casablanca", "BST", "Europe/London", "DST", "Etc/GMT+12", "MST", "America/Phoenix", "CST", "America/Costa_Rica", "PRT", "America/Halifax", "GST", "Atlantic/South_Georgia", "CAT", "Atlantic/Azores", "EET", "Asia/Beirut", "ITT", 
            "Asia/Jerusalem", "ART", "Africa/Johannesburg", "EAT", "Europe/Moscow", "NET", "Asia/Kabul", "CHT", "Asia/Shanghai", "CBT", "Asia/Beijing", "ACT", "Australia/Adelaide", "VLT", "Asia/Vladivostok", "AET", 
            "Australia/Hobart", "NST", "Pacific/Wellington"
        });
        lookup = new Hashtable(addedZones.length);
        for(int index = 0; index < addedZones.length; index++)
            lookup.put(addedZones[index].getID(), addedZones[index]);

        // Sized for every base zone plus one alias per pair: 19 + 40 / 2 = 39 slots.
        SimpleTimeZone mtz[] = new SimpleTimeZone[addedZones.length + addedCompatibilityMap.length / 2];
        System.arraycopy(addedZones, 0, mtz, 0, addedZones.length);
        for(int index = 0; index < addedCompatibilityMap.length; index += 2)
        {
            // Copying before setID keeps the base entry under its own ID; e.g. "GMT" becomes a
            // copy of Africa/Casablanca renamed "GMT".
            SimpleTimeZone otz = (SimpleTimeZone)((TimeZone)lookup.get(addedCompatibilityMap[index + 1])).clone();
            otz.setID(addedCompatibilityMap[index]);
            mtz[addedZones.length + index / 2] = otz;
            // Aliases also become keys of lookup, so get resolves both the long and the short IDs.
            lookup.put(addedCompatibilityMap[index], otz);
        }

        addedZones = mtz;
        // Each table holds pairs of platform ID and replacement ID, read at even and odd
        // positions.
        AIX_IDMap = (new String[] {
            "FALKST", "GST", "BET", "AGT", "MET", "SST", "AET", "VLT"
        });
        HPUX_IDMap = (new String[] {
            "MEZ", "ECT", "MET", "ECT", "AST", "PRT", "NST", "CNT", "YST", "AST", 
            "SAST", "ART", "NZST", "NST"
        });
        Solaris_IDMap = (new String[] {
            "LHST", "AET", "AST", "PRT", "MET", "ECT", "NST", "CNT", "HKT", "CHT", 
            "IST", "MET", "NZST", "NST", "KST", "JST", "SGT", "CHT", "AKST", "AST", 
            "HAST", "HST", "SST", "MIT", "MSK", "EAT", "EST", "AET", "CST", "ACT", 
            "WST", "CHT"
        });
    }



    /**
     * Scans the long IDs at odd positions and returns the alias just before the first match.
     * "Africa/Casablanca" gives "GMT" rather than "UTC" because "GMT" comes first. An unmatched ID
     * is returned unchanged.
     */
    static final String addedMapLongIDToShortID(String ID)
    {
        for(int i = 1; i < addedCompatibilityMap.length; i += 2)
            if(ID.equals(addedCompatibilityMap[i]))
                return addedCompatibilityMap[i - 1];

        return ID;
    }

    /**
     * Returns a clone so changes by the caller cannot alter the shared table; null when the ID is
     * unknown.
     */
    static final TimeZone get(String ID)
    {
        Object obj = lookup.get(ID);
        if(obj != null)
            return (TimeZone)((TimeZone)obj).clone();
        else
            return null;
    }

    /**
     * Returns the entry after the first matching even-position key, e.g. "FALKST" gives "GST"; an
     * unmatched ID comes back unchanged. The HP-UX and Solaris versions below work the same way on
     * their own tables.
     */
    static final String mapAIX_IDtoSupportedID(String ID)
    {
        for(int i = 0; i < AIX_IDMap.length; i += 2)
            if(ID.equals(AIX_IDMap[i]))
                return AIX_IDMap[i + 1];

        return ID;
    }

    static final String mapHPUX_IDtoSupportedID(String ID)
    {
        for(int i = 0; i < HPUX_IDMap.length; i += 2)
            if(ID.equals(HPUX_IDMap[i]))
                return HPUX_IDMap[i + 1];

        return ID;
    }

    static final String mapSolaris_IDtoSupportedID(String ID)
    {
        for(int i = 0; i < Solaris_IDMap.length; i += 2)
            if(ID.equals(Solaris_IDMap[i]))
                return Solaris_IDMap[i + 1];

        return ID;
    }

}
