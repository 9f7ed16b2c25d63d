package com.baidu

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/*
 * Stand-in for Anko SQLite's receiver forms: ManagedSQLiteOpenHelper.use with the database as
 * receiver, and Cursor.use closing the cursor after the block.
 */

fun <T> SQLiteHelperBase.runWith(f: SQLiteDatabase.() -> T): T = use { db -> db.f() }

fun <T> Cursor.useWrapper(f: Cursor.() -> T): T = try {
    f()
} finally {
    close()
}
