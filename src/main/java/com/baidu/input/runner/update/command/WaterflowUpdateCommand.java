/*
 * Starts one AcsUploadTask upload and waits, up to the base class's five-second limit, for its
 * success or failure callback; either one releases the wait.
 */
package com.baidu.input.runner.update.command;

import android.content.Context;

import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.AcsUploadTask;

public class WaterflowUpdateCommand extends BaseUpdateCommand implements StatsUploadCallback {

    public WaterflowUpdateCommand(Context context) {
        super(context);
    }

    @Override
    protected void performUpdate() {
        new AcsUploadTask().upload(context, this);
    }

    @Override
    protected int getTaskCount() {
        return 1;
    }

    @Override
    public void onSuccess() {
        signalDone();
    }

    @Override
    public void onFailure() {
        signalDone();
    }
}
