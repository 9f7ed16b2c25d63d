/*
 * Immutable event carrying a stack trace string and a boolean flag, both set once in the
 * constructor and exposed through getters.
 */
package com.baidu;

public final class StackTraceEvent implements ModuleEvent {
   private final String stack;
   private final boolean nativeFlag;

   public final String getStack() {
      return this.stack;
   }

   public final boolean isNativeFlag() {
      return this.nativeFlag;
   }

   public StackTraceEvent(String stack, boolean nativeFlag) {
      this.stack = stack;
      this.nativeFlag = nativeFlag;
   }
}
