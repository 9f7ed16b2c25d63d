/*
 * Reports a notification update as due when notifications are enabled, a network is present and
 * enough minutes have passed since Global.timestamps[1]; createCommand builds the command.
 */
package com.baidu.input.runner.update.factory;

import android.content.Context;

import com.baidu.input.pub.Global;
import com.baidu.input.runner.update.IUpdateCommand;
import com.baidu.input.runner.update.command.NotificationUpdateCommand;

public class NotificationUpdateCommandFactory extends BaseUpdateCommandFactory {
    public NotificationUpdateCommandFactory(Context context) {
        super(context);
    }

    @Override
    public boolean shouldUpdate() {
        boolean enabled = !isUpdateBlocked() && Global.notifyEnabled && Global.networkType > 0;
        if (enabled) {
            // Option 1892 is read as minutes: a value of 30 requires at least 1,800,000 ms since
            // the stored timestamp.
            return System.currentTimeMillis() - Global.timestamps[1] >= ((long) Global.option.getInt(1892)) * 60000;
        } else {
            // enabled is false on this path, so this always returns false.
            return enabled;
        }
    }

    @Override
    public IUpdateCommand createCommand() {
        return new NotificationUpdateCommand(this.appContext);
    }
}
