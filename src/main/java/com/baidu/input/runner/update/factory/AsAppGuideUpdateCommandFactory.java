/*
 * Builds the guide command on the application context. shouldUpdate returns false whether or not
 * the block hook fires, so this factory never reports the update as due.
 */
package com.baidu.input.runner.update.factory;

import android.content.Context;

import com.baidu.input.runner.update.IUpdateCommand;
import com.baidu.input.runner.update.command.AsAppGuideUpdateCommand;

public class AsAppGuideUpdateCommandFactory extends BaseUpdateCommandFactory {
    public AsAppGuideUpdateCommandFactory(Context context) {
        super(context);
    }

    @Override
    public boolean shouldUpdate() {
        if (isUpdateBlocked()) {
            return false;
        }
        return false;
    }

    @Override
    public IUpdateCommand createCommand() {
        return new AsAppGuideUpdateCommand(this.appContext);
    }
}
