/*
 * Uploads statistics bytes by HTTP POST off the calling thread. upload posts an UploadRunnable to
 * the calling thread's looper; that runnable calls executeTask with command code 1, the bytes and
 * the type, and the task runs on the async executor, where doUpload unpacks the params and
 * sendToServer posts the bytes to the base URL with the type appended.
 */
package com.baidu;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.browser.core.async.AsyncTask;
import com.baidu.browser.core.util.BdLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StatisticsUploadTask extends AsyncTask {

    /**
     * Any failure while opening, writing or reading the response code is only logged, and the
     * connection is always disconnected in finally.
     */
    private void sendToServer(byte[] records, String type) {
        BdLog.d("BdSailorMonitorEngine", "sendStatisticsDataToServer records= " + records);
        String baseUrl = getUploadUrl();
        if (!TextUtils.isEmpty(baseUrl)) {
            // The base URL ends in type=, so a type of a yields a URL ending in type=a.
            String uploadUrl = baseUrl + type;
            BdLog.d("BdSailorMonitorEngine", "sendDataToServer uploadUrl= " + uploadUrl);
            HttpURLConnection connection = null;
            try {
                URL url = new URL(uploadUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Cache-Control", "no-cache");
                OutputStream out = connection.getOutputStream();
                out.write(records);
                out.flush();
                out.close();
                BdLog.d("BdSailorMonitorEngine",
                        "upload response : " + connection.getResponseCode());
            } catch (Exception e) {
                BdLog.d("BdSailorMonitorEngine", "upload error " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private String getUploadUrl() {
        String onlineUrl = "https://upload.example/kw?r_en=true&type=";
        return onlineUrl;
    }

    public void upload(byte[] records, String type) {
        // Needs a thread with a Looper, because the handler is built on Looper.myLooper().
        Handler handle = new Handler(Looper.myLooper());
        handle.post(new UploadRunnable(this, records, type));
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doUpload(params);
    }

    @SuppressLint("NewApi")
    public void executeTask(Object... params) {
        try {
            // Uses execute on API level 10 and below and the thread-pool executor on later levels;
            // a failure to start is printed and not rethrown.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                execute(params);
            } else {
                executeOnExecutor(THREAD_POOL_EXECUTOR, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects params as {Integer 1, byte[], String}; other codes do nothing, and a wrong type or a
     * short array raises an exception that is printed, so null is returned in every case.
     */
    protected String doUpload(Object... params) {
        try {
            int what = (Integer) params[0];
            if (what == 1) {
                byte[] content = (byte[]) params[1];
                String type = (String) params[2];
                BdLog.d("BdSailorMonitorEngine", "doInBackground upload content : " + content);
                sendToServer(content, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
