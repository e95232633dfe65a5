package com.rallanix.art.common;

import java.awt.Image;

/**
 * The images and names of one KEG_Toolbar button.
 */
public class KEG_ToolbarImageSet
{
    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_ToolbarImageSet.java,v 1.1 2026/12/10 devuser Exp $";
    public static String MAINT = "@(#) KEG350";

    /** action command sent when the button is pressed */
    public String name;
    /** label shown when the mouse is over the button */
    public String ButtonName;
    /** disabled, normal, mouse-over and pressed images */
    public Image imgDi, imgLo, imgHi, imgCl;

    public KEG_ToolbarImageSet(String name, String ButtonName, Image imgDi, Image imgLo, Image imgHi, Image imgCl)
    {
        this.name = name;
        this.ButtonName = ButtonName;
        this.imgDi = imgDi;
        this.imgLo = imgLo;
        this.imgHi = imgHi;
        this.imgCl = imgCl;
    }
}
