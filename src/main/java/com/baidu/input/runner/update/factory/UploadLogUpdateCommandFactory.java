/*
 * Decides whether a log upload is due and builds the command. shouldUpdate needs a positive update
 * mode, flag 1839, and either flag 1820 or 1821. It then calls isDailyQuotaReady with key 1916,
 * which shares interval options 1806 and 1808 with the BBM factory but keeps its own timestamp. A
 * yes answer stamps key 1916 with the current time.
 */
package com.baidu.input.runner.update.factory;

import android.content.Context;

import com.baidu.input.pub.Global;
import com.baidu.input.runner.update.IUpdateCommand;
import com.baidu.input.runner.update.command.LogUpdateCommand;

public class UploadLogUpdateCommandFactory extends BaseUpdateCommandFactory {
    public UploadLogUpdateCommandFactory(Context context) {
        super(context);
    }

    @Override
    public boolean shouldUpdate() {
        boolean enabled = false;
        if (!isUpdateBlocked() && Global.updateMode > 0 && Global.option.getFlag(1839) && (Global.option.getFlag(1820) || Global.option.getFlag(1821))) {
            enabled = true;
        }
        // && short-circuits, so the quota check and its write to key 1916 happen only when enabled
        // is true.
        return enabled && isDailyQuotaReady((short) 1916);
    }

    // Stores the current time under the key when the interval in days has passed
    private final boolean isDailyQuotaReady(short key) {
        long currentTimeMillis = System.currentTimeMillis();
        long elapsed = currentTimeMillis - Global.option.getLong(key);
        boolean ready;
        // Example: with the interval option at 3 and the stored time 3 days 5 hours ago, 3 >= 3 is
        // true, so the method answers ready and resets key 1916 to now. A value of 0 or less still
        // needs one full day.
        if (elapsed >= 86400000L && elapsed / 86400000L >= (Global.networkType == 3 ? Global.option.getInt(1806) : Global.option.getInt(1808))) {
            Global.option.setLong(key, currentTimeMillis);
            ready = true;
        } else {
            ready = false;
        }
        return ready;
    }

    @Override
    public IUpdateCommand createCommand() {
        return new LogUpdateCommand(this.appContext);
    }
}
