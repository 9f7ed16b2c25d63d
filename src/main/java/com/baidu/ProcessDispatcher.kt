/*
 * Runs a crash record through the module's processors, in list order, on the process executor,
 * then passes the final result to prepare.
 */
package com.baidu

import java.util.concurrent.Future

object ProcessDispatcher {

    private class ProcessTask(private val info: CrashRecord, private val moduleContext: ModuleContext) : Runnable {

        override fun run() {
            var processedInfo: CrashRecord = info
            // Each processor receives the previous one's output; with an empty list, prepare gets
            // the original record.
            for (processor in moduleContext.infoList) {
                // A processor returning null drops the record.
                processedInfo = processor.process(processedInfo, moduleContext) ?: return
            }
            moduleContext.prepare(moduleContext.application, processedInfo)
        }
    }

    fun dispatch(info: CrashRecord, moduleContext: ModuleContext): Future<*> {
        return ThreadPools.getProcessExecutor().submit(ProcessTask(info, moduleContext))
    }
}
