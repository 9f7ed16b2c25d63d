package com.baidu;

import java.util.Map;

/**
 * Record type for the Exception table, built from a map or from main text.
 */
public final class ExceptionInfo extends CrashRecord {
   public ExceptionInfo(Map<String, Object> map) {
      super(map);
   }

   public ExceptionInfo(String main, String extend, long time) {
      super(main);
   }
}
