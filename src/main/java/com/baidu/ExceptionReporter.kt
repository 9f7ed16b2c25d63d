/*
 * Stores exception strings as rows of one database table and reads them back, with both jobs
 * submitted to the database executor. saveRecord adds the module name and current time, then
 * SaveRecordTask inserts a new row or replaces the row with the same hash. LoadRecordsTask turns
 * every row into an ExceptionInfo for a callback.
 */
package com.baidu

import android.content.Context

class ExceptionReporter private constructor(private val context: ExceptionModuleContext) {

    /**
     * The callback is invoked on the database executor thread, not on the thread that called load.
     */
    private inner class LoadRecordsTask(private val listener: ItemsCallback<in ExceptionInfo>) : Runnable {

        override fun run() {
            val db = FlywheelDatabase.Companion.getInstance(context.application)
            db.runWith {
                val infoList = DbTableUtils.table(this, ExceptionKeys.INSTANCE.tableName).queryList {
                    ExceptionInfo(hashMapOf<String, Any?>().apply { putAll(it) })
                }
                listener.onItemsUpdated(infoList)
            }
        }
    }

    private class SaveRecordTask(private val context: Context, private val tableName: String, private val info: CrashRecord) : Runnable {

        override fun run() {
            val db = FlywheelDatabase.Companion.getInstance(context.applicationContext)
            db.runWith {
                // Each row is copied into a map and passed to a constructor of the record's
                // runtime class that takes a Map, so any CrashRecord saved here needs that
                // constructor.
                val record = DbTableUtils.table(this, tableName).whereHash(info.hash).queryFirst<CrashRecord> {
                    info::class.java.getDeclaredConstructor(Map::class.java).newInstance(hashMapOf<String, Any?>().apply { putAll(it) }) as CrashRecord
                }

                // Repeats of one hash keep a single row, updated in place.
                if (record == null) {
                    DbTableUtils.insert(this, tableName, *info.toPairs())
                } else {
                    DbTableUtils.update(this, tableName, *info.toPairs()).where("hash = {hashcode}", "hashcode" to record.hash).execute()
                }
            }
        }
    }

    fun load(listener: ItemsCallback<in ExceptionInfo>) {
        ThreadPools.getDbExecutor().submit(LoadRecordsTask(listener))
    }

    /**
     * Called directly, not submitted to the database executor.
     */
    fun clearRecords() {
        TableCleaner.clearTable(context.application, ExceptionKeys.INSTANCE.tableName)
    }

    fun saveRecord(exceptionString: String) {
        val info = ExceptionInfo(exceptionString, buildInfo(), System.currentTimeMillis())
        ThreadPools.getDbExecutor().submit(SaveRecordTask(context.application, ExceptionKeys.INSTANCE.tableName, info))
    }

    /**
     * For a module named "net" this yields "net\n".
     */
    private fun buildInfo(): String {
        return StringBuilder().apply {
            append(context.moduleName).append("\n")
        }.toString()
    }

    companion object Factory {
        fun create(context: ExceptionModuleContext) = ExceptionReporter(context)
    }
}
