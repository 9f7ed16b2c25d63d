/*
 * Singleton SQLite helper for the "flywheel" database at schema version 4. onCreate makes the
 * Block, Crash, Leak and Exception tables from the key classes' column names. Each table has an
 * integer hash primary key, integer count and time, and text main and extend columns. Block adds a
 * text duration column and Crash an integer isNative column. onUpgrade drops all four tables and
 * rebuilds them, and callers reach the shared helper through Companion.getInstance(Context).
 */
package com.baidu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class FlywheelDatabase extends SQLiteHelperBase {
   /**
    * Shared helper, null until Companion.getInstance first creates it.
    */
   private static FlywheelDatabase instance;
   public static final FlywheelDatabase.Companion Companion = new FlywheelDatabase.Companion();
   private static String dbName = "flywheel";
   /**
    * This is the version handed to the base helper; since onUpgrade drops every table, raising it
    * discards all stored rows.
    */
   private static int dbVersion = 4;

   public static final void setInstance(FlywheelDatabase database) {
      instance = database;
   }

   public static final String getDbName() {
      return dbName;
   }

   public static final int getDbVersion() {
      return dbVersion;
   }

   public static final FlywheelDatabase getInstance() {
      return instance;
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      // hash is the primary key, so each table keeps at most one row per distinct hash; the same
      // true flag goes to every createTable call.
      DbTableUtils.createTable(db, BlockKeys.INSTANCE.getTableName(), true, new Pair[]{TuplesKt.to(BlockKeys.INSTANCE.getHashKey(), ColumnTypes.integerType().withModifier(ColumnTypes.primaryKey())), TuplesKt.to(BlockKeys.INSTANCE.getCountKey(), ColumnTypes.integerType()), TuplesKt.to(BlockKeys.INSTANCE.getTimeKey(), ColumnTypes.integerType()), TuplesKt.to(BlockKeys.INSTANCE.getMainKey(), ColumnTypes.textType()), TuplesKt.to(BlockKeys.INSTANCE.getExtendKey(), ColumnTypes.textType()), TuplesKt.to(BlockKeys.INSTANCE.getDuration(), ColumnTypes.textType())});
      // isNative is an integer column, matching the int that NativeCrashRecord.isNative() returns.
      DbTableUtils.createTable(db, CrashKeys.INSTANCE.getTableName(), true, new Pair[]{TuplesKt.to(CrashKeys.INSTANCE.getHashKey(), ColumnTypes.integerType().withModifier(ColumnTypes.primaryKey())), TuplesKt.to(CrashKeys.INSTANCE.getCountKey(), ColumnTypes.integerType()), TuplesKt.to(CrashKeys.INSTANCE.getTimeKey(), ColumnTypes.integerType()), TuplesKt.to(CrashKeys.INSTANCE.getMainKey(), ColumnTypes.textType()), TuplesKt.to(CrashKeys.INSTANCE.getExtendKey(), ColumnTypes.textType()), TuplesKt.to(CrashKeys.INSTANCE.getIsNativeKey(), ColumnTypes.integerType())});
      DbTableUtils.createTable(db, LeakKeys.INSTANCE.getTableName(), true, new Pair[]{TuplesKt.to(LeakKeys.INSTANCE.getHashKey(), ColumnTypes.integerType().withModifier(ColumnTypes.primaryKey())), TuplesKt.to(LeakKeys.INSTANCE.getCountKey(), ColumnTypes.integerType()), TuplesKt.to(LeakKeys.INSTANCE.getTimeKey(), ColumnTypes.integerType()), TuplesKt.to(LeakKeys.INSTANCE.getMainKey(), ColumnTypes.textType()), TuplesKt.to(LeakKeys.INSTANCE.getExtendKey(), ColumnTypes.textType())});
      DbTableUtils.createTable(db, ExceptionKeys.INSTANCE.getTableName(), true, new Pair[]{TuplesKt.to(ExceptionKeys.INSTANCE.getHashKey(), ColumnTypes.integerType().withModifier(ColumnTypes.primaryKey())), TuplesKt.to(ExceptionKeys.INSTANCE.getCountKey(), ColumnTypes.integerType()), TuplesKt.to(ExceptionKeys.INSTANCE.getTimeKey(), ColumnTypes.integerType()), TuplesKt.to(ExceptionKeys.INSTANCE.getMainKey(), ColumnTypes.textType()), TuplesKt.to(ExceptionKeys.INSTANCE.getExtendKey(), ColumnTypes.textType())});
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // oldVersion and newVersion are not consulted: any upgrade drops all four tables and then
      // recreates them empty through onCreate.
      DbTableUtils.dropTable(db, BlockKeys.INSTANCE.getTableName(), true);
      DbTableUtils.dropTable(db, CrashKeys.INSTANCE.getTableName(), true);
      DbTableUtils.dropTable(db, LeakKeys.INSTANCE.getTableName(), true);
      DbTableUtils.dropTable(db, ExceptionKeys.INSTANCE.getTableName(), true);
      this.onCreate(db);
   }

   public FlywheelDatabase(Context ctx) {
      super(ctx, Companion.getDbName(), null, Companion.getDbVersion());
   }

   public static final class Companion {
      private final void setInstance(FlywheelDatabase database) {
         FlywheelDatabase.setInstance(database);
      }

      private final FlywheelDatabase getInstanceOrNull() {
         return FlywheelDatabase.getInstance();
      }

      public final String getDbName() {
         return FlywheelDatabase.getDbName();
      }

      public final int getDbVersion() {
         return FlywheelDatabase.getDbVersion();
      }

      /**
       * Static synchronized locks the Companion class, so two threads cannot both see null and
       * each build a helper.
       */
      public static synchronized FlywheelDatabase getInstance(Context ctx) {
         if (Companion.getInstanceOrNull() == null) {
            // The application context is stored instead of ctx, so an Activity passed in is not
            // held by the singleton.
            Context applicationContext = ctx.getApplicationContext();
            Companion.setInstance(new FlywheelDatabase(applicationContext));
         }

         // Later calls ignore ctx and return the instance created first.
         return Companion.getInstanceOrNull();
      }

      private Companion() {
      }
   }
}
