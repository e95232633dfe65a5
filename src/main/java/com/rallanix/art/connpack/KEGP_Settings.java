package com.rallanix.art.connpack;

import java.awt.Panel;

/**
 * The base of a connection pack's page in the settings dialog.
 */
public abstract class KEGP_Settings extends Panel
{
  public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/connpack/KEGP_Settings.java,v 1.1 2026/12/10 devuser Exp $";
  public static String MAINT = "@(#) KEG350";

  public KEGP_Settings(KEGP_Parameters cpParms) {
  }

  /**
   * Saves the page's values into the connection pack's settings.
   */
  public abstract void save();
}
