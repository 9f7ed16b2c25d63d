/*
 * Gives each model its own single worker thread for database calls, run one at a time in order,
 * and a Handler for posting results back.
 */
package com.baidu.input.meeting.db.model;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BaseDBModel {
    protected Executor mExecutor;
    protected Handler mHandler;

    public BaseDBModel() {
        this.mExecutor = Executors.newSingleThreadExecutor();
        // Handler() binds to the constructing thread's Looper, so models must be built on a thread
        // that has one; callbacks run there.
        this.mHandler = new Handler();
    }
}
