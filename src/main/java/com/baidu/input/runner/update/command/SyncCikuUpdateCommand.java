/*
 * Records the sync time, then starts a SynNetCikuRunner whose toUI result releases the single
 * expected completion.
 */
package com.baidu.input.runner.update.command;

import android.content.Context;

import com.baidu.input.pub.Global;
import com.baidu.input.runner.IRunListener;
import com.baidu.input.runner.SynNetCikuRunner;

public class SyncCikuUpdateCommand extends BaseUpdateCommand {

    public SyncCikuUpdateCommand(Context context) {
        super(context);
    }

    @Override
    protected void performUpdate() {
        // Stored before the runner starts, so the time is updated whatever the sync result turns
        // out to be.
        Global.lastCikuSyncTime = System.currentTimeMillis();
        runSyncCiku();
    }

    @Override
    protected int getTaskCount() {
        return 1;
    }

    private final void runSyncCiku() {
        new SynNetCikuRunner(context, new IRunListener() {
            @Override
            public void toUI(int code, int result) {
                signalDone();
            }
        }).start();
    }
}
