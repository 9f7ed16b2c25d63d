package com.baidu.input.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.input.manager.FilesManager;

/**
 * The settings search database in the app's files; it is built from the preference XML files
 * when it is first opened.
 */
public class SettingsSearchInputDatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "settings_search.db";
    public static final String dbPath = FilesManager.getInstance().getFilePath(DB_NAME);

    private final SettingsSearchTablesHelperImpl tables = new SettingsSearchTablesHelperImpl();

    public SettingsSearchInputDatabaseHelper(Context context) {
        super(context, dbPath, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        tables.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
