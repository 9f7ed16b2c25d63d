/*
 * Turns each stack-trace event into a crash record, saves it and then ends the process. A native
 * crash gets the stack of the named crashing thread appended, while a Java stack is cut to 10240
 * characters. The record goes to ProcessDispatcher, and the handler waits up to 2 seconds for it.
 * A shared counter tracks the saves still running, so only the last one to finish exits. dispatch
 * must run first because it sets the context that findThreadStack reads.
 */
package com.baidu

import android.text.TextUtils
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * 崩溃事件处理类
 */
class CrashEventHandler : EventSink() {
    lateinit var context: CrashModuleContext
    /**
     * Number of handleEvent calls still waiting on their save: each call adds one before waiting
     * and removes one after.
     */
    private val count = AtomicInteger(0)

    override fun dispatch(moduleContext: ModuleContext, event: ModuleEvent) {
        // The cast throws ClassCastException for any other ModuleContext, and each call replaces
        // the stored context.
        this.context = moduleContext as CrashModuleContext
        when(event){
            is StackTraceEvent -> handleEvent(event)
        }
    }

    private fun handleEvent(event: StackTraceEvent) {
        // The native check runs first, so native stacks are never truncated, even when they are
        // longer than 10240 characters.
        val stack = when {
            event.isNativeFlag() -> {
                //Native 崩溃附加相关线程的调用栈
                event.getStack() + findThreadStack(extractThreadName(event.getStack()))
            }
            event.getStack().length > 10240 -> {
                //Java 崩溃堆栈最长记录10k
                event.getStack().substring(0, 10240)
            }
            else -> {
                event.getStack()
            }
        }
        val record = NativeCrashRecord(stack, event.isNativeFlag())
        count.addAndGet(1)
        // A timeout or any other exception from the save is swallowed, so the exit check below is
        // still reached.
        try {
            //将崩溃信息存入数据库并阻塞等待2s
            ProcessDispatcher.dispatch(record, context).get(2000, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
        }
        // With two overlapping crashes, the first to finish sees 1 and returns, and the second
        // sees 0 and exits.
        if (count.addAndGet(-1) <= 0) {
            //无正在存储数据库的任务即可结束进程
            System.exit(0)
        }
    }

    /**
     * 输出名为 targetThreadName 的线程调用栈；找不到时输出最后一个主线程或名称包含于包名中的线程调用栈
     */
    private fun findThreadStack(targetThreadName: String?): String {
        if (TextUtils.isEmpty(targetThreadName)) {
            return ""
        }
        var lastExceptionThread: Thread? = null
        // An exact name match returns at once; otherwise the last "main" thread, or a thread whose
        // name is a substring of the package name, wins, in map iteration order.
        for ((k, _) in Thread.getAllStackTraces()) {
            if (k.name == targetThreadName) {
                return k.stackTraceString()
            } else if (k.name == "main" || context.getApplication().packageName.contains(k.name)) {
                lastExceptionThread = k
            }
        }
        return lastExceptionThread?.stackTraceString().orEmpty()
    }

    /**
     * 从崩溃信息中获取崩溃线程的名称
     */
    private fun extractThreadName(stack: String) = try {
        // For "name: main >>>" this gives "main"; with no ">>>" the end index is -1, substring
        // throws and null is returned.
        stack.substring(stack.indexOf("name:") + 5, stack.indexOf(">>>"))
            .trim()
    } catch (e: StringIndexOutOfBoundsException) {
        null
    }
}

/**
 * Writes the header "name: <name> >>>" that extractThreadName parses, then one tab-indented "at"
 * line per frame.
 */
private fun Thread.stackTraceString(): String {
    val builder = StringBuilder().append("name: ").append(name).append(" >>>\n")
    for (element in stackTrace) {
        builder.append("\tat ").append(element).append('\n')
    }
    return builder.toString()
}
