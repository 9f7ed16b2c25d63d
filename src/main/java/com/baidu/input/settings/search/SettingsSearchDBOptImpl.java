package com.baidu.input.settings.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.input.db.SettingsSearchInputDatabaseHelper;
import com.baidu.input.db.SettingsSearchTablesHelperImpl;

/**
 * Queries of the settings search: the preferences whose title or keyword holds the text, and the
 * latest queries.
 */
public class SettingsSearchDBOptImpl {

    private static final int HISTORY_SIZE = 10;

    private final SettingsSearchInputDatabaseHelper helper;

    public SettingsSearchDBOptImpl(Context context) {
        helper = new SettingsSearchInputDatabaseHelper(context);
    }

    public Cursor queryKeyword(String text) {
        String like = "%" + text + "%";
        return helper.getReadableDatabase().query(SettingsSearchTablesHelperImpl.TABLE_INDEX, null,
                "title LIKE ? OR keyword LIKE ?", new String[]{like, like}, null, null,
                "level, rank");
    }

    public Cursor queryHistory() {
        return helper.getReadableDatabase().query(SettingsSearchTablesHelperImpl.TABLE_HISTORY,
                new String[]{"date"}, null, null, null, null, "_id DESC",
                String.valueOf(HISTORY_SIZE));
    }

    /**
     * A query searched again moves to the top of the history.
     */
    public void addHistory(String query) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("date", query);
        db.replace(SettingsSearchTablesHelperImpl.TABLE_HISTORY, null, values);
    }

    public void close() {
        helper.close();
    }
}
