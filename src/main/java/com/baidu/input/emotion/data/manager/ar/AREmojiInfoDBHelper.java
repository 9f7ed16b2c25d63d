/*
 * Creates the ar_emoji table directly through SQLiteOpenHelper, with an autoincrement id plus
 * fifteen text and integer columns. onCreate builds the table. onDowngrade drops and rebuilds it,
 * which discards all rows.
 */
package com.baidu.input.emotion.data.manager.ar;

import android.annotation.TargetApi;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.common.Macro;

public class AREmojiInfoDBHelper extends SQLiteOpenHelper {

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase);
    }

    private void createTable(SQLiteDatabase db) {
        // The first format argument is the table name. Arguments two to seventeen are the column
        // names, filled in by position.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                String.format(" %1$s(%2$s integer primary key autoincrement,%3$s text, %4$s text, %5$s text, %6$s text, %7$s text, %8$s integer default 0, %9$s text, %10$s integer, %11$s integer, %12$s integer,%13$s integer, %14$s integer default 0, %15$s integer default 0,  %16$s integer default 0, %17$s text);",
                        "ar_emoji", "id", "name", "url", "icon_url", "share_icon_url",
                        "key", "fight", "submit", "time_stamp",
                        "width", "height", "type",
                        "publish", "server_id", "material_id",
                        "icon_extract_frame_gif_url"));
    }

    private void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "ar_emoji");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
        createTable(db);
        // The default SQLiteOpenHelper.onDowngrade throws. The catch keeps that from reaching the
        // caller once the table has been rebuilt, and logs it only in debug builds.
        try {
            super.onDowngrade(db, oldVersion, newVersion);
        } catch (Exception e) {
            if (Macro.DEBUG) {
                BDLog.i(e);
            }
        }
    }


    protected AREmojiInfoDBHelper() {
        // The database name is null, which SQLiteOpenHelper treats as an in-memory database, at
        // version 1.
        super(null, null, null, 1);
    }
}
