/*
 * Downloads an app package through two chained notification tasks, then opens the system
 * installer. start() requests resource info for the URL with auto_check=1 through a
 * WrapLinkerTask, whose converter turns the reply into four strings. When that task finishes,
 * onTaskStateChanged either installs a cached file whose MD5 matches or starts a DownloadTask in
 * the same notification. After the download, it installs. Both tasks use the key reqId, and
 * start() does nothing while a task with that key exists.
 */
package com.baidu.input.network.function;

import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.input.R;
import com.baidu.input.common.function.Function;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.installer.TaskClickInstaller;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.WifiCheckReq;
import com.baidu.input.network.bean.CheckResInfoBean;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.NotificationTask;
import com.baidu.input.network.task.ReqManager;
import com.baidu.input.network.task.WrapLinkerTask;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.noti.NotificationInfo;
import com.baidu.input.pub.Global;

import java.io.File;

/**
 * 下载App 并自动安装。
 */
public class DownloadApp implements DialogInterface.OnClickListener, AbsReqTask.TaskListener, NotificationTask.OnClickListener {
    /**
     * Set only after the info request succeeds, so the cancel dialog shows null before then.
     */
    private String mName;
    private String mUrl;
    private Context mContext;
    /**
     * Built by ReqManager.makeKey from type 1 and the caller's id. It keys both tasks and the
     * download file name.
     */
    private int reqId;
    /**
     * The task whose notification was clicked, kept until the dialog is answered.
     */
    private NotificationTask notificationTask;
    private DownloadAppListener listener;

    /**
     * onStart fires when start() proceeds. onInstall fires after the installer activity starts,
     * with true when a verified cached file was used. onCancel fires on a user cancel or when the
     * installer cannot start.
     */
    public interface DownloadAppListener {
        void onStart();

        void onInstall(boolean isCache);

        void onCancel();
    }

    public void setListener(DownloadAppListener listener) {
        this.listener = listener;
    }

    /**
     * 创建下载任务
     *
     * @param context  Context
     * @param url      下载地址
     * @param reqId    下载ID
     */
    public DownloadApp(Context context, String url, int reqId) {
        // Keeping only the application context stops this object from holding on to an activity
        // passed in.
        mContext = context.getApplicationContext();
        this.reqId = ReqManager.makeKey((byte) 1, reqId);
        mUrl = url;
    }

    /**
     * 开始下载
     */
    public void start() {
        if (ReqManager.hasTask(reqId)) {
            return;
        }
        if (listener != null) {
            listener.onStart();
        }
        // 1. 创建 WrapLinkerTask，并用 NotificationTask 包装
        WrapLinkerTask task = new WrapLinkerTask();
        StringBuilder sb = new StringBuilder(mUrl);
        // url 末尾不是 ? 或 & 时：已含有 ? 则添加 &，否则添加 ?
        if (!mUrl.endsWith("?") && !mUrl.endsWith("&")) {
            if (mUrl.indexOf('?') >= 0) {
                sb.append('&');
            } else {
                sb.append('?');
            }
        }
        // 添加 auto_check 参数
        sb.append("auto_check=").append(1);
        // 请求资源信息
        task.setCall(APIWrapper.fetchCheckResInfo(sb.toString()),
               new Function() {
                   @Override
                   public Object apply(Object apply) throws Exception {
                       return toStringArray((CheckResInfoBean) apply);
                   }

                   public String[] toStringArray(CheckResInfoBean apply) {
                       return new String[]{
                           String.valueOf(apply.filesize),
                           apply.dlink,
                           apply.token,
                           apply.name
                       };
                   }
               });
        // The NotificationTask wrapper shows progress under reqId and sends state changes and
        // clicks back to this object.
        NotificationTask notifyTask = new NotificationTask(task);
        notifyTask.setListener(this);
        notifyTask.connect(mContext, reqId, null, mContext.getString(R.string.download));
        notifyTask.setOnClickListener(this);
        notifyTask.startByKey(reqId);
    }

    @Override
    public void onTaskStateChanged(AbsReqTask task, int state) {
        // Only state 3 is handled. A failed task goes to ReqManager.handleFailure only when its
        // fail code is 2; other failures end silently.
        if (state != 3) {
            return;
        }
        if (!task.isSucceeded()) {
            if (task.getFailCode() == 2) {
                ReqManager.handleFailure(mContext, task);
            }
            return;
        }
        // 2. 任务成功的话，则启动DownloadTask
        NotificationTask notificationTask = (NotificationTask) task;
        Notification notification = notificationTask.getNotification();
        // From here on, task is the inner task. The outer task's notification was saved first so
        // the download can reuse it.
        task = ((NotificationTask) task).getWrappedTask();
        if (task instanceof WrapLinkerTask) {
            String[] info = ((WrapLinkerTask) task).getValues();
            DownloadTask.DownloadParam param = new DownloadTask.DownloadParam();
            // The path combines the download folder, reqId and an extension from SkinPathUtil, so
            // a repeated reqId finds the earlier file.
            param.path =  FilesManager.getInstance().getFilePath("/.download/") + reqId + SkinPathUtil.exts[12];
            // Integer.valueOf throws NumberFormatException if the size text is not a number.
            param.size = Integer.valueOf(info[0]);
            param.url = info[1];
            // The third value, the token, is used as the checksum for verification.
            param.md5 = info[2];
            // 如果本地文件存在并且 MD5 值相同，则直接安装
            File file = new File(param.path);
            // A cached file that passes the checksum skips the download, and onInstall receives
            // true.
            if (file.exists() && DownloadTask.verifyMd5(file, param.md5)) {
                installApk(param.path, true);
                return;
            }
            mName = info[3];
            notificationTask = new NotificationTask(new DownloadTask().withParam(param));
            notificationTask.setListener(this);
            notificationTask.connect(mContext, reqId, notification,
                    mContext.getString(R.string.download) + mName);
            notificationTask.setOnClickListener(this);
            notificationTask.startByKey(reqId);
        }
        // 任务完成，取出任务进行安装
        if (task instanceof DownloadTask) {
            NotificationArranger nm = NotificationArranger.getInstance();
            NotificationInfo ni = nm.getAt(nm.indexOfKey(reqId));
            if (ni != null) {
                new WifiCheckReq((byte) 5,
                                 String.valueOf(ni.version));
            }
            installApk(((DownloadTask) task).getParam().path, false);
        }
    }

    /**
     * Does nothing if the file is missing. Otherwise it calls registerAppRec(true) on the IME
     * service and launches the installer. If the launch throws, listeners get onCancel instead of
     * onInstall.
     */
    private void installApk(String path, boolean isCache) {
        File file = new File(path);
        if (file.exists()) {
            if (Global.imeService != null) {
                Global.imeService.registerAppRec(true);
            }
            try {
                Intent it = new Intent();
                // NEW_TASK is required because an application context, not an activity, starts
                // this activity.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setAction(Intent.ACTION_VIEW);
                it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                mContext.startActivity(it);
            } catch (Exception e) {
                if (listener != null) {
                    listener.onCancel();
                }
                return;
            }
            if (listener != null) {
                listener.onInstall(isCache);
            }
        }
    }

    @Override
    public void onClick(NotificationTask task, TaskClickInstaller installer) {
        notificationTask = task;
        installer.showConfirmDialog(mName + '\n' + mContext.getString(R.string.installer_cancel_downloading), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A positive answer cancels the clicked task and reports onCancel. Any answer clears the
        // stored task.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (notificationTask != null) {
                notificationTask.cancel();
            }
            if (listener != null) {
                listener.onCancel();
            }
        }
        notificationTask = null;
    }
}
