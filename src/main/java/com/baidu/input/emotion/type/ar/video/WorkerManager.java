/*
 * Process-wide singleton that runs player tasks on a fixed pool of five threads and keeps a list
 * of held-back tasks until executePending submits them.
 */
package com.baidu.input.emotion.type.ar.video;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkerManager {

    private static WorkerManager instance;
    private ExecutorService executor;
    private List<Runnable> pendingTasks = new ArrayList<>();

    private WorkerManager(){
        if (executor==null){
            executor = Executors.newFixedThreadPool(5);
        }
    }

    /**
     * Double-checked creation under the class lock; the first caller builds the pool.
     */
    public static WorkerManager getInstance(){
        if (instance == null) {
            synchronized (WorkerManager.class) {
                if (instance == null) {
                    instance = new WorkerManager();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable){
        executor.execute(runnable);
    }

    public void addPending(Runnable runnable){
        pendingTasks.add(runnable);
    }

    public void removePending(Runnable runnable){
        pendingTasks.remove(runnable);
    }

    public void clearPending(){
        pendingTasks.clear();
    }

    /**
     * Submits pending tasks in insertion order and leaves them in the list, so they run again on a
     * later call unless removePending or clearPending drops them.
     */
    public void executePending(){
        int size = pendingTasks.size();
        for (int i = 0; i < size ; i++) {
            instance.execute(pendingTasks.get(i));
        }
    }

}
