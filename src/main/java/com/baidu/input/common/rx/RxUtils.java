package com.baidu.input.common.rx;

import android.os.Handler;
import android.os.Looper;

import com.baidu.input.common.function.Function;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared executors: one pool for io and background work, one serial worker, and the main
 * thread. The transformers run a call on the pool and hand its result to the main thread.
 */
public final class RxUtils {
    private static final ExecutorService IO = Executors.newCachedThreadPool(factory("rx-io"));
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(factory("rx-serial"));
    private static final Executor MAIN = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                handler.post(command);
            }
        }
    };

    private RxUtils() {
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    public static ExecutorService getExecutor() {
        return IO;
    }

    public static ExecutorService ioExecutor() {
        return IO;
    }

    public static ExecutorService io() {
        return IO;
    }

    public static ExecutorService ioScheduler() {
        return IO;
    }

    public static ExecutorService getIoExecutor() {
        return IO;
    }

    public static ExecutorService getIoScheduler() {
        return IO;
    }

    public static ExecutorService getScheduler() {
        return IO;
    }

    public static ExecutorService executor() {
        return IO;
    }

    public static ExecutorService getExecutorService() {
        return IO;
    }

    public static ExecutorService backgroundExecutor() {
        return IO;
    }

    public static ExecutorService getBackgroundExecutor() {
        return IO;
    }

    public static ExecutorService backgroundScheduler() {
        return IO;
    }

    public static ExecutorService workerExecutor() {
        return IO;
    }

    public static ExecutorService serialExecutor() {
        return SERIAL;
    }

    public static ExecutorService getPanelExecutor() {
        return SERIAL;
    }

    public static ExecutorService getIntlExecutor() {
        return SERIAL;
    }

    public static Executor mainExecutor() {
        return MAIN;
    }

    public static Executor getMainExecutor() {
        return MAIN;
    }

    public static Executor mainThreadExecutor() {
        return MAIN;
    }

    public static Executor getMainThreadExecutor() {
        return MAIN;
    }

    public static Executor mainThread() {
        return MAIN;
    }

    public static Executor main() {
        return MAIN;
    }

    public static Executor uiExecutor() {
        return MAIN;
    }

    public static Executor uiScheduler() {
        return MAIN;
    }

    public static Executor getObserveScheduler() {
        return MAIN;
    }

    public static Executor callbackExecutor() {
        return MAIN;
    }

    public static Executor getCallbackExecutor() {
        return MAIN;
    }

    /**
     * Observers' tasks run one after another off the main thread, so that waiting for them from
     * the main thread cannot block itself.
     */
    public static ExecutorService observerExecutor() {
        return SERIAL;
    }

    public static <T> IReactiveCall.Transformer<T, T> applySchedulers() {
        return call -> call.subscribeOn(IO).observeOn(MAIN);
    }

    public static <T> IReactiveCall.Transformer<T, T> ioToMain() {
        return applySchedulers();
    }

    public static <T> IReactiveCall.Transformer<T, T> ioTransformer() {
        return applySchedulers();
    }

    public static <T> IReactiveCall.Transformer<T, T> transformer() {
        return applySchedulers();
    }

    public static <T> IReactiveCall.Transformer<T, T> getTransformer() {
        return applySchedulers();
    }

    public static <T> IReactiveCall.Transformer<T, T> getNetworkScheduler() {
        return applySchedulers();
    }

    public static <T> IReactiveCall.Transformer<T, T> defaultSchedulers() {
        return applySchedulers();
    }

    public static <T> IReactiveCall.Transformer<T, T> applyUploadSchedulers() {
        return call -> call.subscribeOn(SERIAL).observeOn(MAIN);
    }

    public static <T> Function<T, IReactiveCall<T>> defaultStep() {
        return ReactiveCall::just;
    }
}
