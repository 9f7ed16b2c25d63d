/*
 * Deletes every row of the named table on the database executor without waiting for it to finish.
 */
package com.baidu

import android.content.Context

object TableCleaner {

    fun clearTable(context: Context, tableName: String) {
        ThreadPools.getDbExecutor().submit(Runnable {
            FlywheelDatabase.Companion.getInstance(context.applicationContext).use { db ->
                db.deleteFromTable(tableName)
            }
        })
    }
}
