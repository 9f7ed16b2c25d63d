/*
 * Collects runtime diagnostics: a thread's stack as text, system memory figures, the app's version
 * name and CPU load. Each helper stands alone, with no shared state.
 */
@file:JvmName("SystemUtils")

package com.baidu

import android.app.ActivityManager
import android.content.Context

import java.io.IOException
import java.io.RandomAccessFile

fun stackTraceOf(thread: Thread): String {
    val trace = thread.stackTrace
    val sb = StringBuilder()
    // One frame per line, each ending in a newline; an empty trace gives "".
    for (i in trace.indices) {
        sb.append(trace[i].toString()).appendLine()
    }
    return sb.toString()
}

fun memoryInfo(context: Context): ActivityManager.MemoryInfo {
    // Fills a new MemoryInfo through the ActivityManager reached from the application context.
    val am = context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memoryInfo = ActivityManager.MemoryInfo()
    am.getMemoryInfo(memoryInfo)
    return memoryInfo
}

fun appVersionName(context: Context): String {
    // A null versionName or any lookup exception both give "".
    return try {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}


//Get the system CPU utilization. Here it is the ratio of currently occupied time to total CPU time, sampled over 360 ms.
fun cpuUsage(): Float {
    try {
        val reader = RandomAccessFile("/proc/stat", "r")
        // The first line looks like "cpu  u n s i ...": splitting on runs of spaces puts "cpu" at
        // 0 and the counters from 1.
        val cpuInfos = reader.readLine().split(" +".toRegex()).dropLastWhile { it.isEmpty() }

        // Total is the sum of the first seven counters.
        val currentTotalStartTime = (cpuInfos[1].toLong() + cpuInfos[2].toLong() + cpuInfos[3].toLong()
                + cpuInfos[4].toLong() + cpuInfos[5].toLong() + cpuInfos[6].toLong() + cpuInfos[7].toLong())
        // Busy time counts user, nice and system.
        val currentAchieveStartTime = cpuInfos[1].toLong() + cpuInfos[2].toLong() + cpuInfos[3].toLong()

        try {
            // An interrupt is swallowed, so the sample window can be shorter than 360 ms.
            Thread.sleep(360)
        } catch (e: Exception) {
        }

        reader.seek(0)
        val load = reader.readLine()
        reader.close()
        val cpuInfos2 = load.split(" +".toRegex()).dropLastWhile { it.isEmpty() }

        val currentTotalEndTime = (cpuInfos2[1].toLong() + cpuInfos2[2].toLong()
                + cpuInfos2[3].toLong() + cpuInfos2[4].toLong() + cpuInfos2[5].toLong()
                + cpuInfos2[6].toLong() + cpuInfos2[7].toLong())
        val currentAchieveEndTime = cpuInfos2[1].toLong() + cpuInfos2[2].toLong() + cpuInfos2[3].toLong()

        // Busy rising 1000 to 1090 while total rises 5000 to 5360 gives 90 / 360 * 100 = 25.
        return (currentAchieveEndTime - currentAchieveStartTime).toFloat() / (currentTotalEndTime - currentTotalStartTime) * 100
    } catch (e: IOException) {
        e.printStackTrace()
    }
    // Only an IOException leads here; parse or index errors propagate.
    return 0f
}
