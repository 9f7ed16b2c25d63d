package com.baidu.input.network.function;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.ReqManager;

import java.io.File;

/**
 * Saves a picture of a web page into the public pictures folder under a request key, lets the
 * media scanner index it, and, when asked, tells the user how the save went.
 */
public class DownloadPic implements AbsReqTask.TaskListener {
    private final Context context;
    private final String url;
    private final int key;
    private final boolean showResult;
    private File target;

    public DownloadPic(Context context, String url, int key, boolean showResult) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.url = url;
        this.key = key;
        this.showResult = showResult;
    }

    public void start() {
        if (TextUtils.isEmpty(url) || ReqManager.hasTask(key)) {
            return;
        }
        String name = Uri.parse(url).getLastPathSegment();
        name = name == null ? null : new File(name).getName();
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = System.currentTimeMillis() + ".jpg";
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        target = new File(dir, name);
        DownloadTask task = new DownloadTask().withParam(
                new DownloadTask.DownloadParam(url, target.getAbsolutePath()));
        task.setListener(this);
        task.startByKey(key);
    }

    @Override
    public void onTaskStateChanged(AbsReqTask task, int state) {
        if (state != 3) {
            return;
        }
        boolean saved = task.isSucceeded();
        if (saved) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        }
        if (showResult) {
            ToastUtil.showTextRes(context,
                    saved ? R.string.event_save_image_success : R.string.event_save_image_fail,
                    Toast.LENGTH_SHORT);
        }
    }
}
