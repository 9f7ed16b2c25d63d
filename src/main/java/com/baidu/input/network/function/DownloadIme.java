/*
 * Downloads an input method package into a buffer file, and optionally a biword file too, then
 * copies the buffer to the real path and opens the installer. mainTask downloads the package under
 * key 51. When bufferParam is valid, progress is split 0–80 and 80–100, and after the main
 * download succeeds, dataTask starts under key 68 on the same notification. A successful biword
 * file goes to ReplaceRunner, whose toUI callback deletes it and installs. A failed or cancelled
 * biword step installs the package straight away. The update token saved after the main download
 * decides whether the installer is launched.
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
import com.baidu.input.network.task.DownloadTask.DownloadParam;
import com.baidu.input.network.task.NotificationTask;
import com.baidu.input.network.task.ReqManager;
import com.baidu.input.noti.ForceUpdateManager;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.runner.IRunListener;
import com.baidu.input.runner.ReplaceRunner;
import com.baidu.input.update.ImeUpdateCheckUtil;

import java.io.File;

public class DownloadIme implements DialogInterface.OnClickListener,
        AbsReqTask.TaskListener,
        NotificationTask.OnClickListener,
        IRunListener {

    private DownloadParam imeParam;
    /**
     * The path the caller asked for. installApk copies the buffer here.
     */
    private String targetPath;
    private DownloadParam bufferParam;
    private Context mContext;
    private NotificationTask mainTask;
    private NotificationTask dataTask;
    private NotificationTask cancelTask;

    public DownloadIme(DownloadParam imeParam, DownloadParam bufferParam, Context context) {
        // imeParam is downloaded into a buffer file next to the target path
        this.imeParam = imeParam;
        targetPath = this.imeParam.path;
        // For example, "/a/ime.apk" is downloaded to "/a/ime.apk_autodown_buffer".
        this.imeParam.path = targetPath + "_autodown_buffer";

        // download biword when bufferParam is valid
        this.bufferParam = bufferParam;
        mContext = context.getApplicationContext();
    }

    public void start() {
        // A running DownloadTask under key 51 is reused with its own param. Any other task type
        // found there is cancelled and replaced.
        AbsReqTask task = ReqManager.getTask(51);

        if ((task != null) && (!(task instanceof DownloadTask))) {
            task.cancel();
            task = null;
        }
        if (task == null) {
            task = new DownloadTask().withParam(imeParam);
        }

        //主进程下载处理
        mainTask = new NotificationTask(task);
        mainTask.setListener(this);

        // dataTask is always built, and isValid decides whether the biword step is used at all.
        dataTask = new NotificationTask(new DownloadTask().withParam(bufferParam));
        dataTask.setListener(this);

        // 按8:2比例计算进度百分比
        if (dataTask.isValid()) {
            mainTask.setProgressRange(0, 80);
            dataTask.setProgressRange(80, 100);
        }

        mainTask.connect(mContext, 51, null, mContext.getString(
                R.string.download) + mContext.getString(R.string.app_name));
        mainTask.setOnClickListener(this);
        mainTask.startByKey(51);
    }

    @Override
    public void toUI(int operate, int arg) {
        if (operate != 2) {
            return;
        }

        // arg 1 also clears type-11 notifications. The biword file is deleted and the package
        // installed for any arg.
        if (arg == 1) {
            NotificationArranger.getInstance().load();
            NotificationArranger.getInstance().removeByType(11, 0, null);
        }
        File biwordBuffer = new File(bufferParam.path);
        if (biwordBuffer.exists()) { // 删除词库文件
            biwordBuffer.delete();
        }

        mainTask.updateNotification(3, "", new Intent(),
                NotificationTask.IntentType.ACTIVITY);
        DownloadParam param = ((DownloadTask)mainTask.getWrappedTask()).getParam();
        installApk(param.path);
    }

    @Override
    public void onTaskStateChanged(AbsReqTask task, int status) {
        if (status != 3) {
            return;
        }

        //主进程下载处理
        if (task == mainTask) {
            if (task.isSucceeded()) {
                DownloadParam param = ((DownloadTask)mainTask.getWrappedTask()).getParam();
                // The label is saved as the update token. installApk checks this token before
                // launching the installer.
                ImeUpdateCheckUtil.saveUpdateToken(param.label);
                // The biword step runs only when dataTask is valid and no task is registered under
                // key 68. Otherwise the package is installed at once.
                if (dataTask.isValid() && !ReqManager.hasTask(68)) {
                    //等待下一步进入词库下载流程
                    mainTask.setSkipOnSuccess(true);
                    // dataTask is connected with key 51 and mainTask's notification, so both
                    // downloads show in one notification, but it starts under key 68.
                    dataTask.connect(mContext, 51, mainTask.getNotification(),
                            mContext.getString(R.string.download) + mContext.getString(
                                    R.string.ciku_biword));
                    dataTask.setOnClickListener(this);
                    dataTask.startByKey(68);
                } else {
                    installApk(param.path);
                }
            } else {
                // After a failure, tapping the notification opens the settings screen with settype
                // 6.
                Intent intent = new Intent();
                intent.setClass(mContext, ImeSubConfigActivity.class);
                intent.putExtra("settype", (byte) 6);
                intent.putExtra("title", mContext.getString(R.string.app_name));
                ((NotificationTask)task).setIntent(intent, NotificationTask.IntentType.ACTIVITY);

                if (task.getFailCode() == 2) {
                    //网络原因 显示3G开关窗口
                    ReqManager.handleFailure(mContext, task);
                }
            }
            //词库下载处理
        } else if (task == dataTask) {
            // Set in both outcomes. Success hands the file to ReplaceRunner, whose result arrives
            // in toUI, while failure installs the package directly.
            dataTask.setSkipOnSuccess(true);
            if (task.isSucceeded()) {
                new ReplaceRunner(this, 2, 8, bufferParam.path, mContext)
                        .start();
            } else {
                DownloadParam param = ((DownloadTask)mainTask.getWrappedTask()).getParam();
                installApk(param.path);
            }
        }
    }

    private void installApk(String path) {
        File buffer = new File(path);
        // After a copy the buffer is deleted, so a later call for the same download returns here
        // and does not copy or install again.
        if (!buffer.exists()) {
            return;
        }

        File target = new File(targetPath);
        if (target.exists()) {
            // Any existing target is removed before the copy.
            target.delete(); // 删除原始下载文件
        }

        // copy the buffer file to the target path
        ForceUpdateManager.copyFile(buffer, target, mContext);
        buffer.delete();
        // The copy happens in any case, but the installer opens only when checkUpdateToken returns
        // true.
        if (ImeUpdateCheckUtil.checkUpdateToken()) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(target), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            cancelTask.cancel();

            // Cancelling the biword download still installs the package that was already
            // downloaded.
            if (cancelTask == dataTask) { // 取消词库下载时安装输入法
                DownloadParam param = ((DownloadTask)mainTask.getWrappedTask()).getParam();
                installApk(param.path);
            }
        }
    }

    @Override
    public void onClick(NotificationTask task, TaskClickInstaller installer) {
        // The dialog text depends on which step was tapped. A positive answer cancels the
        // remembered task.
        this.cancelTask = task;
        if (task == mainTask) {
            installer.showConfirmDialog(mContext.getString(
                    R.string.installer_cancel_downloading), this);
        } else if (task == dataTask) {
            installer.showConfirmDialog(mContext.getString(R.string.ime_upgraded), this);
        }
    }
}
