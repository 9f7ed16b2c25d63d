/*
 * Lets the cloud manager, reached through the running IME service, decide whether the cloud white
 * list needs refreshing, and builds the refresh command.
 */
package com.baidu.input.runner.update.factory;

import android.content.Context;

import com.baidu.input.pub.Global;
import com.baidu.input.runner.update.IUpdateCommand;
import com.baidu.input.runner.update.command.CloudWhiteListUpdateCommand;

public class CloudWhiteListUpdateCommandFactory extends BaseUpdateCommandFactory {
    public CloudWhiteListUpdateCommandFactory(Context context) {
        super(context);
    }

    @Override
    public boolean shouldUpdate() {
        // The null test on Global.imeService must precede the chained call, so with no service
        // this returns false instead of throwing a NullPointerException.
        if (isUpdateBlocked() || Global.imeService == null || !Global.imeService.cloudRequester.getCloudManager().shouldUpdate()) {
            return false;
        }
        return true;
    }

    @Override
    public IUpdateCommand createCommand() {
        return new CloudWhiteListUpdateCommand(this.appContext);
    }
}
