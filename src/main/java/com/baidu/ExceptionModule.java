/*
 * Adapts ExceptionReporter to the Module interface. init creates the reporter, and the other
 * methods forward to it.
 */
package com.baidu;

public final class ExceptionModule implements Module<ExceptionInfo> {
   private ExceptionReporter core;

   @Override
   public void init(ModuleContext moduleContext) {
      // A context of any other type leaves core null, so later calls throw NullPointerException.
      if (moduleContext instanceof ExceptionModuleContext) {
         ExceptionModuleContext exceptionContext = (ExceptionModuleContext)moduleContext;
         this.core = ExceptionReporter.Factory.create(exceptionContext);
      }

   }

   public void addListener(ItemsCallback<? super ExceptionInfo> listener) {
      this.core.load(listener);
   }

   public void stop() {
      this.core.clearRecords();
   }

   /**
    * Passes the raw exception text straight to the reporter to be stored.
    */
   public final void reportException(String exception) {
      this.core.saveRecord(exception);
   }
}
