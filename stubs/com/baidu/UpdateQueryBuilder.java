package com.baidu;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import kotlin.Pair;

/**
 * Stand-in for Anko SQLite's UpdateQueryBuilder: sets the given values in the rows that the
 * selection picks; "{name}" placeholders are bound as arguments.
 */
public final class UpdateQueryBuilder {
    private final SQLiteDatabase db;
    private final String tableName;
    private final ContentValues values;
    private String selection;
    private String[] selectionArgs;

    UpdateQueryBuilder(SQLiteDatabase db, String tableName, ContentValues values) {
        this.db = db;
        this.tableName = tableName;
        this.values = values;
    }

    @SafeVarargs
    public final UpdateQueryBuilder whereArgs(String select, Pair<String, ?>... args) {
        StringBuilder sql = new StringBuilder(select);
        selectionArgs = DbTableUtils.bindNamed(sql, args);
        selection = sql.toString();
        return this;
    }

    @SafeVarargs
    public final UpdateQueryBuilder where(String select, Pair<String, ?>... args) {
        return whereArgs(select, args);
    }

    public int execute() {
        return db.update(tableName, values, selection, selectionArgs);
    }
}
