package com.baidu.input.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the front tools: the clipboard records and the notes.
 */
public class ClipboardDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "clipboard.db";
    private static final int DATABASE_VERSION = 1;

    private static volatile ClipboardDatabaseHelper instance;

    private final ClipboradTableshelperImpl tables = new ClipboradTableshelperImpl();

    private ClipboardDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static ClipboardDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ClipboardDatabaseHelper.class) {
                if (instance == null) {
                    instance = new ClipboardDatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        tables.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
