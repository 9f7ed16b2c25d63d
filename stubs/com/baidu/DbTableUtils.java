package com.baidu;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import kotlin.Pair;

/**
 * Stand-in for Anko SQLite's database extensions (select, insert, update, createTable,
 * dropTable): each builds its statement on android.database.sqlite, values bound as arguments.
 */
public final class DbTableUtils {
    private DbTableUtils() {
    }

    public static SelectQueryBuilder table(SQLiteDatabase db, String tableName) {
        return new SelectQueryBuilder(db, tableName);
    }

    @SafeVarargs
    public static long insert(SQLiteDatabase db, String tableName, Pair<String, ?>... values) {
        return db.insert(tableName, null, toContentValues(values));
    }

    @SafeVarargs
    public static UpdateQueryBuilder update(SQLiteDatabase db, String tableName, Pair<String, ?>... values) {
        return new UpdateQueryBuilder(db, tableName, toContentValues(values));
    }

    @SafeVarargs
    public static void createTable(SQLiteDatabase db, String tableName, boolean ifNotExists,
            Pair<String, ColumnTypes>... columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ");
        if (ifNotExists) {
            sql.append("IF NOT EXISTS ");
        }
        sql.append('`').append(tableName).append("`(");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columns[i].getFirst()).append(' ').append(columns[i].getSecond().render());
        }
        db.execSQL(sql.append(");").toString());
    }

    public static void dropTable(SQLiteDatabase db, String tableName, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "`" + tableName + "`;");
    }

    static ContentValues toContentValues(Pair<String, ?>[] values) {
        ContentValues contentValues = new ContentValues();
        for (Pair<String, ?> pair : values) {
            Object value = pair.getSecond();
            String key = pair.getFirst();
            if (value == null) {
                contentValues.putNull(key);
            } else if (value instanceof Boolean) {
                contentValues.put(key, (Boolean) value);
            } else if (value instanceof Byte) {
                contentValues.put(key, (Byte) value);
            } else if (value instanceof byte[]) {
                contentValues.put(key, (byte[]) value);
            } else if (value instanceof Double) {
                contentValues.put(key, (Double) value);
            } else if (value instanceof Float) {
                contentValues.put(key, (Float) value);
            } else if (value instanceof Integer) {
                contentValues.put(key, (Integer) value);
            } else if (value instanceof Long) {
                contentValues.put(key, (Long) value);
            } else if (value instanceof Short) {
                contentValues.put(key, (Short) value);
            } else {
                contentValues.put(key, value.toString());
            }
        }
        return contentValues;
    }

    /**
     * Turns Anko's "{name}" placeholders into "?" and returns the arguments in their order.
     */
    @SafeVarargs
    static String[] bindNamed(StringBuilder selection, Pair<String, ?>... args) {
        java.util.List<String> bound = new java.util.ArrayList<>();
        int start;
        while ((start = selection.indexOf("{")) >= 0) {
            int end = selection.indexOf("}", start);
            String name = selection.substring(start + 1, end);
            Object value = null;
            for (Pair<String, ?> arg : args) {
                if (arg.getFirst().equals(name)) {
                    value = arg.getSecond();
                }
            }
            bound.add(String.valueOf(value));
            selection.replace(start, end + 1, "?");
        }
        return bound.toArray(new String[0]);
    }
}
