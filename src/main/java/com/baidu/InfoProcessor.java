/*
 * Transforms a crash record with its module context and returns the record to use next.
 */
package com.baidu;

public abstract class InfoProcessor<T extends CrashRecord> {
   public abstract T process(T info, ModuleContext moduleContext);
}
