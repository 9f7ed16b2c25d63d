/*
 * Holds the Leak table name and its column names for FlywheelDatabase. The static block constructs
 * the one instance, which fills the static fields.
 */
package com.baidu;

public final class LeakKeys {
   private static String tableName;
   private static String hashKey;
   private static String countKey;
   private static String timeKey;
   private static String mainKey;
   private static String extendKey;
   /**
    * Set to null first, then replaced when the later static block runs the constructor.
    */
   public static LeakKeys INSTANCE = null;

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

   private LeakKeys() {
      INSTANCE = this;
      this.tableName = "Leak";
      this.hashKey = "hash";
      this.countKey = "count";
      this.timeKey = "time";
      this.mainKey = "main";
      this.extendKey = "extend";
   }

   static {
      new LeakKeys();
   }
}
