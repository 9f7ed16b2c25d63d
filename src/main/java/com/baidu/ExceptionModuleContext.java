/*
 * Context for the exception module. Only the application goes to ModuleContext, while the event
 * sink and processor list throw NotImplementedError whenever they are requested.
 */
package com.baidu;

import android.app.Application;

import java.util.List;

import kotlin.NotImplementedError;

public class ExceptionModuleContext extends ModuleContext {
   @Override
   public EventSink getRootView() {
      // Throws on every call, so code that asks this context for its sink fails.
      throw new NotImplementedError("An operation is not implemented: " + "not implemented");
   }

   @Override
   public List<InfoProcessor<CrashRecord>> getInfoList() {
      throw new NotImplementedError("An operation is not implemented: " + "not implemented");
   }

   public ExceptionModuleContext(Application applicationContext) {
      super(applicationContext);
   }
}
