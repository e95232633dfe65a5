package com.rallanix.art.common;

import java.util.ResourceBundle;

/**
 * Formats the texts of a resource bundle: %1 .. %n are replaced by the arguments in one pass.
 */
public class KEG_Format implements KEG_ResourceTable
{
    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_Format.java,v 1.1 2026/12/10 devuser Exp $";
    public static String MAINT = "@(#) KEG350";

    public static String format(ResourceBundle res, String key, String... args)
    {
        return substitute(res.getString(key), args);
    }

    /**
     * Replaces each %n (n from 1) of the pattern by the n-th argument; other text stays as it is.
     */
    static String substitute(String pattern, String... args)
    {
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < pattern.length())
        {
            char c = pattern.charAt(i);
            if (c == '%' && i + 1 < pattern.length() && Character.isDigit(pattern.charAt(i + 1)))
            {
                int n = pattern.charAt(i + 1) - '0';
                if (n >= 1 && n <= args.length)
                {
                    out.append(args[n - 1]);
                    i += 2;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }
}// end of class KEG_Format
