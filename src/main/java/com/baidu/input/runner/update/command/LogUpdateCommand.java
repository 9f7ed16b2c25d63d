/*
 * Uploads crash and exception reports, plus crash logs when option flag 1821 is set and AR logs
 * when the AR switch is on. It waits for one callback per upload started.
 */
package com.baidu.input.runner.update.command;

import android.content.Context;

import com.baidu.input.aremotion.framework.ARApi;
import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.input.pub.Global;
import com.baidu.CrashReporter2;
import com.baidu.ExceptionReporter2;
import com.baidu.ArLogUploadTask;
import com.baidu.CrashLogUploadTask;

public class LogUpdateCommand extends BaseUpdateCommand implements
        StatsUploadCallback {

    public LogUpdateCommand(Context context) {
        super(context);
    }

    @Override
    protected void performUpdate() {
        CrashReporter2.upload(this);
        ExceptionReporter2.upload(this);
        if (Global.option.getFlag(1821)) {
            new CrashLogUploadTask().upload(context, this);
        }
        if (ARApi.isSwitchOn(Global.getAppContext())) {
            new ArLogUploadTask().upload(context, this);
        }
    }

    @Override
    protected int getTaskCount() {
        // This count must match the uploads performUpdate starts, so it repeats the same two
        // checks; with both true, it is 2+1+1 = 4. It is read in resetState before performUpdate,
        // so neither check may change in between.
        return 2 + (Global.option.getFlag(1821) ? 1 : 0)
                + (ARApi.isSwitchOn(Global.getAppContext()) ? 1 : 0);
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
