/*
 * Declares callbacks for the start and the end of a crash dump, each given a name.
 */
package com.baidu;

public abstract interface CrashDumpListener {
   public abstract void crashDumpBegin(String name);

   public abstract void crashDumpEnd(String name);
}
