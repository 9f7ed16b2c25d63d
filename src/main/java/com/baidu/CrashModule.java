package com.baidu;

public final class CrashModule implements Module<NativeCrashRecord> {
   private CrashReporter core;

   @Override
   public void init(ModuleContext moduleContext) {
      // init must receive a CrashModuleContext before the other methods are called. With any other
      // context, core stays null.
      if (moduleContext instanceof CrashModuleContext) {
         CrashModuleContext crashContext = (CrashModuleContext)moduleContext;
         this.core = CrashReporter.Factory.create(crashContext);
      }

   }

   public void addListener(ItemsCallback<? super NativeCrashRecord> listener) {
      CrashReporter core = this.core;
      core.loadRecords(listener);
   }

   public void stop() {
      CrashReporter core = this.core;
      // Stopping clears the reporter's stored tables.
      core.clearTables();
   }

   public void start() {
      CrashReporter core = this.core;
      core.start();
   }
}
