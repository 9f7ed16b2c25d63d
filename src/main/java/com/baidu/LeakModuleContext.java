/*
 * Context for the leak module, built with a null application. Its event sink and processor list
 * throw NotImplementedError, and shouldReportLeak returns false unless a subclass overrides it.
 */
package com.baidu;

import java.util.List;

import kotlin.NotImplementedError;

public class LeakModuleContext extends ModuleContext {
   @Override
   public EventSink getRootView() {
      throw new NotImplementedError("An operation is not implemented: " + "not implemented");
   }

   @Override
   public List<InfoProcessor<CrashRecord>> getInfoList() {
      throw new NotImplementedError("An operation is not implemented: " + "not implemented");
   }

   public boolean shouldReportLeak(LeakInfo leakInfo) {
      return false;
   }

   protected LeakModuleContext() {
      super(null);
   }
}
