/*
 * Wraps a shared download manager to start and pause one file download for a listener. The manager
 * is static, so every helper uses the one fetched by the latest constructor, which also registers
 * that helper as an observer; releaseTaskMng releases and clears it, after which start and pause
 * calls do nothing until a new helper is constructed.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorClient;
import com.baidu.down.request.taskmanager.BinaryTaskMng;
import com.baidu.down.request.taskmanager.FileMsg;
import com.baidu.down.request.taskmanager.TaskFacade;
import com.baidu.down.request.taskmanager.TaskObserver;

import java.util.HashMap;

public class DownloadTaskHelper extends TaskObserver {

    private static BinaryTaskMng binaryTaskMng;
    private FileMsg fileMsg;
    private BdSailorClient.IDownloadTaskListener listener;
    private HashMap taskParams;

    public DownloadTaskHelper(BdSailorClient.IDownloadTaskListener downloadTaskListener) {
        binaryTaskMng = TaskFacade.getInstance(
                BdSailor.getInstance().getAppContext()).getBinaryTaskMng();
        binaryTaskMng.addObserver(this);
        taskParams = new HashMap();
        listener = downloadTaskListener;
    }

    public static void releaseTaskMng() {
        try {
            if (binaryTaskMng != null) {
                binaryTaskMng.release();
                binaryTaskMng = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void pauseAllTasks() {
        if (binaryTaskMng != null) {
            binaryTaskMng.pauseAllTask();
        }
    }

    /**
     * Overwrites fileMsg, so pauseDownload targets only the most recent download started through
     * this helper.
     */
    public void startDownload(String url, String localPath, String title) {
        if (binaryTaskMng != null) {
            fileMsg = new FileMsg(url, System.currentTimeMillis(), localPath,
                    title, "", true, taskParams, 0L, 0L, null);
            fileMsg.mKeepNameAndPath = true;
            binaryTaskMng.startDownload(fileMsg);
        }
    }

    /**
     * Pauses that download by URL and id, then pauses every task in the manager as well.
     */
    public void pauseDownload() {
        if (binaryTaskMng != null && fileMsg != null && !TextUtils.isEmpty(fileMsg.mUrl)) {
            binaryTaskMng.pauseDownload(fileMsg.mUrl, fileMsg.mId);
            binaryTaskMng.pauseAllTask();
        }
    }
}
