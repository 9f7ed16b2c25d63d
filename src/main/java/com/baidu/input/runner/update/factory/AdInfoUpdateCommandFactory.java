/*
 * Decides whether an ad-info refresh is due and builds the command that performs it. shouldUpdate
 * first consults the inherited block hook. It then compares the whole hours since the time stored
 * under option 2022 with an interval chosen by Global.updateMode. createCommand only constructs
 * the command; nothing here writes key 2022.
 */
package com.baidu.input.runner.update.factory;

import android.content.Context;

import com.baidu.input.pub.Global;
import com.baidu.input.runner.update.IUpdateCommand;
import com.baidu.input.runner.update.command.AdInfoUpdateCommand;

public class AdInfoUpdateCommandFactory extends BaseUpdateCommandFactory {
    public AdInfoUpdateCommandFactory(Context context) {
        super(context);
    }

    @Override
    public boolean shouldUpdate() {
        if (isUpdateBlocked()) {
            return false;
        }
        return isAdRefreshDue(System.currentTimeMillis());
    }

    private boolean isAdRefreshDue(long now) {
        byte intervalHours = 0;
        // Integer division truncates, so 3 h 59 min since the stored time counts as 3 elapsed
        // hours.
        long elapsedHours = (now - Global.option.getLong((short) 2022)) / 3600000;
        // Modes 2 and 3 share key 2020, mode 4 reads 2019, and every other mode reads 2021.
        switch (Global.updateMode) {
            case 2:
            case 3:
                intervalHours = Global.option.getByte(2020);
                break;
            case 4:
                intervalHours = Global.option.getByte(2019);
                break;
            default:
                intervalHours = Global.option.getByte(2021);
                break;
        }
        // Out-of-range intervals fall back to 4 hours
        if (intervalHours <= 0 || intervalHours > 168) {
            intervalHours = 4;
        }
        // A stored time of zero gives a huge elapsed count, so the refresh is due; a stored time
        // in the future gives a negative count, so it is not due.
        return elapsedHours >= ((long) intervalHours);
    }

    @Override
    public IUpdateCommand createCommand() {
        return new AdInfoUpdateCommand(this.appContext);
    }
}
