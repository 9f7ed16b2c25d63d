/*
 * Adapts CrashReporter to the Module interface. init builds the reporter through its factory, and
 * the other methods delegate to it.
 */
package com.baidu;

public final class CrashModule implements Module<NativeCrashRecord> {
   private CrashReporter core;

   @Override
   public void init(ModuleContext moduleContext) {
      // Any other context type leaves core null, so addListener, stop and start throw
      // NullPointerException until init gets a CrashModuleContext.
      if (moduleContext instanceof CrashModuleContext) {
         CrashModuleContext crashContext = (CrashModuleContext)moduleContext;
         this.core = CrashReporter.Factory.create(crashContext);
      }

   }

   public void addListener(ItemsCallback<? super NativeCrashRecord> listener) {
      this.core.loadRecords(listener);
   }

   public void stop() {
      this.core.clearTables();
   }

   public void start() {
      this.core.start();
   }
}
