/*
 * Declares a connection pack's lifecycle: start up or restart with a parameter set, and tear down,
 * each declared to throw either a connection-pack exception or an abort exception.
 */
package com.rallanix.art.connpack;

public interface KEGP_Global {

  public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/connpack/KEGP_Global.java,v 1.1.1.1 2004/09/03 16:36:42 devuser Exp $";
  public static String MAINT = "@(#) 862.006";

  void startup(KEGP_Parameters cpParms) throws KEGP_ConnectionPackException, KEGP_ConnectionPackAbortException;
  void restart(KEGP_Parameters cpParms) throws KEGP_ConnectionPackException, KEGP_ConnectionPackAbortException;
  void teardown() throws KEGP_ConnectionPackException, KEGP_ConnectionPackAbortException;
}
