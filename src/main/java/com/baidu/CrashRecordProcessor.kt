/*
 * Saves a NativeCrashRecord on the database executor and waits up to 5 seconds. If a stored row
 * has the same hash, that row's count is raised and the row is written back; otherwise the record
 * is inserted as a new row. The record passed in is returned unchanged.
 */
package com.baidu

import android.content.Context
import java.util.HashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * 数据处理类，实现将崩溃信息保存进数据库
 */
class CrashRecordProcessor : InfoProcessor<NativeCrashRecord>() {
    override fun process(info: NativeCrashRecord, moduleContext: ModuleContext): NativeCrashRecord {
        try {
            val tableKey = CrashKeys.INSTANCE.tableName //获取表名
            val task = ThreadPools.getDbExecutor().submit(RecordSaveTask(moduleContext.getApplication(), tableKey, info))
            // Only a timeout is caught; the save may still finish later on the executor, and any
            // other exception propagates.
            task.get(5000, TimeUnit.MILLISECONDS)
        } catch (e: TimeoutException) {
        }
        return info
    }

    private class RecordSaveTask(private val context: Context, private val tableKey: String,
            private val record: CrashRecord) : Runnable{
        override fun run() {
            FlywheelDatabase.Companion.getInstance(context.applicationContext).use { db ->
                val crashRecord: CrashRecord? = DbTableUtils.table(db, tableKey).whereHash(record.hash)
                        .queryFirst {
                            //用反射创建与 record 同类型的记录对象
                            record.javaClass.getDeclaredConstructor(MutableMap::class.java).newInstance(HashMap(it))
                        }
                if (crashRecord == null) {
                    //若数据库中不存在同种错误则插入
                    DbTableUtils.insert(db, tableKey, *record.toPairs())
                } else {
                    //否则错误数量+1
                    (crashRecord as NativeCrashRecord).count += 1
                    DbTableUtils.update(db, tableKey, *crashRecord.toPairs())
                            .whereArgs("hash = {hashcode}", "hashcode" to crashRecord.hash)
                            .execute()
                }
            }
        }

    }


}
