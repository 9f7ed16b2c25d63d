/*
 * Asks TimedStatsUploader to upload and waits for its one callback. When tryUpload returns false,
 * the count is released at once instead.
 */
package com.baidu.input.runner.update.command;

import android.content.Context;

import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.TimedStatsUploader;

public class LongLogUpdateCommand extends BaseUpdateCommand implements
        StatsUploadCallback {

    public LongLogUpdateCommand(Context context) {
        super(context);
    }

    @Override
    protected void performUpdate() {
        if (!TimedStatsUploader.tryUpload(this)) {
            signalDone();
        }
    }

    @Override
    protected int getTaskCount() {
        // One, matching either the callback or the immediate release.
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
