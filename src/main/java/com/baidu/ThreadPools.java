/*
 * Holds process-wide executors created once by the static initializer. A single-thread executor is
 * returned as the database executor and a one-thread fixed pool as the process executor. Each runs
 * its tasks one at a time in submission order. A database task and a process task can still run at
 * the same time, since the two executors are separate.
 */
package com.baidu;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPools {
   /**
    * Assigned null before the static block runs, then set by the constructor.
    */
   public static ThreadPools INSTANCE = null;

   private static ExecutorService singleThreadExecutor;

   private static ExecutorService fixedThreadPool;

   public final ExecutorService getSingleThreadExecutor() {
      return singleThreadExecutor;
   }

   public final ExecutorService getFixedThreadPool() {
      return fixedThreadPool;
   }

   public static ExecutorService getDbExecutor() {
      return singleThreadExecutor;
   }

   public static ExecutorService getProcessExecutor() {
      return fixedThreadPool;
   }

   private ThreadPools() {
      INSTANCE = this;
      this.singleThreadExecutor = Executors.newSingleThreadExecutor();
      // A fixed pool of size 1 gives one worker, so process tasks never run in parallel with each
      // other.
      this.fixedThreadPool = Executors.newFixedThreadPool(1);
   }

   static {
      new ThreadPools();
   }
}
