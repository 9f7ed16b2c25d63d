/*
 * Marker type for the events passed to an EventSink; StackTraceEvent implements it.
 */
package com.baidu;

public abstract interface ModuleEvent {
}
