/*
 * Decides whether a BBM upload is due and builds the command. shouldUpdate requires a positive
 * update mode and flags 1839 and 1819, then calls isDailyQuotaReady with key 1864. That call
 * records the current time when it answers yes. A true answer therefore uses up the slot, and
 * later calls return false until the interval passes again.
 */
package com.baidu.input.runner.update.factory;

import android.content.Context;

import com.baidu.input.pub.Global;
import com.baidu.input.runner.update.IUpdateCommand;
import com.baidu.input.runner.update.command.BBMUpdateCommand;

public class UploadBBMUpdateCommandFactory extends BaseUpdateCommandFactory {
    public UploadBBMUpdateCommandFactory(Context context) {
        super(context);
    }

    @Override
    public boolean shouldUpdate() {
        // The flags are tested first, so key 1864 is rewritten only when every other condition
        // holds.
        return !isUpdateBlocked() && Global.updateMode > 0 && Global.option.getFlag(1839) && Global.option.getFlag(1819) && isDailyQuotaReady((short) 1864);
    }

    // Stores the current time under the key when the interval in days has passed
    private final boolean isDailyQuotaReady(short key) {
        long currentTimeMillis = System.currentTimeMillis();
        long elapsed = currentTimeMillis - Global.option.getLong(key);
        boolean ready;
        // Whole days since the stored time are compared with option 1806 when networkType is 3,
        // else 1808. Example: 2.5 days gives 2, ready if the option is 2 or less; the first test
        // still demands one full day when the option is 0.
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
        return new BBMUpdateCommand(this.appContext);
    }
}
