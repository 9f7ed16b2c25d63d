/*
 * Installs crash capture and feeds each crash into the module as a StackTraceEvent. Native dumps
 * come through the listener given to NativeCrashCapture and are read back from their file. Java
 * crashes come through the default uncaught exception handler. Stored records are loaded or
 * cleared on the database executor, and nothing is captured until start is called.
 */
package com.baidu

import android.util.Log
import com.baidu.disasterrecovery.nativecrashcatch.NativeCrashCapture
import java.io.File
import java.io.IOException
import java.util.HashMap

/**
 * 崩溃模块，用于抓取崩溃信息
 */
class CrashReporter(private val context: CrashModuleContext ) : EventModule<NativeCrashRecord>(context) {


    fun getContext() = context

    override fun loadRecords(listener: ItemsCallback<in NativeCrashRecord>) {
        // Returns at once; the listener is called later on the database executor thread.
        ThreadPools.getDbExecutor().submit(RecordLoadTask(listener))
    }

    override fun clearTables() {
        TableCleaner.clearTable(context.getApplication(), CrashKeys.INSTANCE.tableName)
    }

    override fun start() {
        NativeCrashCapture.init(context.getCrashDirPath(), object : CrashDumpListener {
            override fun crashDumpBegin(param: String) {}
            override fun crashDumpEnd(filePath: String) = reportCrashFile(filePath)
        })
        // Any previously installed default handler is called after the crash is recorded.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t: Thread, e: Throwable ->  reportCrash(t, e); previousHandler?.uncaughtException(t, e) }
    }

    private fun reportCrashFile(dumpLogPath: String) {
        val stack = readCrashFile(dumpLogPath)
        // A dump file that cannot be read gives null and is dropped with no event.
        if (stack != null) {
            context.onStackTrace(stack)
            submitRecord(stack, true)
        }
    }

    private fun reportCrash(t: Thread, e: Throwable) {
        context.onError(e)
        // Every StackOverflowError is recorded as the same fixed text, so all of them share one
        // hash and are counted as one record.
        val stack =  when (e) {
            is StackOverflowError -> {
                "StackOverflow"
            }
            else -> {
                Log.getStackTraceString(e)
            }
        }
        submitRecord(stack, false)
    }

    private fun submitRecord(stackTrace: String, isNative: Boolean) {
        dispatchEvent(StackTraceEvent(stackTrace, isNative))
    }

    private fun readCrashFile(dumpLogPath: String): String? = try {
        File(dumpLogPath).readText()
    } catch (e: IOException) {
        null
    }

    /**
     * 从数据库读取全部崩溃记录并回调给 listener
     */
    private inner class RecordLoadTask(private val listener: ItemsCallback<in NativeCrashRecord>) :
            Runnable {
        override fun run() {
            FlywheelDatabase.Companion.getInstance(getContext().getApplication()).use { db ->
                val list =
                        DbTableUtils.table(db, CrashKeys.INSTANCE.tableName)
                                .queryList { NativeCrashRecord(HashMap(it)) }
                // Each row is copied into a HashMap, so every record owns a mutable map.
                listener.onItemsUpdated(list)
            }
        }
    }

    companion object Factory {
        fun create(context: CrashModuleContext): CrashReporter {
            return CrashReporter(context)
        }
    }
}
