/*
 * Downloads one file under key 119 with a notification. When installMode is 0 to 3, a successful
 * download opens the file with the package installer. start reuses a DownloadTask already
 * registered under that key, or cancels any other task type found there, then wraps it in a
 * NotificationTask and attaches a state listener and a click listener before starting it.
 * cancelTask is shared between the notification click and the confirm dialog it opens.
 */
package com.baidu.input.network.function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.input.R;
import com.baidu.input.installer.TaskClickInstaller;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTask.DownloadParam;
import com.baidu.input.network.task.NotificationTask;
import com.baidu.input.network.task.ReqManager;

import java.io.File;

public class DownloadFiles {
    private NotificationTask notifyTask;
    private NotificationTask cancelTask;
    private DownloadParam downloadParam;
    private Context mContext;
    private byte installMode = -1; // 0 to 3 install the downloaded file, others do nothing

    public DownloadFiles(Context context, DownloadParam downloadParam, byte installMode) {
        this.downloadParam = downloadParam;
        this.installMode = installMode;

        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }


    public void start() {
        // Reusing a running DownloadTask keeps a second start from beginning another download. The
        // reused task keeps its own param, which is why the listener reads the path from the
        // wrapped task and not from downloadParam.
        AbsReqTask task = ReqManager.getTask(119);

        if ((task != null) && (!(task instanceof DownloadTask))) {
            task.cancel();
            task = null;
        }

        if (task == null) {
            task = new DownloadTask().withParam(downloadParam);
        }
        notifyTask = new NotificationTask(task);

        notifyTask.setListener(new AbsReqTask.TaskListener() {
            @Override
            public void onTaskStateChanged(AbsReqTask childTask, int status) {
                // Reacts only to status 3 of this class's own notification task.
                if (status == 3 && childTask == notifyTask) {
                    if (childTask.isSucceeded()) {
                        // Modes 0 to 3 all install, and any other mode leaves the downloaded file
                        // as it is.
                        switch (installMode) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                AbsReqTask task = notifyTask.getWrappedTask();
                                DownloadParam param = ((DownloadTask)task).getParam();
                                installApk(param.path);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Fail code 2 is passed to ReqManager.handleFailure, and other failures
                        // get no handling here.
                        if (childTask.getFailCode() == 2) {
                            //网络原因 显示3G开关窗口
                            ReqManager.handleFailure(mContext, childTask);
                        }
                    }
                }
            }
        });

        // Without a title, the app name is used, and the title is shown in the notification after
        // the download text.
        if (downloadParam.title == null) {
            downloadParam.title = mContext.getString(R.string.app_name);
        }

        notifyTask.connect(mContext, 119, null,
                mContext.getString(R.string.download) + downloadParam.title);

        notifyTask.setOnClickListener(new NotificationTask.OnClickListener() {
            @Override
            public void onClick(NotificationTask notifyTask, TaskClickInstaller installer) {
                // The tapped task is remembered for the dialog, and a positive answer cancels it.
                cancelTask = notifyTask;
                installer.showConfirmDialog(mContext.getString(
                        R.string.installer_cancel_downloading), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE && cancelTask != null) {
                            cancelTask.cancel();
                        }
                    }
                });
            }
        });

        notifyTask.startByKey(119);
    }

    private void installApk(String path) {
        File apk = new File(path);
        Intent intent = new Intent();
        // Opens the file as an Android package. FLAG_ACTIVITY_NEW_TASK is needed because the
        // activity is started from an application context.
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        mContext.startActivity(intent);
    }

}
