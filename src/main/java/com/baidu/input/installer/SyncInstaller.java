/*
 * Synchronises the cloud lexicon. With a network, it reads the local cell and system versions from
 * the input core, sends a version check, and on a positive reply requests the download. Replies
 * reach handleUiMessage, which only sets state and message. run then shows the success alert for
 * state 28 or the message alert for state 29, and leaves other states to AbsInstaller.run. Without
 * a network it shows a no-network alert at once.
 */
package com.baidu.input.installer;

import android.content.Context;

import com.baidu.input.R;
import com.baidu.input.network.CheckVerReq;
import com.baidu.input.network.SyncDnReq;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

/**
 * 云端词库同步
 *
 */
public class SyncInstaller extends AbsInstaller {
    private SyncDnReq syncDownloadReq;
    private CheckVerReq checkVersionReq;
    /**
     * Version numbers sent with both requests; 0 until startVersionCheck reads them.
     */
    private int sysVersion;
    private int cellVersion;

    /**
     * 构建实例
    *
     * @param context
     *            Context
     */

    public SyncInstaller(Context context) {
        super(context);

        cellVersion = 0;
        sysVersion = 0;

        NetworkStateUtils.updateNetworkStateQuick(context);

        // Any networkType above 0 counts as having a network.
        if (Global.networkType > 0) {
            startVersionCheck();
        } else {
            state = 1;
            buildAlert((byte) 51,
                    texts[57], 0, 0, R.string.bt_confirm);
        }
    }

    private void startVersionCheck() {
        // Versions are read once, so the check and the later download request send the same
        // values.
        cellVersion = Global.imeCore.PlCellGetVer(1);
        sysVersion = Global.imeCore.PlCellGetSysVER();
        // State 41 while the version check is pending.
        state = 41;
        buildProgress((byte) 51, StrGroup.getInfoWithWaiting((byte) 21));
        checkVersionReq = new CheckVerReq(this, (byte) 31, cellVersion,
                sysVersion);
        checkVersionReq.requestVersion();
    }

    @Override
    public void run() {
        if (running) {
            switch (state) {
                case 28:
                    // State 28 marks the result, shows the success text and removes notifications
                    // of type 12.
                    setResultFlag(true);
                    state = 1;
                    buildAlert((byte) 51,
                            context.getString(R.string.cloud_sync_success),
                            0, 0, R.string.bt_confirm);

                    NotificationArranger.getInstance().load();
                    NotificationArranger.getInstance().removeByType(12, 0, null);
                    break;

                case 29:
                    setResultFlag(true);
                    // State 29 shows the message that handleUiMessage stored and also sets the
                    // result flag.
                    state = 1;
                    buildAlert((byte) 51, message, 0, 0,
                            R.string.bt_confirm);
                    break;

                default:
                    super.run();
                    break;
            }
        }
    }

    @Override
    protected final void handleUiMessage(int requestCode, String[] response) {
        switch (requestCode) {
            case 31:
                // "T" starts the download request. Any other reply shows response[1], so such a
                // reply must carry at least two entries; a failed request (CheckVerReq hands null)
                // shows the no-network text.
                if (response != null && "T".equals(response[0])) {
                    syncDownloadReq = new SyncDnReq(this, cellVersion,
                            sysVersion);
                    syncDownloadReq.request();
                } else {
                    state = 29;
                    message = response != null ? response[1] : texts[57];
                }

                break;

            // The download reply moves to state 28 without looking at its contents.
            case 32:
                state = 28;
                break;
            default:
                break;
        }
    }
}
