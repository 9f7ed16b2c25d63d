/*
 * Runs two uploads, the IME config task and the logcat stats, and waits until both report back.
 * Each success or failure callback counts down one of the two expected completions, whichever
 * upload it comes from.
 */
package com.baidu.input.runner.update.command;

import android.content.Context;

import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.LogcatSxStats;
import com.baidu.ImeConfigUploadTask;

public class BBMUpdateCommand extends BaseUpdateCommand implements StatsUploadCallback {

    public BBMUpdateCommand(Context context) {
        super(context);
    }

    @Override
    protected void performUpdate() {
        new ImeConfigUploadTask().upload(context, this);
        Stats.get(LogcatSxStats.class).flush(true);
        Stats.get(LogcatSxStats.class).upload(this);
    }

    @Override
    protected int getTaskCount() {
        // Two, one per upload started in performUpdate; since either callback type counts, the
        // order of the replies does not matter.
        return 2;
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
