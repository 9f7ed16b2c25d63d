/*
 * Holds the Block table name and its column names, which FlywheelDatabase reads to create and drop
 * that table. The static initializer runs the private constructor once; it publishes INSTANCE and
 * fills the static fields the getters return.
 */
package com.baidu;

public final class BlockKeys {
   private static String tableName;
   private static String hashKey;
   private static String countKey;
   private static String timeKey;
   private static String mainKey;
   private static String extendKey;
   private static String DURATION;
   /**
    * The null initializer runs before the static block because it comes first in the file, so the
    * constructor's assignment wins; moving the block above this line would leave INSTANCE null.
    */
   public static BlockKeys INSTANCE = null;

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

   public final String getDuration() {
      return DURATION;
   }

   /**
    * Fields are static but written through this, so every construction overwrites the shared
    * values.
    */
   private BlockKeys() {
      INSTANCE = this;
      this.tableName = "Block";
      this.hashKey = "hash";
      this.countKey = "count";
      this.timeKey = "time";
      this.mainKey = "main";
      this.extendKey = "extend";
      // Only the Block table has this column; FlywheelDatabase creates it as text.
      this.DURATION = "duration";
   }

   static {
      new BlockKeys();
   }
}
