package com.baidu.input.network.function;

import android.content.Context;

import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.ReqManager;

/**
 * Downloads a file in the background, without asking, once the network is at least of the given
 * level (else the download waits in ReqManager for that level); runs the task after a success.
 */
public class DownloadSilent implements AbsReqTask.TaskListener {
    private final Context context;
    private final int netLevel;
    private final int key;
    private final DownloadTask.DownloadParam param;
    private final Runnable onSuccess;

    public DownloadSilent(Context context, int netLevel, int reqId, DownloadTask.DownloadParam param,
                          Runnable onSuccess) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.netLevel = netLevel;
        this.key = ReqManager.makeKey((byte) 1, reqId);
        this.param = param;
        this.onSuccess = onSuccess;
    }

    public void start() {
        if (ReqManager.hasTask(key)) {
            return;
        }
        DownloadTask task = new DownloadTask().withParam(param);
        task.setListener(this);
        task.startIfVersion(key, netLevel, context);
    }

    @Override
    public void onTaskStateChanged(AbsReqTask task, int state) {
        if (state == 3 && task.isSucceeded() && onSuccess != null) {
            onSuccess.run();
        }
    }
}
