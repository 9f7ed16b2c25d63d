/*
 * Base for reporters. It keeps the context and the sink fetched once at construction, and
 * dispatchEvent forwards each event with that context.
 */
package com.baidu;

public abstract class EventModule<T extends CrashRecord> {
   private final ModuleContext moduleContext;
   private final EventSink eventSink;

   public void dispatchEvent(ModuleEvent event) {
      EventSink sink = this.eventSink;
      // With a null sink, events are dropped without error.
      if (sink != null) {
         sink.dispatch(this.moduleContext, event);
      }

   }

   public abstract void loadRecords(ItemsCallback<? super T> listener);

   public abstract void clearTables();

   public abstract void start();

   public EventModule(ModuleContext moduleContext) {
      this.moduleContext = moduleContext;
      // getRootView runs here, so a context whose getRootView throws, such as the exception and
      // leak contexts, makes construction fail.
      this.eventSink = this.moduleContext.getRootView();
   }
}
