/*
 * Asks PrefStatsUploader to upload and waits for one success or failure callback. If tryUpload
 * returns false, the wait is released at once.
 */
package com.baidu.input.runner.update.command;

import android.content.Context;

import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.PrefStatsUploader;

public class TraceUpdateCommand extends BaseUpdateCommand implements
        StatsUploadCallback {

    public TraceUpdateCommand(Context context) {
        super(context);
    }

    @Override
    protected void performUpdate() {
        if (!PrefStatsUploader.tryUpload(this)) {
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
