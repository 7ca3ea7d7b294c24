/*
 * Holds debug output helpers: the three message methods have empty bodies, so calls to them,
 * including the one in dumpTimeStamp, do nothing, while backtrace prints the current call stack.
 */
package org.garnevex.debug.helper;

import android.text.format.Time;

public class DebugHelper {
	
  public static final boolean B_DO_DUMP_MSG = true;
	
  public static void dump(String msg) {
  }

  public static void cdump(String msg) {
  }
  
  public static void dump2(String msg) {
  }

  public static void dumpTimeStamp() {
    Time t = new Time();
    t.setToNow();
    dump(t.minute + ":" + t.second);
  }

  public static void backtrace() {

    try {
      throw new Exception();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
