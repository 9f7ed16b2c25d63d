/*
 * Builds the shared crash payload for a record. process() replaces the record's main text with a
 * JSON array string. The array begins with the old main value, the count and the time, then adds
 * app, device, memory, root, module-version and CPU fields. Each subclass appends its own fields
 * through collectExtra. Last, extend is set to the module name taken from the context.
 */
package com.baidu;

import android.app.ActivityManager;
import android.os.Build;

import org.json.JSONArray;

public abstract class BaseInfoProcessor<T extends CrashRecord> extends InfoProcessor<T> {
   @Override
   public T process(T info, ModuleContext moduleContext) {
      // buildCommonInfo reads getMain() before setMain runs, so the previous main becomes element
      // 0; calling process twice on one record nests the first array string inside the second.
      info.setMain(this.buildCommonInfo(info, moduleContext));
      // The extend value is the context's module name, not a name read from the operating system.
      String extend = this.getProcessName(moduleContext);
      info.setExtend(extend);
      return info;
   }

   private final String buildCommonInfo(T info, ModuleContext moduleContext) {
      // Array order: main, count, time, app info, SDK level, build fields, total and available
      // memory, the low-memory flag, root status, module version, usage rate, then subclass
      // extras.
      JSONArray commonInfo = new JSONArray();
      commonInfo.put(info.getMain());
      commonInfo.put(info.getCount());
      commonInfo.put(info.getTime());
      commonInfo.put(SystemUtils.appVersionName(moduleContext.getApplication()));
      int sdkInt = Build.VERSION.SDK_INT;
      commonInfo.put(sdkInt);
      commonInfo.put(Build.BRAND);
      commonInfo.put(Build.MODEL);
      commonInfo.put(Build.DISPLAY);
      commonInfo.put(Build.PRODUCT);
      commonInfo.put(Build.CPU_ABI);
      commonInfo.put(Build.CPU_ABI2);
      ActivityManager.MemoryInfo memoryInfo = SystemUtils.memoryInfo(moduleContext.getApplication());
      sdkInt = Build.VERSION.SDK_INT;
      long totalMem;
      // MemoryInfo.totalMem exists only from API 16, so older devices store 0 to keep every later
      // element at the same index.
      if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
         totalMem = memoryInfo.totalMem;
         commonInfo.put(totalMem);
      } else {
         totalMem = 0L;
         commonInfo.put(totalMem);
      }

      commonInfo.put(memoryInfo.availMem);
      commonInfo.put(memoryInfo.lowMemory);
      commonInfo.put(RootDetector.isRoot());
      String moduleVersion = moduleContext.getModuleVersion();
      commonInfo.put(moduleVersion);
      Float usageRate = Float.valueOf(SystemUtils.cpuUsage());
      commonInfo.put(usageRate);
      // Extras go after all common fields, so the common indexes stay fixed whatever a subclass
      // appends; toString() runs only after collectExtra returns.
      this.collectExtra(commonInfo, info, moduleContext);
      return commonInfo.toString();
   }

   /**
    * Implementations append to collected in place; the return value is not used.
    */
   public abstract void collectExtra(JSONArray collected, T info, ModuleContext moduleContext);

   private final String getProcessName(ModuleContext moduleContext) {
      return moduleContext.getModuleName();
   }
}
