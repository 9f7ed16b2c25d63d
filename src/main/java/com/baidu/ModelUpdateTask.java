/*
 * Runnable that, when run, passes the DrawHost's current state to its target's apply method.
 */
package com.baidu;

public class ModelUpdateTask implements Runnable {

    DrawHost model;

    public ModelUpdateTask(DrawHost model) {
        this.model = model;
    }

    @Override
    public void run() {
        model.getTarget().apply(model.getState());
    }
}
