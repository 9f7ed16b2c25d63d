package com.baidu;

public final class ExceptionModule implements Module<ExceptionInfo> {
   private ExceptionReporter core;

   @Override
   public void init(ModuleContext moduleContext) {
      // init must receive an ExceptionModuleContext before the other methods are called. With any
      // other context, core stays null.
      if (moduleContext instanceof ExceptionModuleContext) {
         ExceptionModuleContext exceptionContext = (ExceptionModuleContext)moduleContext;
         this.core = ExceptionReporter.factory.create(exceptionContext);
      }

   }

   public void addListener(ItemsCallback<? super ExceptionInfo> listener) {
      ExceptionReporter core = this.core;
      core.loadRecords(listener);
   }

   public void stop() {
      ExceptionReporter core = this.core;
      core.clearTables();
   }

   /**
    * Passes the exception text directly to the reporter.
    */
   public final void reportException(String exception) {
      ExceptionReporter core = this.core;
      core.reportException(exception);
   }
}
