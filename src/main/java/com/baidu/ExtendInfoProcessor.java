/*
 * Appends the record's isNative value as the last element of the array that BaseInfoProcessor
 * builds.
 */
package com.baidu;

import org.json.JSONArray;

public final class ExtendInfoProcessor extends BaseInfoProcessor<NativeCrashRecord> {
   @Override
   public void collectExtra(JSONArray collected, NativeCrashRecord extendInfo, ModuleContext moduleContext) {
      collected.put(extendInfo.isNative());
   }
}
