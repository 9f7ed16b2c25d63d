/*
 * Chains a config download, an optional upgrade download, a resource replacement and an APK
 * install. When configTask succeeds, upgradeTask runs under key 68 if it is valid and a 68 task
 * exists; otherwise the APK installs at once. When upgradeTask succeeds, ReplaceRunner starts on
 * replaceParam.path, and its toUI callback reloads notifications, deletes that file, updates the
 * config notification and installs. A failed upgrade goes straight to install. A failed config
 * instead points its notification at ImeSubConfigActivity.
 */
package com.baidu.input.network.function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.installer.TaskClickInstaller;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.NotificationTask;
import com.baidu.input.network.task.ReqManager;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.runner.IRunListener;
import com.baidu.input.runner.ReplaceRunner;

import java.io.File;

/**
 * 下载并替换资源，完成后安装apk
 */
public class DownloadAs implements DialogInterface.OnClickListener, AbsReqTask.TaskListener,
        NotificationTask.OnClickListener , IRunListener {
    /** configTask对话框设置 */
    private NotificationTask configTask;
    /** upgradeTask对话框设置 */
    private NotificationTask upgradeTask;
    /** 指定对话框事件 */
    private NotificationTask clickTask;

    /** 下载参数 */
    private DownloadTask.DownloadParam replaceParam;
    /** apk下载参数 */
    private DownloadTask.DownloadParam apkParam;

    /**
     * Used for strings, intents and activity launches at every step.
     */
    private Context mContext;

    @Override
    public void toUI(int flag, int tag) {
        // Only flag 2 is acted on. Tag 1 also reloads the notification arranger and removes its
        // type-11 entries.
        if (flag == 2) {
            // 替换完成后执行更新资源
            if (tag == 1) {
                NotificationArranger.getInstance().load();
                NotificationArranger.getInstance().removeByType(11, 0, null);
            }
            // 任务完成后删除升级文件
            File file = new File(replaceParam.path);
            if (file.exists()) {
                file.delete();
            }
            configTask.updateNotification(3, "", new Intent(),
                         NotificationTask.IntentType.ACTIVITY);
            installApk();
        }
    }

    @Override
    public void onTaskStateChanged(AbsReqTask task, int state) {
        if (state != 3) {
            return;
        }
        // 如果是configTask结束的话，显示更新通知
        if (task == configTask) {
            if (task.isSucceeded()) {
                // The upgrade connects with id 85 and the config notification but is started by
                // key 68. Suppressing the config task's next update makes the upgrade take over
                // that notification.
                if (upgradeTask.isValid() && ReqManager.hasTask(68)) {
                    configTask.setSuppressNext(true);
                    upgradeTask.connect(mContext, 85,
                            configTask.getNotification(),
                            mContext.getString(R.string.download) + mContext.getString(R.string.ciku_biword));
                    upgradeTask.setOnClickListener(this);
                    upgradeTask.startByKey(68);
                } else {
                    installApk();
                }
            } else {
                // Tapping the failed notification opens ImeSubConfigActivity with settype 6 and
                // the app name as title. Fail code 2 also goes to handleFailure.
                Intent intent = new Intent();
                intent.setClass(mContext, ImeSubConfigActivity.class);
                intent.putExtra("settype", (byte) 6);
                intent.putExtra("title", mContext.getString(R.string.app_name));
                ((NotificationTask) task).setIntent(intent, NotificationTask.IntentType.ACTIVITY);
                if (task.getFailCode() == 2) {
                    ReqManager.handleFailure(mContext, task);
                }
            }
            return;
        }
        // Finished tasks other than configTask and upgradeTask are ignored.
        if (task != upgradeTask) {
            return;
        }
        upgradeTask.setSuppressNext(true);
        // 如果是upgradeTask结束的话，判断是否需要执行替换
        if (task.isSucceeded()) {
            // 替换更新
            new ReplaceRunner(this, 2, 8, replaceParam.path, mContext).start();
        } else {
            installApk();
        }
    }

    private void installApk() {
        File file = new File(apkParam.path);
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context is not an activity; MULTIPLE_TASK is added on top
        // of it.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        mContext.startActivity(it);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // A positive answer cancels the clicked task. Cancelling the upgrade still installs
            // the APK; cancelling the config does not.
            clickTask.cancel();
            if (clickTask == upgradeTask) {
                installApk();
            }
        }
    }

    /**
     * 通知栏支持取消任务，需要到TaskClickInstaller中进行Listener设置
     */
    @Override
    public void onClick(NotificationTask task, TaskClickInstaller installer) {
        // configTask gets the cancel-download prompt and upgradeTask the upgraded prompt. Any
        // other task is stored but gets no dialog.
        clickTask = task;
        if (task == configTask) {
            installer.showConfirmDialog(mContext.getString(R.string.installer_cancel_downloading), this);
        } else if (task == upgradeTask) {
            installer.showConfirmDialog(mContext.getString(R.string.ime_upgraded), this);
        }
    }
}
