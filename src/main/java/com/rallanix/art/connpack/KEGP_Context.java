/*
 * Gives connpack code static access to the client/server role, the debug flag and message output
 * by forwarding each call to the context KEG_InstanceManager returns at call time, so nothing is
 * cached here.
 */
package com.rallanix.art.connpack;

import com.rallanix.art.common.KEG_InstanceManager;

public class KEGP_Context {

public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/connpack/KEGP_Context.java,v 1.1.1.1 2004/09/03 16:36:42 builder Exp $";
public static String MAINT = "@(#) 862.006";

/**
 * Created eagerly at class load; the private constructor keeps other code from making more
 * instances.
 */
private static KEGP_Context context = new KEGP_Context();

private KEGP_Context () {
  // no functionality at this time; all static
} // constructor


public static KEGP_Context getContext() {
  return(context);
} // getContext


public static boolean isClient () {
  return(KEG_InstanceManager.getContext().isClient());
} // isClient


public static boolean isDebug () {
  return(KEG_InstanceManager.getContext().isDebug());
} // isDebug


public static boolean isServer () {
  return(KEG_InstanceManager.getContext().isServer());
} // isServer


public static void putStackTrace (Exception exception) {
  KEG_InstanceManager.getContext().putStackTrace(exception);
} // putStackTrace


/**
 * The string is passed on unchanged; whether it is read as a message ID or as literal text is up
 * to the delegated context.
 */
public static void putText (String messIdOrText) {
  KEG_InstanceManager.getContext().putText(messIdOrText);
} // putText

} // class KEGP_Context
