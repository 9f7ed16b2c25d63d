/*
 * Record type for the Leak table, built from its main text through CrashRecord.
 */
package com.baidu;

public final class LeakInfo extends CrashRecord {
   public LeakInfo(String main, String extend, long time) {
      super(main);
   }
}
