/*
 * Handles clicks on the offline-voice button according to its state: 0 and 3 start a download, 2
 * cancels it, and 4 opens the voice module. Before starting, it checks storage and network, then
 * registers the button as the OfflineVoiceManager process listener so that progress reaches the
 * button's onProcessChanged. A download starts only if none is already running. Cancelling stops
 * the manager, resets the button to state 0 and, through performCancelDown, comes back to
 * notifyCancel with the button's handler.
 */
package com.baidu.input.ime.voicerecognize.easr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.voicerecognize.offline.OfflineVoiceManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.SysInfo;

public class OnOfflineVoiceStatusBtnListener implements View.OnClickListener {
    private Context mContext;
    /**
     * Called by openVoiceModule before the module opens, but only when set.
     */
    private IClickStatusBtnListener clickOpenListener;

    public OnOfflineVoiceStatusBtnListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view type are ignored.
        if (v instanceof BaseOfflineVoiceStatusButton) {
            BaseOfflineVoiceStatusButton button =
                    (BaseOfflineVoiceStatusButton) v;
            switch (button.getState()) {
                case 3:
                    checkAndStartDownload(button);
                    break;
                case 4:
                    openVoiceModule(button);
                    break;
                case 2:
                    cancelDownload(button);
                    break;
                case 0:
                    startDownload(button);
                    break;
                default:
                    break;
            }
        }
    }

    protected void cancelDownload(View v) {
        if (v instanceof BaseOfflineVoiceStatusButton) {
            BaseOfflineVoiceStatusButton button = (BaseOfflineVoiceStatusButton) v;

            // Cancel order: toast, manager cancel, button reset, then handler notification.
            ToastUtil.showTextRes(mContext, R.string.plugin_download_cancle, Toast.LENGTH_SHORT);
            OfflineVoiceManager.getInstance().cancelDownload();
            button.recoveryState();
            button.performCancelDown();
        }
    }

    protected void startDownload(View v) {
        checkAndStartDownload(v);
    }

    protected void checkAndStartDownload(View v) {
        if (v instanceof BaseOfflineVoiceStatusButton) {
            final BaseOfflineVoiceStatusButton button = (BaseOfflineVoiceStatusButton) v;

            SysInfo.checkSdcard(mContext);

            // Missing storage or a missing storage permission shows the no-SD-card toast and stops
            // before any network check.
            if (!Global.sdcardReady || !PermissionUtils.checkStoragePermission()) {
                ToastUtil.showTextRes(mContext, R.string.mm_nosd, Toast.LENGTH_SHORT);
                return;
            }

            NetworkStateUtils.updateNetworkStateQuick(mContext);
            // A network type of zero or below only shows a toast, and no download starts.
            if (Global.networkType <= 0) {
                ToastUtil.showTextRes(mContext, R.string.network_nonetwork, Toast.LENGTH_SHORT);
            } else {
                // The listener is attached before the isDownloading check, so clicking during a
                // running download still links this button to that download's progress.
                OfflineVoiceManager.getInstance().setProcessListener(button);

                if (!OfflineVoiceManager.getInstance().isDownloading()) {
                    // Progress is zeroed and state 2 set before the start call, so the button
                    // shows the downloading state at once. The hint toast and statistics are
                    // recorded only for a newly started download.
                    button.setProgress(0);
                    button.setState(2);
                    OfflineVoiceManager.getInstance().startDownload(Global.offlineVoiceParam);
                    ToastUtil.showTextRes(mContext, R.string.plugin_offlinevoice_hint, Toast.LENGTH_LONG);

                    StatisticsManager2.getInstance().recordString(50022,
                            "com.baidu.input.plugin.kit.offlinevoicerec");
                    Object tag = button.getTag();
                    // The tag is recorded as an extra statistic only when it is an Integer.
                    if (tag instanceof Integer) {
                        StatisticsManager2.getInstance()
                                .recordInt(50023, (Integer) tag);
                    }
                }
            }
        }
    }

    protected void openVoiceModule(View v) {
        if (clickOpenListener != null) {
            clickOpenListener.onClickOpen();
        }
        // The target opens only when Global.imeService is non-null, but the open callback above
        // runs either way.
        if (Global.imeService != null) {
            IntentManager.startTarget(v.getContext(), (byte) 96, null);
        }
    }

    public void notifyCancel(Handler handler) {
        if (handler != null) {
            // Sends an empty Message, so the receiving handler sees what equal to 0.
            handler.sendMessage(new Message());
        }
    }

    public interface IClickStatusBtnListener {
        void onClickOpen();
    }
}
