package com.baidu;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Anko SQLite's cursor parse helpers (parseOpt, parseList with a MapRowParser):
 * each row becomes a map of column name to value (Long, Double, String or byte[]; null columns
 * are left out).
 */
public final class CursorReader {
    private CursorReader() {
    }

    public static <T> T first(Cursor cursor, RowMapper<T> mapper) {
        return cursor.moveToFirst() ? mapper.mapRow(readRow(cursor)) : null;
    }

    public static <T> List<T> list(Cursor cursor, RowMapper<T> mapper) {
        List<T> rows = new ArrayList<>(cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                rows.add(mapper.mapRow(readRow(cursor)));
            } while (cursor.moveToNext());
        }
        return rows;
    }

    private static Map<String, Object> readRow(Cursor cursor) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            Object value;
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    value = cursor.getLong(i);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    value = cursor.getDouble(i);
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    value = cursor.getString(i);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    value = cursor.getBlob(i);
                    break;
                default:
                    value = null;
            }
            if (value != null) {
                row.put(cursor.getColumnName(i), value);
            }
        }
        return row;
    }
}
