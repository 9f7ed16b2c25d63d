/*
 * Keeps one shared, writable handle on the info table, and reads and writes rows matched by role.
 * Writes and the close are queued on one background thread, so they run in the order they were
 * called. Reads run at once on the caller's thread, against the same handle. saveField first looks
 * up the role through queryInfo to choose between insert and update. Once the queued close in
 * release has run, later queries throw inside their try blocks and return null.
 */
package com.baidu.input.ime.smartreply.info;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.input.pub.Global;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InformationManager {

    private ExecutorService executor;
    SQLiteDatabase database;

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile InformationManager instance;

    public static InformationManager getInstance() {
        if (instance == null) {
            synchronized (InformationManager.class) {
                if (instance == null) {
                    instance = new InformationManager();
                }
            }
        }
        return instance;
    }

    private InformationManager() {
        executor = Executors.newSingleThreadExecutor();
        InformationHelper informationHelper = new InformationHelper(Global.getAppContext());
        // On first open, getWritableDatabase runs InformationHelper.onCreate, so the table exists
        // before any read or write here.
        database = informationHelper.getWritableDatabase();
    }

    public void saveField(final String column, final String value, final String role) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(column, value);
                values.put("role", role);
                // The lookup runs inside the task, so it sees every write queued before it. A role
                // with no row gets a new row that holds only this column and role; the other
                // columns stay null. An existing row has just this column and role overwritten.
                if (queryInfo(role) == null) {
                    database.insert("info", null, values);
                } else {
                    database.update("info", values, "role = ?", new String[]{role});
                }
            }
        });
    }

    public String queryField(String column, String role) {
        String value = null;
        try {
            // An unknown column name makes query throw; the catch below turns that into a null
            // result.
            Cursor cursor = database.query("info", new String[]{column}, "role = ?", new String[]{role}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first matching row is read, even if several rows share the role.
                cursor.moveToFirst();
                value = cursor.getString(cursor.getColumnIndex(column));
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return value;
    }

    final Info queryInfo(String role) {
        Info info = null;
        try {
            // A null projection returns every column, which the lines below read by name.
            Cursor cursor = database.query("info", null, "role = ?", new String[]{role}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                info = new Info();
                // The role is copied from the argument, not read back from the cursor.
                info.role = role;
                info.id = cursor.getInt(cursor.getColumnIndex("id"));
                info.officeAddress = cursor.getString(cursor.getColumnIndex("officeaddress"));
                info.homeAddress = cursor.getString(cursor.getColumnIndex("homeaddress"));
                info.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                info.qq = cursor.getString(cursor.getColumnIndex("qq"));
                info.weixin = cursor.getString(cursor.getColumnIndex("weixin"));
                info.email = cursor.getString(cursor.getColumnIndex("email"));
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return info;
    }

    public void release() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked so that a second release, queued after the first, does not close an
                // already closed database.
                if (database.isOpen()) {
                    database.close();
                }
            }
        });
    }
}
