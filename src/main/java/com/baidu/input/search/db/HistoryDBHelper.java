/*
 * Opens and versions the SQLite file history.db. The file holds a history table of names with an
 * upload count, an update time and a tab type, and a search_record table of typed records.
 * onCreate builds both tables on a fresh install. onUpgrade walks from the stored version to 7 one
 * step at a time, running the matching migration for steps 5 and 6. A downgrade drops both tables
 * and rebuilds them empty, so stored rows are lost.
 */
package com.baidu.input.search.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.provider.BaseColumns;

import com.baidu.ThemeStatLogger;

public class HistoryDBHelper extends SQLiteOpenHelper {

    /**
     * Package-visible so that HistoryManager, in the same package, queries the same table names.
     */
    static final String HISTORY_TABLE_NAME = "history";
    static final String SEARCH_RECORD_TABLE_NAME = "search_record";

    interface DbHistoryVersion {
    }

    private static final String DB_HISTORY_NAME = "history.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, and onUpgrade then
     * needs a case for the step from the previous value.
     */
    private static final int DB_HISTORY_VERSION = 7;
    private static final int DB_HISTORY_VERSION_V4 = 4;

    public HistoryDBHelper(Context context) {
        super(context, DB_HISTORY_NAME, null, DB_HISTORY_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createHistoryTable(db);
        createSearchRecordTable(db);
    }

    private void createHistoryTable(SQLiteDatabase db) {
        // Builds the history schema: an autoincrement _id key, name as text, uploaded_count and
        // update_time as integers, and tab_type defaulting to 0. IF NOT EXISTS lets migrateFromV5
        // call this right after renaming the old table.
        String sql =
                "CREATE TABLE IF NOT EXISTS "
                        + String.format(
                                " %1$s(%2$s integer primary key autoincrement, "
                                        + "%3$s text, "
                                        + "%4$s integer, "
                                        + "%5$s integer, "
                                        + "%6$s integer default 0"
                                        + ");",
                                HISTORY_TABLE_NAME,
                                BaseColumns._ID,
                                "name",
                                "uploaded_count",
                                "update_time",
                                "tab_type");

        db.execSQL(sql);
    }

    private void createSearchRecordTable(SQLiteDatabase db) {
        // search_record uses a plain id key instead of BaseColumns._ID, and type defaults to 0. IF
        // NOT EXISTS keeps migrateFromV6 harmless when the table is already present.
        String sql =
                "CREATE TABLE IF NOT EXISTS "
                        + String.format(
                                " %1$s(%2$s integer primary key autoincrement, "
                                        + "%3$s text, "
                                        + "%4$s integer, "
                                        + "%5$s integer default 0"
                                        + ");",
                                SEARCH_RECORD_TABLE_NAME,
                                "id",
                                "record",
                                "update_time",
                                "type");

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each pass i upgrades the file from version i to i+1. Upgrading 5 to 7 runs migrateFromV5
        // and then migrateFromV6, so each step works on the schema the previous one left.
        // Upgrading 3 to 7 passes 3 and 4 through default before running both migrations.
        if (newVersion > DB_HISTORY_VERSION_V4) {
            for (int i = oldVersion; i < newVersion; i++) {
                switch (i) {
                    case 5:  // 5->6
                        migrateFromV5(db);
                        break;
                    case 6:  // 6->7
                        migrateFromV6(db);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rebuilds the current schema empty instead of keeping data written by a newer version.
        dropTables(db);
        onCreate(db);

        try {
            // SQLiteOpenHelper's own onDowngrade throws. The catch keeps that exception from
            // propagating, so the rebuilt tables stand.
            super.onDowngrade(db, oldVersion, newVersion);
        } catch (Exception e) {
            // do nothing
        }
    }


    /**
     * Drops both tables.
     *
     * @param db database
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + HISTORY_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SEARCH_RECORD_TABLE_NAME);
    }

    private void migrateFromV5(SQLiteDatabase db) {
        try {
            // The rename, rebuild and copy share one transaction. If any step throws,
            // setTransactionSuccessful is skipped and endTransaction rolls the steps back.
            db.beginTransaction();
            db.execSQL("alter table history rename to temp_history;");
            db.execSQL("drop table if exists history;");
            createHistoryTable(db);
            // select *, 0 appends tab_type 0 to each old row. This relies on the old table having
            // exactly _id, name, uploaded_count and update_time, in that order.
            db.execSQL("insert into history select *, 0 from temp_history;");
            db.execSQL("drop table if exists temp_history;");
            db.setTransactionSuccessful();
        } catch (Exception exception) {
            // A failure is only logged with code 1538, and onUpgrade goes on to the next step.
            ThemeStatLogger.discardLogAlt(1538, "Translate: upgrade db version 5 to 6 "
                                + exception.toString());
        } finally {
            db.endTransaction();
        }
    }

    private void migrateFromV6(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            createSearchRecordTable(db);
            db.setTransactionSuccessful();
        } catch (Exception exception) {
            ThemeStatLogger.discardLogAlt(1538, "StoreSearch: upgrade db version 6 to 7 "
                                + exception.toString());
        } finally {
            db.endTransaction();
        }
    }
}
