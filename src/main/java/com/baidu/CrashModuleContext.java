/*
 * Context for the crash module. It supplies a CrashEventHandler as event sink and a fixed
 * processor list. It also gives a crash directory under the external cache and hooks that
 * subclasses can override. The hooks return false or do nothing by default.
 */
package com.baidu;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CrashModuleContext extends ModuleContext {
   private final ArrayList<InfoProcessor<CrashRecord>> processors = new ArrayList<>();

   @Override
   public EventSink getRootView() {
      // Returns a new handler on each call; EventModule calls this once in its constructor and
      // keeps the result.
      return new CrashEventHandler();
   }

   @Override
   public List<InfoProcessor<CrashRecord>> getInfoList() {
      return this.processors;
   }

   public boolean shouldReport(NativeCrashRecord crashInfo, boolean isNative) {
      return false;
   }

   public String getCrashDirPath() {
      // Result is the external cache path followed by /flywheel/crashes.
      return this.getApplication().getExternalCacheDir().getAbsolutePath() + "/flywheel/crashes";
   }

   public void onError(Throwable e) {
   }

   public void onStackTrace(String stack) {
   }

   @Override
   public <T extends CrashRecord> void prepare(Context context, T info) {
      if (info instanceof NativeCrashRecord) {
         NativeCrashRecord crashInfo = (NativeCrashRecord)info;
         // isNative() returns an int; 1 maps to true and any other value to false.
         boolean isNative = crashInfo.isNative() == 1;
         // The boolean result is not used here; prepare only passes the record to the overridable
         // hook.
         this.shouldReport(crashInfo, isNative);
      }

   }

   public CrashModuleContext(Application applicationContext) {
      super(applicationContext);
      // ExtendInfoProcessor goes in first and CrashRecordProcessor second; the raw casts let
      // NativeCrashRecord processors sit in a CrashRecord list.
      this.processors.add((InfoProcessor)new ExtendInfoProcessor());
      this.processors.add((InfoProcessor)new CrashRecordProcessor());
   }
}
