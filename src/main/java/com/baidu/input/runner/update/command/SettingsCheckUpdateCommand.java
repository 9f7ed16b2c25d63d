/*
 * Sends a settings list request and waits for its single toUI reply, logging the account out when
 * the reply carries request code 403.
 */
package com.baidu.input.runner.update.command;

import android.content.Context;

import com.baidu.input.network.INetWorkListener;
import com.baidu.input.network.SettingsListReq;
import com.baidu.input.pub.AccountManagerFactory;

public class SettingsCheckUpdateCommand extends BaseUpdateCommand {

    public SettingsCheckUpdateCommand(Context context) {
        super(context);
    }

    @Override
    protected void performUpdate() {
        SettingsListReq req = new SettingsListReq(
                new INetWorkListener() {
                    @Override
                    public void toUI(int state, String[] totalInfo, int reqCode) {
                        // The wait is released before the 403 check, so the logout may run after
                        // execute has already returned.
                        signalDone();
                        if (reqCode == 403)
                            AccountManagerFactory.getManager().logout();
                    }
                }, (byte)2);
        req.request();
    }

    @Override
    protected int getTaskCount() {
        return 1;
    }
}
