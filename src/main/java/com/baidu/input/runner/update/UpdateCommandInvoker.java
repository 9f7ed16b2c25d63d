/*
 * Queues commands and submits them in FIFO order to one static single-thread executor. All
 * invokers share that executor, so commands from every invoker run one at a time.
 */
package com.baidu.input.runner.update;

import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class UpdateCommandInvoker
{
  private static ExecutorService executor = Executors.newSingleThreadExecutor();
  private Queue<IUpdateCommand> queue = new LinkedBlockingQueue();
  
  public void add(IUpdateCommand command)
  {
    this.queue.offer(command);
  }
  
  public void drainQueue()
  {
    for (;;)
    {
      // poll returns null once the queue is empty, which ends the loop; the variable is final so
      // the Runnable can capture it.
      final IUpdateCommand command = this.queue.poll();
      if (command == null) {
        break;
      }
      executor.execute(new Runnable()
      {
        public void run()
        {
          command.execute();
        }
      });
    }
  }
}
