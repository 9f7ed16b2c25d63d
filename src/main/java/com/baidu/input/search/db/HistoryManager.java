/*
 * Keeps the app's search history. A single instance wraps HistoryDBHelper, and each public call
 * opens the database, runs one query, update or delete, and closes it again. Rows are keyed by
 * name and tab type: recordUpload inserts or bumps them, queryHistory lists them newest first, and
 * the uploaded-count methods let a caller read rows with pending counts and then reset them. As a
 * DataSetObservable, it sends notifyChanged to registered observers after inserts, updates and
 * single deletes, and notifyInvalidated after a tab is cleared. Database errors are swallowed and
 * returned as empty lists, 0 or -1.
 */
package com.baidu.input.search.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.baidu.input.common.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public final class HistoryManager extends DataSetObservable {

    private HistoryDBHelper dbHelper;
    private static volatile HistoryManager sInstance;

    private HistoryManager(Context context) {
        dbHelper = new HistoryDBHelper(context);
    }

    /**
     * Double-checked locking on the volatile field builds one instance. Only the first caller's
     * context reaches HistoryDBHelper, and later contexts are ignored.
     */
    public static HistoryManager getInstance(Context context) {
        if (null == sInstance) {
            synchronized (HistoryManager.class) {
                if (null == sInstance) {
                    sInstance = new HistoryManager(context);
                }
            }
        }

        return sInstance;
    }

    public List<String> getHistory(int maxCount, int tabType) {
        return queryHistory(null, maxCount, tabType);
    }

    /**
     * An empty or null queryText lists the whole tab. Otherwise the name must contain queryText,
     * and any % or _ inside queryText also acts as a LIKE wildcard. A maxCount of 0 or below
     * passes a null limit, so every matching row is returned, ordered by update_time with the
     * newest first.
     */
    public List<String> queryHistory(String queryText, int maxCount, int tabType) {
        List<String> histories = new ArrayList<String>();
        String[] columns = {"name"};
        String limit = (maxCount > 0) ? String.valueOf(maxCount) : null;
        String whereClause;
        String[] whereArgs = null;
        if (!TextUtils.isEmpty(queryText)) {
            whereClause = buildTabWhereClause(tabType) + " and " + "name"
                    + " like ?";
            whereArgs = new String[]{"%" + queryText + "%"};
        } else {
            whereClause = buildTabWhereClause(tabType);
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(HistoryDBHelper.HISTORY_TABLE_NAME, columns,
                    whereClause, whereArgs, null, null, "update_time" + " desc", limit);

            while (cursor.moveToNext()) {
                histories.add(cursor.getString(0));
            }
        }  catch (final Exception e) {
            return histories;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }

        return histories;
    }

    /**
     * Removes every row the tab filter matches, so tab 1 also clears rows stored under tab 0. When
     * something was deleted it signals notifyInvalidated rather than notifyChanged.
     */
    public int deleteByTab(int tabType) {
        int result = 0;
        SQLiteDatabase db = null;
        String whereClause = buildTabWhereClause(tabType);
        try {
            db = dbHelper.getWritableDatabase();
            result = db.delete(HistoryDBHelper.HISTORY_TABLE_NAME, whereClause, null);
            if (result > 0) {
                notifyInvalidated();
            }
            return result;
        } catch (final Exception e) {
            return 0;
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }

    /**
     * Tab 1 also matches rows stored with tab_type 0, giving (tab_type = 0 or tab_type = 1). Every
     * other value, including unlisted ones, matches only its own tab_type. The number is written
     * into the SQL text, not bound as an argument.
     */
    private String buildTabWhereClause(int tabType) {
        switch (tabType) {
            case 0:
                return "tab_type" + " = " + tabType;
            case 1:
                return "(" + "tab_type" + " = "
                        + 0 + " or " + "tab_type" + " = " + tabType + ")";
            case 2:
                return "tab_type" + " = " + tabType;
            case 3:
                return "tab_type" + " = " + tabType;
            case 4:
                return "tab_type" + " = " + tabType;
            case 5:
                return "tab_type" + " = " + tabType;
            default:
                return "tab_type" + " = " + tabType;
        }
    }

    public int deleteByName(String name, int tabType) {
        // Deletes only rows with exactly this name under the tab filter. For tab 1 that includes
        // the same name stored under tab 0.
        String whereClause = "name" + " = ?  and " + buildTabWhereClause(tabType);
        String[] whereArgs = {name};
        int result = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            result = db.delete(HistoryDBHelper.HISTORY_TABLE_NAME, whereClause, whereArgs);
            if (result > 0) {
                notifyChanged();
            }
            return result;
        } catch (final Exception e) {
            return 0;
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }

    /**
     * Works as an upsert on name and tab. An existing row gets its upload count raised by one and
     * its time refreshed; otherwise a new row starts at count 1. It returns the row id, or -1 when
     * the insert or the query fails. The method is synchronized, so two calls on the shared
     * instance cannot both miss the row and insert it twice.
     */
    public synchronized long recordUpload(String name, int tabType) {
        String[] columns = {"uploaded_count", BaseColumns._ID};
        String whereClause = "name" + " = ? and " + buildTabWhereClause(tabType);
        String[] whereArgs = {name};

        SQLiteDatabase db = null;
        Cursor cursor = null;

        long id = -1L;
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.query(HistoryDBHelper.HISTORY_TABLE_NAME,
                    columns, whereClause, whereArgs, null, null, null);

            ContentValues values = new ContentValues();

            // For tab 1 the lookup also matches a tab 0 row, so an existing tab 0 entry is bumped
            // instead of a tab 1 row being inserted. The update uses the same filter, so every
            // matching row receives the first row's count plus one.
            if (cursor.moveToNext()) {
                values.put("update_time", System.currentTimeMillis());
                values.put("uploaded_count",
                        cursor.getInt(0) + 1);

                id = cursor.getInt(1);
                int updateResult = db.update(HistoryDBHelper.HISTORY_TABLE_NAME,
                        values, whereClause, whereArgs);
                if (updateResult > 0) {
                    notifyChanged();
                }
            } else {
                values = new ContentValues();
                values.put("name", name);
                values.put("update_time", System.currentTimeMillis());
                values.put("uploaded_count", 1);
                values.put("tab_type", tabType);
                id = db.insert(HistoryDBHelper.HISTORY_TABLE_NAME, BaseColumns._ID, values);
                // Trimming runs only after an insert. It counts rows across all tabs, keeping the
                // table near 50 rows.
                trimHistory(db, 50);

                if (-1L != id) {
                    notifyChanged();
                }
            }

        } catch (final Exception e) {
            return id;
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }
        }
        return id;
    }

    /**
     * Returns an empty list when the database cannot be opened or the query fails.
     */
    public List<UploadedHistoryBean> getUploadedHistory(int maxCount) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            return queryUploadedHistory(maxCount, db);
        } catch (final Exception e) {
            return new ArrayList<UploadedHistoryBean>();
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }

    private List<UploadedHistoryBean> queryUploadedHistory(int maxCount, SQLiteDatabase db) {
        Cursor cursor = null;
        List<UploadedHistoryBean> beans = new ArrayList<UploadedHistoryBean>();

        String[] columns = {"name", "uploaded_count"};
        // Only rows with a pending count are returned, highest count first and, among equal
        // counts, newest first. Unlike queryHistory, maxCount goes straight into LIMIT, so 0
        // returns no rows.
        String whereClause = "uploaded_count" + " >  0";
        String orderByClause = "uploaded_count" + " desc , "
                + "update_time"
                + " desc";
        try {
            cursor = db.query(HistoryDBHelper.HISTORY_TABLE_NAME,
                    columns, whereClause,
                    null, null, null,
                    orderByClause, String.valueOf(maxCount));

            while (cursor.moveToNext()) {
                beans.add(new UploadedHistoryBean(cursor.getString(0), cursor.getInt(1)));
            }
        } catch (final Exception e) {
            return beans;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return beans;
    }

    /**
     * Sets the count of each bean's name to 0, so those names drop out of getUploadedHistory until
     * recordUpload raises them again. When CollectionUtil.isEmpty reports no beans, it returns
     * before opening the database.
     */
    public void clearUploadedCounts(List<UploadedHistoryBean> beans) {
        if (CollectionUtil.isEmpty(beans)) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            List<String> keywords = new ArrayList<String>();
            for (UploadedHistoryBean bean : beans) {
                keywords.add(bean.getName());
            }
            zeroUploadedCounts(keywords, db);
        } catch (final Exception e) {
            // do nothing
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }

    private int zeroUploadedCounts(List<String> names, SQLiteDatabase db) {
        if (CollectionUtil.isEmpty(names)) {
            return 0;
        }

        // Builds one placeholder per name and drops the trailing comma. For example, two names
        // give "name in ( ?,? )", bound to the names in list order.
        StringBuilder builder = new StringBuilder();
        builder.append("( ");
        for (String name : names) {
            builder.append("?").append(",");
        }
        builder.deleteCharAt(builder.lastIndexOf(","));

        String whereClause = "name" + " in "
                + builder.append(" )").toString();
        int result = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("uploaded_count", 0);
            // The filter has no tab condition, so a name's count is reset in every tab. Duplicate
            // names only add duplicate placeholders.
            result = db.update(HistoryDBHelper.HISTORY_TABLE_NAME, values, whereClause,
                    names.toArray(new String[0]));
            if (result > 0) {
                notifyChanged();
            }
        } catch (Exception e) {
            // do nothing
        }

        return result;
    }

    private void trimHistory(SQLiteDatabase db, int remains) {
        // Deletes rows older than the remains-th newest update_time, and only when the table holds
        // more than remains rows. With remains 50 and 51 rows, the subquery takes the 50 newest
        // times and their minimum, and the one older row is removed. Rows tied with that minimum
        // survive, so the count can stay above 50.
        String sql = String
                .format("delete from %2$s where (select count(%1$s) from %2$s )> %3$d and %4$s < (select min(%4$s) from (select %4$s from %2$s order by %4$s desc limit %3$d))",
                        BaseColumns._ID, HistoryDBHelper.HISTORY_TABLE_NAME,
                        remains, "update_time");

        db.execSQL(sql);
    }

    /**
     * Immutable pair of a history name and its pending upload count, built from query rows by
     * queryUploadedHistory.
     */
    public static class UploadedHistoryBean {

        private final String name;
        private final int count;

        UploadedHistoryBean(String name, int count) {
            super();
            this.count = count;
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public String getName() {
            return name;
        }


        @Override
        public String toString() {
            return "UploadedHistoryBean [name=" + name + ", count=" + count + "]";
        }
    }

}
