/*
 * Keeps search history per type in the search_record table of a HistoryDBHelper database, and
 * caches hot-word lists as newline-joined strings in the default preferences. getInstance hands
 * out one shared instance. Each database method opens its own connection and closes it in finally,
 * and it swallows exceptions, so callers get an empty list, -1 or no effect instead. saveRecord
 * refreshes or inserts a row and then trims the type to its ten newest rows, and queryRecords
 * reads rows back newest first.
 */
package com.baidu.input.layout.store.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.search.db.HistoryDBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 搜索模块，提供本地数据，包括搜索建议的历史记录数据库以及热词缓存
 */
public class StoreSearchLocalDataSource implements IStoreSearchDataSource.Local {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile StoreSearchLocalDataSource instance = null;
    private HistoryDBHelper historyDbHelper = null;

    public static StoreSearchLocalDataSource getInstance(Context context) {
        if (instance == null) {
            synchronized(StoreSearchLocalDataSource.class) {
                if (instance == null) {
                    instance = new StoreSearchLocalDataSource(context);
                }
            }
        }
        return instance;
    }

    private StoreSearchLocalDataSource(Context context) {
        historyDbHelper = new HistoryDBHelper(context);
    }

    @Override
    public synchronized void saveRecord(String word, int type) {
        final String[] columns = new String[]{"id"};
        final String where = "record = ? and type = ?";
        final String[] whereArgs = new String[]{word, String.valueOf(type)};
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = historyDbHelper.getWritableDatabase();
            cursor = db.query("search_record", columns, where, whereArgs, null, null, null);
            ContentValues values = new ContentValues();
            // An existing row only gets a new update_time, which moves it to the front of the
            // newest-first order; trimming follows only an insert, because only inserts add rows.
            if (cursor.moveToNext()) {
                values.put("update_time", System.currentTimeMillis());
                db.update("search_record", values,
                        where,
                        whereArgs);
            } else {
                values.put("record", word);
                values.put("type", type);
                values.put("update_time", System.currentTimeMillis());
                db.insert("search_record", columns[0], values);
                trimRecords(db, type, 10);
            }
        } catch ( Exception e ) {
            //ignored
        } finally {
            if ( cursor != null ) cursor.close();
            if ( db != null ) db.close();
        }
    }

    @Override
    public List<String> loadCachedHotWords(int type) {
        // Returns the ten newest history rows of the type from the database, not from the
        // preferences.
        return getRecordsLimited(10, type);
    }

    public List<String> getRecordsLimited(int affordable, int type) {
        return queryRecords(affordable, type, null);
    }

    public List<String> queryRecords(
            int affordable, int type, String filter) {
        List<String> result = new ArrayList<>();
        final String[] columns = new String[]{"record"};
        // A null filter matches every row of the type; otherwise the record must contain the
        // filter, e.g. filter "cat" binds "%cat%".
        final String selection = "type = ?" + (filter == null ? ""
                : " and record like ?");
        final String[] selectionArgs = filter == null ? new String[]{String.valueOf(type)}
                : new String[]{String.valueOf(type), "%" + filter + "%"};
        // Zero or a negative count adds no LIMIT clause, so every matching row is returned.
        final String limit = affordable > 0 ? String.valueOf(affordable) : null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = historyDbHelper.getReadableDatabase();
            cursor = db.query("search_record", columns, selection, selectionArgs,
                    null, null, "update_time desc", limit);
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } catch ( Exception e ) {
            //ignored
        } finally {
            if ( cursor != null ) cursor.close();
            if ( db != null ) db.close();
        }
        return result;
    }

    @Override
    public int getRecordCount(int type) {
        // Deletes every history row of the type and returns how many were removed, or -1 if the
        // database call throws.
        final String selection = "type = ?";
        final String[] selectionArgs = new String[]{String.valueOf(type)};
        SQLiteDatabase db = null;
        try {
            db = historyDbHelper.getWritableDatabase();
            return db.delete("search_record", selection, selectionArgs);

        } catch ( Exception e ) {
            return -1;
        } finally {
            if ( db != null ) db.close();
        }
    }

    private void trimRecords(SQLiteDatabase db, int type, int affordable) {
        // Deletes rows of the type when it holds more than affordable rows and their update_time
        // is older than the oldest of the newest affordable times. With affordable 10 and eleven
        // rows stamped 1 to 11, the newest ten are 2..11 and their minimum is 2, so only the row
        // stamped 1 goes. Rows whose time equals that minimum are kept.
        db.execSQL(String.format(
                "delete from %2$s where " +

                        //数量判断
                        "(select count(%1$s) from %2$s where %5$s=%6$s) > %3$d " +

                        //依据时间判断是否为较旧的记录
                        "and %4$s < " +
                        // 选出affordable条记录中最老的记录
                        "(select min(%4$s) from " +
                        "(select %4$s from %2$s where %5$s=%6$s order by %4$s desc limit %3$d)" +
                        ")" +

                        //类别一致
                        "and %5$s=%6$s",

                /*占位顺序*/
                /*1$*/"id",
                /*2$*/ "search_record",
                /*3$*/affordable,
                /*4$*/ "update_time",
                /*5$*/ "type",
                /*6$*/type));
    }

    @Override
    public List<String> loadCachedRecords(int type) {
        String spString = null;
        // Type 1 reads preference key 302 and type 2 reads key 301, the same keys saveHotWords
        // writes; any other type yields an empty list.
        switch (type) {
            case 1:
                spString = PreferenceManager.defaultPreference.getString(302, null);
                break;
            case 2:
                spString = PreferenceManager.defaultPreference.getString(301, null);
                break;
        }
        return TextUtils.isEmpty(spString) ? Collections.<String>emptyList()
                : Arrays.asList((spString.split("\\n")));
    }

    @Override
    public void saveHotWords(List<String> words, int type) {
        StringBuilder builder = new StringBuilder();
        // Joins words with newlines and no trailing separator, so ["a", "b"] becomes a, newline,
        // b. A word containing a newline reads back as two words, and an empty list stores an
        // empty string that reads back as an empty list.
        for (String s : words) {
            builder.append(builder.length() == 0 ? "" : "\n")
                    .append(s);
        }
        switch (type) {
            case 1:
                PreferenceManager.defaultPreference.putString(302, builder.toString()).apply();
                break;
            case 2:
                PreferenceManager.defaultPreference.putString(301, builder.toString()).apply();
                break;
        }
    }

    @Override
    public void release() {
        // Only clears the shared reference, so the next getInstance builds a fresh helper; objects
        // that still hold the old instance keep using it.
        if (instance != null) {
            synchronized (StoreSearchLocalDataSource.class) {
                if (instance != null) {
                    instance = null;
                }
            }
        }
    }
}
