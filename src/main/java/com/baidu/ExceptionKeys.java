/*
 * Holds the Exception table name and its column names for FlywheelDatabase. The static block
 * constructs the single instance and fills the static fields.
 */
package com.baidu;

public final class ExceptionKeys {
   private static String tableName;
   private static String hashKey;
   private static String countKey;
   private static String timeKey;
   private static String mainKey;
   private static String extendKey;
   /**
    * Assigned null first, then set by the constructor run from the later static block.
    */
   public static ExceptionKeys INSTANCE = null;

   public final String getTableName() {
      return tableName;
   }

   public final String getHashKey() {
      return hashKey;
   }

   public final String getCountKey() {
      return countKey;
   }

   public final String getTimeKey() {
      return timeKey;
   }

   public final String getMainKey() {
      return mainKey;
   }

   public final String getExtendKey() {
      return extendKey;
   }

   private ExceptionKeys() {
      INSTANCE = this;
      this.tableName = "Exception";
      this.hashKey = "hash";
      this.countKey = "count";
      this.timeKey = "time";
      this.mainKey = "main";
      this.extendKey = "extend";
   }

   static {
      new ExceptionKeys();
   }
}
