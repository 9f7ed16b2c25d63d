/*
 * Worker thread that sleeps until it is signalled and then runs the subclass's processTask outside
 * the lock. Exit goes through onExit. Several signals sent before the worker wakes merge into one
 * run. processTask is not locked, so a signal that arrives during a run triggers exactly one more
 * run afterwards.
 */
package com.baidu.input.skyhandwriting;

public abstract class SingleTaskThread extends Thread {

  private boolean taskPending = false;
  private boolean exitRequested = false;

  public SingleTaskThread() {

  }

  public void signalTask() {
    synchronized (this) {
      taskPending = true;
      this.notifyAll();
    }
  }

  public void signalExit() {
    synchronized (this) {
      exitRequested = true;
      this.notifyAll();
    }
  }

  @Override
  public void run() {
    boolean task = false;
    boolean exit = false;
    while (true) {
      try {
        synchronized (this) {
          // Pending flags are moved into local variables under the lock. If an interrupt is
          // caught, the local values survive and the loop waits again.
          while (true) {
            if (taskPending) {
              task = taskPending;
              taskPending = false;
            }
            if (exitRequested) {
              exit = exitRequested;
              exitRequested = false;
            }
            if (task || exit)
              break;
            this.notifyAll();
            this.wait();
          }
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      // Exit wins over a pending task: if both flags are set, onExit runs and the task is dropped.
      if (exit) {
        onExit();
        return;
      } else {
        if (task) {
          processTask();
          task = false;
        }
      }
    }
  }

  protected abstract void processTask();

  protected abstract void onExit();

}
