/*
 * Reports a dn sync as due only when ImePref.dnSyncEnabled, option flag 1882 and a positive
 * Global.networkType all hold, and builds the sync command.
 */
package com.baidu.input.runner.update.factory;

import android.content.Context;

import com.baidu.input.ime.ImePref;
import com.baidu.input.pub.Global;
import com.baidu.input.runner.update.IUpdateCommand;
import com.baidu.input.runner.update.command.SyncDnUpdateCommand;

public class SyncDnUpdateCommandFactory extends BaseUpdateCommandFactory {
    public SyncDnUpdateCommandFactory(Context context) {
        super(context);
    }

    @Override
    public boolean shouldUpdate() {
        // No time test applies, so the update stays due on every check while these conditions
        // hold.
        return !isUpdateBlocked() && ImePref.dnSyncEnabled && Global.option.getFlag(1882) && Global.networkType > 0;
    }

    @Override
    public IUpdateCommand createCommand() {
        return new SyncDnUpdateCommand(this.appContext);
    }
}
