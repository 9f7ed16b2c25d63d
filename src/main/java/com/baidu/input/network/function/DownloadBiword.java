/*
 * Downloads the biword file in two steps and hands it to a ReplaceRunner. start reads the gram
 * version from Global.imeCore and sends a check request, wrapped in a silent NotificationTask
 * under key 68. onTaskStateChanged reads the parsed reply, and on a "T" result it fills the shared
 * downloadParam and starts a DownloadTask on the same key and notification. When the download
 * finishes, a ReplaceRunner reports through toUI, which posts the final notification and deletes
 * the downloaded file. notifyTask carries the finished download to toUI, and cancelTask carries
 * the tapped task from the notification click to the dialog button handler.
 */
package com.baidu.input.network.function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.input.R;
import com.baidu.input.common.function.Function;
import com.baidu.input.installer.TaskClickInstaller;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.CheckVerReq;
import com.baidu.input.network.bean.CheckBiWordCkBean;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTask.DownloadParam;
import com.baidu.input.network.task.NotificationTask;
import com.baidu.input.network.task.ReqManager;
import com.baidu.input.network.task.WrapLinkerTask;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.runner.IRunListener;
import com.baidu.input.runner.ReplaceRunner;

import java.io.File;

public class DownloadBiword implements DialogInterface.OnClickListener,
        AbsReqTask.TaskListener,
        NotificationTask.OnClickListener,
        IRunListener {
    private Context mContext;
    /**
     * Set only when the download step finishes. toUI acts only while this is non-null and then
     * clears it, so a repeated toUI call does nothing.
     */
    private NotificationTask notifyTask;
    private NotificationTask cancelTask;
    /**
     * The path is fixed in the constructor, and url, md5 and size come from the check reply. The
     * same object is read by the DownloadTask, by ReplaceRunner and by the file delete in toUI.
     */
    private DownloadParam downloadParam;
    /**
     * Passed to the check request, and to the update intent that toUI builds on failure.
     */
    private int mFrom;

    public DownloadBiword(Context context, int from) {
        mContext = context.getApplicationContext();
        mFrom = from;

        downloadParam = new DownloadParam();
        // The download target is fixed here from FilesManager, and the check step never changes
        // it.
        downloadParam.path = FilesManager.getInstance().getFilePath(StrGroup.iptFiles[13]);
    }

    public void start() {
        // Allows only one check or download under key 68 at a time, so while ReqManager holds a
        // task there, start returns without sending a request.
        if (ReqManager.hasTask(68)) {
            return;
        }

        int cateVersion;
        // The version is read while holding the Global.imeCore lock, the same lock taken around
        // this call in onTaskStateChanged.
        synchronized (Global.imeCore) {
            cateVersion = Global.imeCore.PlGetGramVersion();
        }
        requestBiwordCheck(cateVersion);
    }

    private void requestBiwordCheck(int cateVersion) {
        WrapLinkerTask task = new WrapLinkerTask();
        task.setCall(APIWrapper.checkBiWordCk(String.valueOf(cateVersion),
            String.valueOf(CheckVerReq.cateVersion), String.valueOf(mFrom)),
            new Function<CheckBiWordCkBean, String[]>() {
            @Override
            public String[] apply(CheckBiWordCkBean checkBiWordCkBean) {
                return parseBiwordResult(checkBiWordCkBean);
            }

            // Maps the reply to the array that onTaskStateChanged reads by index. For example,
            // status 1 with filesize 2048 gives {"T", dlink, token, "2048"}, while a null bean or
            // status 0 or below gives {"F"}.
            public String[] parseBiwordResult(CheckBiWordCkBean bean) {
                if (bean != null && bean.status > 0) {
                    return new String[] {"T", bean.dlink, bean.token, String.valueOf(bean.filesize)};
                } else {
                    return new String[] {"F"};
                }
            }
        });

        NotificationTask notifyTask = new NotificationTask(task);
        notifyTask.setListener(this);
        notifyTask.setOnClickListener(this);
        notifyTask.setSilent(true);
        // This check task's notification is reused by the download step through connect.
        notifyTask.startByKey(68);
    }

    @Override
    public void toUI(int operate, int arg) {
        // Only operate 2 is handled.
        if (operate != 2) {
            return;
        }

        if (notifyTask != null) {
            String msg;
            Intent intent = null;
            // arg 1 clears type-11 notifications and shows the success text. Any other value shows
            // the network text, with an update intent that carries mFrom.
            if (arg == 1) {
                NotificationArranger.getInstance().load();
                NotificationArranger.getInstance().removeByType(11, 0, null);
                msg = mContext.getString(R.string.ciku_biword_success);
                intent = new Intent(); // empty intent
            } else {
                msg = mContext.getString(R.string.str_network_unavailable) + ","
                        + mContext.getString(R.string.str_click_download);
                intent = IntentManager.createUpdateIntent(mContext, mFrom, -1, true);
            }
            notifyTask.updateNotification(3, msg,
                    intent, NotificationTask.IntentType.ACTIVITY);
            // Cleared before the delete so that a later toUI call cannot post again. The
            // downloaded file is removed whether the load succeeded or not.
            notifyTask = null;
            File biwordBuffer = new File(downloadParam.path);
            if (biwordBuffer.exists()) {
                biwordBuffer.delete();
            }
        }
    }

    @Override
    public void onTaskStateChanged(AbsReqTask task, int status) {
        // Only status 3 is handled. A failure in either step sets the retry message, and fail code
        // 2 also goes to ReqManager.handleFailure.
        if (status != 3) {
            return;
        }

        if (!task.isSucceeded()) {
            ((NotificationTask)task).setMessage(
                    mContext.getString(R.string.str_network_unavailable) + ","
                            + mContext.getString(R.string.str_click_download));

            //网络原因 显示3G开关窗口
            if (task.getFailCode() == 2) {
                ReqManager.handleFailure(mContext, task);
            }
            return;
        }

        //获取链接步骤完成
        AbsReqTask absReqTask = ((NotificationTask)task).getWrappedTask();
        // The type of the wrapped task tells which step finished: WrapLinkerTask is the check,
        // DownloadTask is the file download.
        if (absReqTask instanceof WrapLinkerTask) {
            String[] result = ((WrapLinkerTask) absReqTask).getValues();
            if ("T".equals(result[0])) {
                downloadParam.url = result[1];
                // The token field of the reply is stored as md5, and filesize is parsed back from
                // its string form.
                downloadParam.md5 = result[2];
                downloadParam.size = Integer.valueOf(result[3]);

                NotificationTask download = new NotificationTask(
                        new DownloadTask().withParam(downloadParam));
                download.setListener(this);
                download.setOnClickListener(this); // set small notify cancel listener
                // Connecting to the check task's notification keeps both steps in one
                // notification.
                download.connect(mContext, 68,
                        ((NotificationTask)task).getNotification(), mContext.getString(
                                R.string.download) + mContext.getString(R.string.ciku_biword));
                download.startByKey(68);
            } else {
                // On an "F" reply, the message depends on whether the current gram version is
                // above 0.
                int cateVersion;
                synchronized (Global.imeCore) {
                    cateVersion = Global.imeCore.PlGetGramVersion();
                }
                ((NotificationTask)task).setMessage(mContext.getString(
                        cateVersion > 0
                                ? R.string.ciku_biword_exist : R.string.ciku_biword_noupdate));
            }
            // The check task is cancelled once its result is read, in both branches. In the "T"
            // branch this happens after the download has been started.
            task.cancel();
        }

        //下载词库步骤完成
        if (absReqTask instanceof DownloadTask) {
            notifyTask = (NotificationTask)task; //record for the load result
            ((NotificationTask)task).setSkipOnSuccess(true);
            // ReplaceRunner gets this object as its listener and returns its result through toUI.
            new ReplaceRunner(this, 2, 8, downloadParam.path, mContext)
                    .run();
        }
    }

    @Override
    public void onClick(NotificationTask notifyTask, TaskClickInstaller installer) {
        // Remembers which notification was tapped, so the dialog's positive button cancels that
        // task.
        this.cancelTask = notifyTask;
        installer.showConfirmDialog(mContext.getString(
                R.string.ciku_biword_tell) + "\n" + mContext.getString(
                        R.string.installer_cancel_downloading), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && cancelTask != null) {
            cancelTask.cancel();
        }
        // Cleared after any button, so a later dialog cannot cancel a stale task.
        cancelTask = null;
    }
}
