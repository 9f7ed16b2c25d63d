/*
 * Applies download events to the chooser screen on the handler's thread, receiving code 1 for
 * progress, 2 for pause and 4 for success from the download listener. It updates the progress bar,
 * the download button, the confirm button and the header radio button. It also records the
 * activity's download state as 2 for downloading, 3 for paused or 4 for done.
 */
package com.baidu;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.browser.sailor.feature.appswitch.AppSwitchActivity;
import com.baidu.browser.sailor.feature.appswitch.BdDownloadHelper;

/**
 * app下载处理
 */
public class DownloadHandler extends Handler {

    final AppSwitchActivity activity;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds it, so
     * that thread must have a Looper.
     */
    public DownloadHandler(AppSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:// 进度变化
            // arg1 carries the percent, and it stays 0 when the listener saw a zero content
            // length.
            if (AppSwitchActivity.getProgressView(activity) != null) {
                int progress = msg.arg1;
                // A value over 100, such as 105, means more bytes arrived than the stated length.
                // A new download id is then saved from the current time, the download restarts and
                // the bar resets to 0.
                if (progress > 100) {
                    BdDownloadHelper
                            .getInstance(AppSwitchActivity.getAppContext(activity))
                            .saveDownloadId(
                                    String.valueOf(System.currentTimeMillis()));
                    activity.startDownload();
                    progress = 0;
                }
                AppSwitchActivity.getProgressView(activity).setProgress(progress);
                AppSwitchActivity.getProgressView(activity).setVisibility(View.VISIBLE);
            }
            // 3: 已暂停 -> 2: 正在下载
            if (AppSwitchActivity.getDownloadState(activity) == 3) {
                // A progress event after a pause means the download has resumed, so the button
                // goes back to the downloading label.
                AppSwitchActivity.getDownloadButton(activity).setText(ResourceUtil.getStringId(activity,
                        "sailor_appswitch_btn_downlaoding"));
                AppSwitchActivity.setDownloadState(activity, 2);
            }
            break;
        case 2:// 下载暂停
            if (AppSwitchActivity.getDownloadButton(activity) != null) {
                AppSwitchActivity.getDownloadButton(activity).setText(ResourceUtil.getStringId(activity,
                        "sailor_appswitch_btn_resume_downlaod"));
                AppSwitchActivity.getDownloadButton(activity).setVisibility(View.VISIBLE);
            }
            // The state changes even when the button is missing, so the next confirm tap resumes
            // the download instead of restarting it.
            AppSwitchActivity.setDownloadState(activity, 3);
            break;
        case 4:// 下载成功
            // On success the confirm button is enabled and the progress bar and download button
            // are hidden. The header radio button is shown so that the downloaded app can be
            // picked.
            if (AppSwitchActivity.getConfirmButton(activity) != null) {
                AppSwitchActivity.getConfirmButton(activity).setEnabled(true);
            }

            if (AppSwitchActivity.getProgressView(activity) != null) {
                AppSwitchActivity.getProgressView(activity).setProgress(100);
                AppSwitchActivity.getProgressView(activity).setVisibility(View.GONE);
            }
            if (AppSwitchActivity.getDownloadButton(activity) != null) {
                AppSwitchActivity.getDownloadButton(activity).setText(ResourceUtil.getStringId(activity,
                        "sailor_appswitch_btn_install"));
                AppSwitchActivity.getDownloadButton(activity).setVisibility(View.GONE);
            }
            if (AppSwitchActivity.getHeaderRadioButton(activity) != null) {
                AppSwitchActivity.getHeaderRadioButton(activity).setVisibility(View.VISIBLE);
            }
            AppSwitchActivity.setDownloadState(activity, 4);
            break;
        default:
            break;
        }
        super.handleMessage(msg);
    }
}
