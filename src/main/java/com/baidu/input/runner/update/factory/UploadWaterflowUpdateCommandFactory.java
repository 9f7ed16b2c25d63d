/*
 * Decides whether a waterflow upload is due and builds the command. shouldUpdate needs a positive
 * update mode and flags 1839 and 1942. It then compares whole hours since the time stored under
 * key 2008 with an interval chosen per mode. Only a zero interval is replaced; other values are
 * kept, and nothing here writes key 2008.
 */
package com.baidu.input.runner.update.factory;

import android.content.Context;

import com.baidu.input.pub.Global;
import com.baidu.input.runner.update.IUpdateCommand;
import com.baidu.input.runner.update.command.WaterflowUpdateCommand;

public class UploadWaterflowUpdateCommandFactory extends BaseUpdateCommandFactory {
    public UploadWaterflowUpdateCommandFactory(Context context) {
        super(context);
    }

    @Override
    public boolean shouldUpdate() {
        return !isUpdateBlocked() && Global.updateMode > 0 && Global.option.getFlag(1839) && Global.option.getFlag(1942) && isWaterflowDue();
    }

    private boolean isWaterflowDue() {
        // Truncating division means 23.9 hours counts as 23, which is not yet due against a
        // 24-hour interval.
        long elapsedHours = (System.currentTimeMillis() - Global.option.getLong((short) 2008)) / 3600000;
        int intervalHours = 0;
        // Modes 2 and 3 read key 2002, mode 4 reads 2000, and every other mode reads 2004.
        switch (Global.updateMode) {
            case 2:
            case 3:
                intervalHours = Global.option.getInt(2002);
                break;
            case 4:
                intervalHours = Global.option.getInt(2000);
                break;
            default:
                intervalHours = Global.option.getInt(2004);
                break;
        }
        // An unset interval defaults to 24 hours
        if (intervalHours == 0) {
            intervalHours = 24;
        }
        // A negative interval is kept as is, so any stored time in the past satisfies this test.
        return elapsedHours >= ((long) intervalHours);
    }

    @Override
    public IUpdateCommand createCommand() {
        return new WaterflowUpdateCommand(this.appContext);
    }
}
