/*
 * Handles a click on a download-task notification inside ImeUpdateActivity. A
 * download-notification intent is routed to the listener of the matching notification config, and
 * any other intent goes to NotificationTask. The installer ends right away unless dialogShowing
 * was set, either by showConfirmDialog or by a config whose state is not 3. With a null intent the
 * constructor neither handles anything nor finishes.
 */
package com.baidu.input.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.network.task.NotificationTask;
import com.baidu.input.notification.DownloadNotiConfig;
import com.baidu.input.notification.ImeNotiManager;

/**
 * 处理点击下载任务通知
 *
 */
public class TaskClickInstaller extends AbsInstaller {

    /**
     * Read at the end of the constructor to decide whether the installer stays open for a dialog
     * or a pending task.
     */
    boolean dialogShowing = false;

    /**
     * 构造方法
     *
     * @param activity ImeUpdateActivity
     */
    public TaskClickInstaller(ImeUpdateActivity activity) {
        super(activity);
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if ("com.baidu.input.notification.ACTION_DOWNLOADNOTIFICATION"
                    .equals(action)) {
                handleDownloadIntent(intent);
            } else {
                NotificationTask.onInstallerClick(this);
            }

            if (!dialogShowing) {
                finish();
            }
        }
    }

    /**
     * 获取 Activity 的意图
     * @return
     */
    public Intent getIntent() {
        // Casts context to Activity; the constructor receives an ImeUpdateActivity.
        return ((Activity) context).getIntent();
    }

    /**
     * 显示确认对话框
     * @param message
     * @param listener
     */
    public void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.bt_yes, listener);
        builder.setNegativeButton(R.string.bt_no, listener);
        AlertDialog dlg = builder.create();
        // Dismissal is reported to this installer.
        dlg.setOnDismissListener(this);
        AcgfontUtils.showDialog(dlg);
        // Keeps the constructor from finishing while this dialog is up.
        dialogShowing = true;
    }

    /**
     * 对下载任务意图进行处理
     * @param intent
     */
    private void handleDownloadIntent(Intent intent) {
        if (intent != null) {
            // Only ids above 1000 are handled; a missing id defaults to 1000 and is ignored.
            int id = intent.getIntExtra("id", 1000);
            if (id > 1000) {
                DownloadNotiConfig config = (DownloadNotiConfig)ImeNotiManager.getInstance().getConfig(id);
                if (config == null) {
                    // A notification whose config is gone is cancelled.
                    ImeNotiManager.getInstance().cancel(id);
                } else {
                    // noti_action defaults to 0 and is handed to the config's listener together
                    // with this installer.
                    int action = intent.getIntExtra("noti_action", 0);
                    config.getListener().handleAction(action, context, this);
                    // A config in state 3 lets the installer finish; any other state keeps it
                    // open.
                    if (config.getState() != 3) {
                        dialogShowing = true;
                    }
                }
            }
        }
    }
}
