/*
 * Saves the label recorder's data and, if its file then exists, uploads it through a
 * ConfigUploadTask and waits for one callback. With no file, the single expected completion is
 * signalled at once. Either upload outcome sets Global.adInfoUploadDone before releasing the wait.
 */
package com.baidu.input.runner.update.command;

import android.content.Context;

import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.input.pub.Global;
import com.baidu.ConfigUploadTask;
import com.baidu.LabelRecorder;

public class AdInfoUpdateCommand extends BaseUpdateCommand implements StatsUploadCallback {

    public AdInfoUpdateCommand(Context context) {
        super(context);
    }

    @Override
    protected void performUpdate() {
        // The save runs first so the existence check below sees the data this call just wrote.
        LabelRecorder.getInstance().saveWithoutCallback(true, false);
        if (LabelRecorder.getInstance().fileExists()) {
            new ConfigUploadTask((byte) 0).upload(context, this);
        } else {
            signalDone();
        }
    }

    @Override
    protected int getTaskCount() {
        return 1;
    }

    @Override
    public void onSuccess() {
        Global.adInfoUploadDone = true;
        signalDone();
    }

    @Override
    public void onFailure() {
        Global.adInfoUploadDone = true;
        signalDone();
    }
}
