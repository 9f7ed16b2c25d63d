/*
 * Receives module events together with the context they came from.
 */
package com.baidu;

public abstract class EventSink {
   public abstract void dispatch(ModuleContext moduleContext, ModuleEvent event);
}
