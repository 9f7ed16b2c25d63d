package com.baidu;

import java.util.Map;

/**
 * Record type for the Exception table, built from a map or from the exception text; records are
 * matched on the hash of that text.
 */
public final class ExceptionInfo extends CrashRecord {
   public ExceptionInfo(Map<String, Object> map) {
      super(map);
   }

   public ExceptionInfo(String main, String extend, long time) {
      super(main);
      setExtend(extend);
      setTime(time);
      setHash(main.hashCode());
   }
}
