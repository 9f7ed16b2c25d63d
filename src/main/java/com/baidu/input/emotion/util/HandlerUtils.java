package com.baidu.input.emotion.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Executor;

/**
 * 主线程任务执行
 */
public class HandlerUtils {

    private static volatile MainExecutor executor;

    public static MainExecutor getExecutor() {
        if (executor == null) {
            synchronized (HandlerUtils.class) {
                if (executor == null) {
                    executor = new MainExecutor();
                }
            }
        }
        return executor;
    }

    /**
     * Runs tasks on the main thread. A task posted with an id can be cancelled by that id.
     */
    public static class MainExecutor extends Handler implements Executor {

        MainExecutor() {
            super(Looper.getMainLooper());
        }

        @Override
        public void execute(Runnable command) {
            post(command);
        }

        public void postTask(Runnable task, int id, long delayMillis) {
            Message msg = Message.obtain(this, task);
            msg.what = id;
            sendMessageDelayed(msg, delayMillis);
        }

        public void removeTask(int id) {
            removeMessages(id);
        }
    }
}
