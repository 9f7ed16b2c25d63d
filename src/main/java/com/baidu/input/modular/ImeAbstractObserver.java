package com.baidu.input.modular;

import android.content.Context;
import android.content.res.Configuration;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Watches the lifecycle of an ObservableImeService. Work handed to execute or submit runs on the
 * observer's executor (inline when it has none); the service waits for it before onInitFinish.
 */
public abstract class ImeAbstractObserver {

    protected final ObservableImeService imeService;
    protected final Context context;
    private final List<Future<?>> pending = new ArrayList<>();

    public ImeAbstractObserver(ObservableImeService imeService) {
        this.imeService = imeService;
        this.context = imeService;
    }

    protected abstract ExecutorService getExecutor();

    public void execute(Runnable task) {
        submit(task);
    }

    public Future<?> submit(Runnable task) {
        return submit(() -> {
            task.run();
            return null;
        });
    }

    public <T> Future<T> submit(Callable<T> task) {
        ExecutorService executor = getExecutor();
        Future<T> future;
        if (executor == null) {
            FutureTask<T> inline = new FutureTask<>(task);
            inline.run();
            future = inline;
        } else {
            future = executor.submit(task);
        }
        synchronized (pending) {
            pending.add(future);
        }
        return future;
    }

    /**
     * Blocks until every task handed on so far has ended.
     */
    public void waitForTasks() {
        List<Future<?>> tasks;
        synchronized (pending) {
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        for (Future<?> task : tasks) {
            try {
                task.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                throw new RuntimeException(e.getCause());
            }
        }
    }

    public void onInit() {
    }

    public void onInitializeInterface() {
    }

    public void onBindInput() {
    }

    public void onUnbindInput() {
    }

    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
    }

    public void onInitFinish(EditorInfo editorInfo, boolean restarting) {
    }

    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
    }

    public void onWindowShown() {
    }

    public void onWindowHidden() {
    }

    public void onFinishInputView(boolean finishingInput) {
    }

    public void onFinishInput() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
    }

    public void onViewClicked(boolean focusChanged) {
    }

    public void onDestroy() {
    }
}
