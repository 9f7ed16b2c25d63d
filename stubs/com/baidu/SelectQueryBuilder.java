package com.baidu;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for Anko SQLite's SelectQueryBuilder: a select of every column of one table with an
 * optional selection whose "?" arguments are bound.
 */
public final class SelectQueryBuilder {
    private final SQLiteDatabase db;
    private final String tableName;
    private String selection;
    private String[] selectionArgs;

    SelectQueryBuilder(SQLiteDatabase db, String tableName) {
        this.db = db;
        this.tableName = tableName;
    }

    public SelectQueryBuilder where(String select, String... args) {
        selection = select;
        selectionArgs = args;
        return this;
    }

    public Cursor openCursor() {
        return db.query(tableName, null, selection, selectionArgs, null, null, null);
    }
}
