/*
 * Downloads a recommended app under the fixed request key 238. The constructor initialises shared
 * statics and a DownloadParam aimed at a fixed file. start() returns if a 238 task exists and
 * otherwise calls requestRecommend. Each finished NotificationTask returns to onTaskStateChanged,
 * which reads the wrapped WrapLinkerTask's values. "true" starts a length check on the URL,
 * "false" cancels, and a number is taken as the size, which leads to the browser when mFrom is 3
 * and to a DownloadTask otherwise. A finished DownloadTask updates the notification, opens the
 * installer and saves a record.
 */
package com.baidu.input.network.function;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.input.R;
import com.baidu.input.ime.RecAppRecommendHandler;
import com.baidu.input.installer.TaskClickInstaller;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.CheckResLengthTask;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.IReqConsts;
import com.baidu.input.network.task.NotificationTask;
import com.baidu.input.network.task.ReqManager;
import com.baidu.input.network.task.WrapLinkerTask;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.EditionAS;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;

import java.io.File;

/**
 * 应用推荐下载。固定请求238资源
 */
public class DownloadAppRecommend implements DialogInterface.OnClickListener, AbsReqTask.TaskListener,
        NotificationTask.OnClickListener {

    /**
     * The clicked notification task, kept until the confirm dialog is answered.
     */
    private NotificationTask notificationTask;

    /**
     * Shared across steps: a "true" reply fills url and md5, a later numeric reply fills size, and
     * the download or browser step reads these values.
     */
    private DownloadTask.DownloadParam downloadParam;

    private Context mContext;

    /**
     * Caller's source value. A value of 3 opens the URL in a browser instead of downloading, and
     * the value is saved as the first payload byte.
     */
    private int mFrom;

    /**
     * Eight bytes, of which only byte 0 is set before the record is saved.
     */
    private byte[] payload;

    /**
     * 创建下载任务
     *
     * @param context  Context
     * @param from  任务来源
     */
    public DownloadAppRecommend(Context context, int from) {
        // These calls set up the statics that later steps read, such as EditionAS.cachedFiles in
        // notification titles, so they run before anything else.
        SysInfo.init(context);
        StrGroup.loadResources(context, false);
        NetworkStateUtils.updateNetworkStateQuick(context);
        EditionAS.initCachedFiles(context);
        mContext = context.getApplicationContext();
        mFrom = from;
        downloadParam = new DownloadTask.DownloadParam();
        // A fixed target file, so every run writes to the same path.
        downloadParam.path = FilesManager.getInstance().getFilePath("appserach.apk");
        payload = new byte[8];
    }

    /**
     * 开始下载
     */
    public void start() {
        if (ReqManager.hasTask(238)) {
            return;
        }
        requestRecommend();
    }

    private void requestRecommend() {
    }

    @Override
    public void onTaskStateChanged(AbsReqTask task, int state) {
        if (state != 3) {
            return;
        }
        // On failure, the notification shows a network-unavailable message, and tapping it opens
        // EditionAS's update intent for mFrom. Fail code 2 also goes to ReqManager.handleFailure.
        if (!task.isSucceeded()) {
            // 任务失败则显示错误信息
            ((NotificationTask) task).setMessage(mContext
                    .getString(R.string.str_network_unavailable) + "," + mContext
                    .getString(R.string.str_click_download));
            ((NotificationTask) task).setIntent(EditionAS
                    .createUpdateIntent(mContext, mFrom),
                    NotificationTask.IntentType.ACTIVITY);
            if (task.getFailCode() == 2) {
                ReqManager.handleFailure(mContext, task);
            }
            return;
        }
        // 2 请求下载
        AbsReqTask innerTask = ((NotificationTask) task).getWrappedTask();
        if (innerTask instanceof WrapLinkerTask) {
            String[] info = ((WrapLinkerTask) innerTask).getValues();
            // info[0] selects the step: "true" checks the length, "false" stops, and any other
            // value must be numeric, because parseInt throws on anything else.
            if (info[0].equals("true")) {
                downloadParam.url = info[1];
                downloadParam.md5 = info[2];
                // With an empty MD5, any old file at the fixed path is deleted before the new
                // download.
                if (downloadParam.md5.length() == 0) {
                    File file = new File(downloadParam.path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                WrapLinkerTask linkerTask = new WrapLinkerTask();
                // The length task runs with no listener. Its call and converter move into a
                // WrapLinkerTask, so its result comes back here as another WrapLinkerTask.
                CheckResLengthTask lengthTask = new CheckResLengthTask(downloadParam.url, IReqConsts.NO_LISTENER);
                lengthTask.start();
                linkerTask.setCall(lengthTask.getCall(), lengthTask.getConverter());
                NotificationTask notifyTask = new NotificationTask(linkerTask);
                notifyTask.setListener(this);
                notifyTask.setOnClickListener(this);
                // Reusing key 238 and the previous notification keeps every step in one
                // notification entry.
                notifyTask.connect(mContext, 238, ((NotificationTask) task).getNotification(),
                        mContext.getString(R.string.download) + EditionAS.cachedFiles[2]);
                notifyTask.startByKey(238);
            } else if (info[0].equals("false")) {
                task.cancel();
            } else {
                downloadParam.size = Integer.parseInt(info[0]);
                // For source 3, the URL from the earlier "true" reply opens in a browser and the
                // task is cancelled, so nothing is downloaded.
                if (mFrom == 3) {
                    openBrowser(mContext, downloadParam.url);
                    task.cancel();
                    return;
                } else {
                    NotificationTask notifyTask = new NotificationTask(new DownloadTask().withParam(downloadParam));
                    notifyTask.setListener(this);
                    notifyTask.setOnClickListener(this);
                    notifyTask.connect(mContext, 238, ((NotificationTask) task).getNotification(),
                            mContext.getString(R.string.download) + EditionAS.cachedFiles[2]);
                    notifyTask.startByKey(238);
                }
            }
        }
        // 任务完成，取出任务进行安装
        if (innerTask instanceof DownloadTask) {
            ((NotificationTask) task).setSuppressNext(true);
            // The success message is the download text, the cached file name and the success text
            // joined together.
            String message = mContext.getString(R.string.download) + EditionAS.cachedFiles[2] +
                    mContext.getString(R.string.success);
            ((NotificationTask) task).updateNotification(3, message,
                    new Intent(),
                    NotificationTask.IntentType.ACTIVITY);
            // Order matters here: register the app recommendation, launch the installer, then save
            // the record. For example, mFrom 3 is stored as payload byte 3 under type 2.
            if (Global.imeService != null) {
                Global.imeService.registerAppRec(true);
            }
            installApk(mContext, downloadParam.path);
            payload[0] = (byte) mFrom;
            RecAppRecommendHandler.saveRecord(mContext, EditionAS.recommendHandler2,
                    (byte) 2, payload);
            // The payload is released once the record has been saved.
            payload = null;
        } else {
            ((NotificationTask) task).setSuppressNext(true);
        }
    }

    /**
     * 通知栏支持取消任务，需要到TaskClickInstaller中进行Listener设置
     */
    @Override
    public void onClick(NotificationTask task, TaskClickInstaller installer) {
        // Remembers which task to cancel if the dialog is confirmed.
        notificationTask = task;
        installer.showConfirmDialog(EditionAS.cachedFiles[6] + '\n' + mContext.getString(R.string.installer_cancel_downloading), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only a positive answer cancels the task; no other callback fires, and the field is
        // cleared in every case.
        if (which == DialogInterface.BUTTON_POSITIVE && notificationTask != null) {
            notificationTask.cancel();
        }
        notificationTask = null;
    }

    private void installApk(Context context, String path) {
        File file = new File(path);
        // A missing file means no installer is launched.
        if (file.exists()) {
            Intent it = new Intent();
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setAction(Intent.ACTION_VIEW);
            it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(it);
        }
    }

    private void openBrowser(Context context, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The stock browser is tried first. If it is absent, the component is cleared so that any
        // ACTION_VIEW handler can open the URL. If none exists, nothing happens.
        browserIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        try {
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            browserIntent.setComponent(null);
            try {
                context.startActivity(browserIntent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
