/*
 * Three mutable static flags: motions on, debug display off, strict mode off.
 */
package com.baidu;

public class DebugFlags {
   public static boolean enableMotions = true;
   public static boolean showDebug = false;
   public static boolean strictMode = false;
}
