/*
 * Sends a SyncDnReq carrying the current global and system versions from the IME core, clears
 * option flag 1882, and waits for the one toUI reply.
 */
package com.baidu.input.runner.update.command;

import android.content.Context;

import com.baidu.input.network.INetListener;
import com.baidu.input.network.SyncDnReq;
import com.baidu.input.pub.Global;

public class SyncDnUpdateCommand extends BaseUpdateCommand implements INetListener {

    public SyncDnUpdateCommand(Context context) {
        super(context);
    }

    @Override
    protected void performUpdate() {
        int curGlbVer = Global.imeCore.PlCellGetVer(1);
        int curSysVer = Global.imeCore.PlCellGetSysVER();
        SyncDnReq syncDnReq = new SyncDnReq(this, curGlbVer,
                curSysVer);
        syncDnReq.request();
        // The flag is cleared right after the request is issued, not when the reply arrives.
        Global.option.setFlag(1882, false);
    }

    @Override
    protected int getTaskCount() {
        return 1;
    }

    @Override
    public final void toUI(int toUIType, String[] listTotalLen) {
        signalDone();
    }
}
