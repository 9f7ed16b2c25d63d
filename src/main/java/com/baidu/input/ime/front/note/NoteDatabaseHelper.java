/*
 * Opens notes.db at version 5. Creating and upgrading leave the schema untouched, while a
 * downgrade drops the notes table.
 */
package com.baidu.input.ime.front.note;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class NoteDatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = NoteDatabaseHelper.class.getSimpleName();

    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "notes.db";

    public NoteDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The table is dropped before super.onDowngrade, whose default implementation throws. Catching
     * that exception lets a downgrade finish with the table removed instead of failing the open.
     * The SDK check matches the API level where onDowngrade was added.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 降级时删除笔记表
        dropNotesTable(db);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                super.onDowngrade(db, oldVersion, newVersion);
            } catch (Exception e) {
            }
        }
    }

    private void dropNotesTable(SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS " + "notes";
        db.execSQL(sql);
    }
}
