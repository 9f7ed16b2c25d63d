/*
 * Turns download helper callbacks into messages on the activity's handler, so screen updates run
 * on the handler's thread, using the codes DownloadHandler expects.
 */
package com.baidu;

import android.os.Bundle;
import android.os.Message;

import com.baidu.browser.sailor.feature.appswitch.AppSwitchActivity;
import com.baidu.browser.sailor.feature.appswitch.BdDownloadHelper;

/**
 * app下载回调接口
 */
public class DownloadStateListener implements BdDownloadHelper.DownloadListener {

    final AppSwitchActivity activity;

    /**
     *
     * @param activity activity
     */
    public DownloadStateListener(AppSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(BdDownloadHelper.DownloadState state, Bundle bundle) {
        switch (state) {
        case PAUSED:
            Message msgForPaused = AppSwitchActivity.getHandler(activity).obtainMessage(2);
            AppSwitchActivity.getHandler(activity).sendMessage(msgForPaused);
            break;
        case RUNNING:
            Message msgForProgress = AppSwitchActivity.getHandler(activity).obtainMessage(1);
            long contentLength = bundle.getLong("download_filelength");
            long haveTransferred = bundle
                    .getLong("download_transferredlength");
            if (contentLength != 0) {
                // This is the percentage of bytes received, so 512 of 2048 gives 25; a zero length
                // is skipped to avoid dividing by zero, and arg1 stays 0.
                int percent = (int) (haveTransferred * 100 / contentLength);
                msgForProgress.arg1 = percent;
            }
            AppSwitchActivity.getHandler(activity).sendMessage(msgForProgress);
            break;
        case SUCCESS:
            Message msgForSuccess = AppSwitchActivity.getHandler(activity).obtainMessage(4);
            // The helper's bundle is passed along with the success message.
            msgForSuccess.setData(bundle);
            AppSwitchActivity.getHandler(activity).sendMessage(msgForSuccess);
            break;
        // Any other state sends no message.
        default:
            break;
        }
    }
}
