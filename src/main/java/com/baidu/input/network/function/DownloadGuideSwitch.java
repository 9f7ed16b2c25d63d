/*
 * Downloads the app package under key 153, shows progress in a notification and opens the package
 * installer on success. On failure, a tap on the notification opens ImeSubConfigActivity. start
 * reuses a DownloadTask already registered under that key, or cancels any other task type there.
 * The state and click handlers act only on the downloadTask this object created. toUI, when called
 * with operate 2, can copy switch-guide settings from string resources into InfoCol preferences,
 * then clears the notification and opens the installer.
 */
package com.baidu.input.network.function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.installer.TaskClickInstaller;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTask.DownloadParam;
import com.baidu.input.network.task.NotificationTask;
import com.baidu.input.network.task.ReqManager;
import com.baidu.input.runner.IRunListener;
import com.baidu.input.switchguide.InfoCol;

import java.io.File;

public class DownloadGuideSwitch implements DialogInterface.OnClickListener,
        AbsReqTask.TaskListener,
        NotificationTask.OnClickListener,
        IRunListener {
    private Context mContext;
    /**
     * Both the state callback and the click callback compare against this reference to ignore
     * other tasks.
     */
    private NotificationTask downloadTask;
    private NotificationTask cancelTask;
    private DownloadParam downloadParam;

    public DownloadGuideSwitch(DownloadParam downloadParam, Context context) {
        this.downloadParam = downloadParam;
        mContext = context.getApplicationContext();
    }

    public void start() {
        // A running DownloadTask under key 153 is reused. Any other task type found there is
        // cancelled and replaced.
        AbsReqTask task = ReqManager.getTask(153);

        if ((task != null) && (!(task instanceof DownloadTask))) {
            task.cancel();
            task = null;
        }

        if (task == null) {
            task = new DownloadTask().withParam(downloadParam);
        }

        downloadTask = new NotificationTask(task);
        downloadTask.setListener(this);

        downloadTask.connect(mContext, 153, null,
                mContext.getString(R.string.download) + mContext.getString(R.string.app_name));
        downloadTask.setOnClickListener(this);
        downloadTask.startByKey(153);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button cancels, and other buttons leave the download running.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            cancelTask.cancel();
        }
    }

    @Override
    public void onClick(NotificationTask task, TaskClickInstaller installer) {
        // Recorded for every tapped task, but the confirm dialog is shown only for downloadTask.
        this.cancelTask = task;
        if (task == downloadTask) {
            installer.showConfirmDialog(mContext.getString(
                    R.string.installer_cancel_downloading), this);
        }
    }

    @Override
    public void onTaskStateChanged(AbsReqTask task, int status) {
        // Only status 3 of downloadTask is handled.
        if (status != 3 || task != downloadTask) {
            return;
        }

        if (task.isSucceeded()) {
            // The path comes from the wrapped task's own param, which can differ from
            // downloadParam when a running task was reused.
            DownloadParam param = ((DownloadTask)((NotificationTask)task).getWrappedTask()).getParam();
            installApk(param.path);
        } else {
            Intent intent = new Intent();

            // After a failure, tapping the notification opens the settings screen with settype 6
            // and the app name as title.
            intent.setClass(mContext, ImeSubConfigActivity.class);
            intent.putExtra("settype", (byte) 6);
            intent.putExtra("title", mContext.getString(R.string.app_name));
            ((NotificationTask)task).setIntent(intent, NotificationTask.IntentType.ACTIVITY);

            // Fail code 2 also goes to ReqManager.handleFailure.
            if (task.getFailCode() == 2) {
                //网络原因 显示3G开关窗口
                ReqManager.handleFailure(mContext, task);
            }
        }
    }

    private void installApk(String path) {
        File apk = new File(path);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void toUI(int operate, int arg) {

        if (operate != 2) {
            return;
        }

        // Only arg 1 writes the settings. Boolean.parseBoolean gives true only for "true" in any
        // case, so "yes" becomes false, while Long.parseLong throws NumberFormatException on text
        // that is not a number.
        if (arg == 1) {
            // store the switch guide config from the string resources
            SharedPreferences.Editor editor = InfoCol.getPreferences(mContext).edit();
            editor.putString("title1", mContext.getApplicationContext()
                    .getString(R.string.title1));
            editor.putString("text1", mContext.getApplicationContext()
                    .getString(R.string.text1));
            editor.putString("title2", mContext.getApplicationContext()
                    .getString(R.string.title2));
            editor.putString("text2", mContext.getApplicationContext()
                    .getString(R.string.text2));
            editor.putBoolean("switching", Boolean.parseBoolean(mContext.getApplicationContext()
                    .getString(R.string.switching)));
            editor.putBoolean("dload", Boolean.parseBoolean(mContext.getApplicationContext()
                    .getString(R.string.dload)));
            editor.putLong("period", Long.parseLong(mContext.getApplicationContext()
                    .getString(R.string.period)));
            editor.putLong("rperiod", Long.parseLong(mContext.getApplicationContext()
                    .getString(R.string.rperiod)));
            editor.putBoolean("is_now", Boolean.parseBoolean(mContext.getApplicationContext()
                    .getString(R.string.is_now)));
            editor.putBoolean("switchguide", Boolean.parseBoolean(mContext.getString(R.string.switchguide)));
            // commit writes synchronously before the installer is opened below.
            editor.commit();
        }

        // Runs for any arg: the notification is updated with empty text and an empty intent, and
        // the downloaded package is then opened.
        downloadTask.updateNotification(3, "",
                new Intent(), NotificationTask.IntentType.ACTIVITY);
        DownloadParam param = ((DownloadTask)downloadTask.getWrappedTask()).getParam();
        installApk(param.path);
    }
}
