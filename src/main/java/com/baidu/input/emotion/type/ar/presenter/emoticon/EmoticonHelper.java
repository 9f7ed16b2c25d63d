/*
 * Holds runnables keyed by position while enabled and runs them in one batch later.
 */
package com.baidu.input.emotion.type.ar.presenter.emoticon;

import android.util.SparseArray;

public class EmoticonHelper {
    private SparseArray<Runnable> pendingTasks = new SparseArray<>(2);
    private boolean enabled = false;


    public void addTask(int position, Runnable runnable) {
        // Tasks added while disabled are dropped, and a second task for one position replaces the
        // first.
        if (enabled) {
            pendingTasks.put(position, runnable);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void runPendingTasks() {
        if (pendingTasks != null && pendingTasks.size() != 0) {
            // Runs the tasks in ascending position order, then empties the batch.
            for (int i = 0; i < pendingTasks.size(); i++) {
                pendingTasks.valueAt(i).run();
            }
            clearTasks();
        }
    }

    private void clearTasks() {
        if (pendingTasks != null && pendingTasks.size() != 0) {
            pendingTasks.clear();
        }
    }
}
