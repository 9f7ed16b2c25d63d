/*
 * Opens the information.db SQLite file at version 1 and creates its one info table: an
 * autoincrement id, a role, and one text column per contact field.
 */
package com.baidu.input.ime.smartreply.info;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InformationHelper extends SQLiteOpenHelper {

    InformationHelper(Context context) {
        super(context, "information.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS info"
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT, role VARCHAR, mobile VARCHAR," +
                " qq VARCHAR, weixin VARCHAR, officeaddress VARCHAR, homeaddress VARCHAR, email VARCHAR)");
    }

    /**
     * Empty, so a higher version number leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
