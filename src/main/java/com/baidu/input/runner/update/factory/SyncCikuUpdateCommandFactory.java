/*
 * Reports a ciku sync as due when more than a day (86,400,000 ms) has passed since
 * Global.lastCikuSyncTime and SynNetCikuRunner.isReady accepts the application context.
 */
package com.baidu.input.runner.update.factory;

import android.content.Context;

import com.baidu.input.pub.Global;
import com.baidu.input.runner.SynNetCikuRunner;
import com.baidu.input.runner.update.IUpdateCommand;
import com.baidu.input.runner.update.command.SyncCikuUpdateCommand;

public class SyncCikuUpdateCommandFactory extends BaseUpdateCommandFactory {
    public SyncCikuUpdateCommandFactory(Context context) {
        super(context);
    }

    @Override
    public boolean shouldUpdate() {
        // The time test runs before isReady, so isReady is skipped while the last sync is under a
        // day old.
        return !isUpdateBlocked() && System.currentTimeMillis() - Global.lastCikuSyncTime > 86400000L && SynNetCikuRunner.isReady(this.appContext);
    }

    @Override
    public IUpdateCommand createCommand() {
        return new SyncCikuUpdateCommand(this.appContext);
    }
}
