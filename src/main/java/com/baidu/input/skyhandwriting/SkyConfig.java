/*
 * Holds a debug flag that is private and starts false; nothing shown sets it, so isDebugEnabled
 * returns false.
 */
package com.baidu.input.skyhandwriting;

public class SkyConfig {

  private static boolean debugMode = false;

  public static boolean isDebugEnabled() {
    return debugMode;
  }

}
