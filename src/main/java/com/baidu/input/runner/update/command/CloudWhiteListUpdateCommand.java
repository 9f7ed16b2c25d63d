/*
 * Asks the cloud manager of the running IME service to refresh its white list and waits for the
 * completion Runnable. With no service, the one expected completion is signalled immediately.
 */
package com.baidu.input.runner.update.command;

import android.content.Context;

import com.baidu.input.pub.Global;

public class CloudWhiteListUpdateCommand extends BaseUpdateCommand {

    public CloudWhiteListUpdateCommand(Context context) {
        super(context);
    }

    @Override
    protected void performUpdate() {
        if (Global.imeService != null) {
            Global.imeService.cloudRequester.getCloudManager().updateWhiteList(
                    new Runnable() {
                        @Override
                        public void run() {
                            signalDone();
                        }
                    });
        } else {
            signalDone();
        }
    }

    @Override
    protected int getTaskCount() {
        return 1;
    }
}
