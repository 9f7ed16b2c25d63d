/*
 * Three static uploads each read a local file and send values taken from its first bytes as
 * request parameters. The reply is parsed by handleUploadResponse. A status of "0" deletes the
 * file and reports {"true"} under the caller's task code (83, 84 or 85). Any other outcome reports
 * {"false"}.
 */
package com.baidu.input.network;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.retrofit.APIWrapper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAppRecommendHelper {

    public static void uploadIntroPage(final INetListener listener) {

        final String path = FilesManager.getInstance().getFilePath("guide");
        byte[] bs = readFileBytes(path);
        // Uses the first six bytes, passing byte 1 before byte 0 and then bytes 2 to 5.
        APIWrapper.queryBySixParams("intropage", bs[1], bs[0], bs[2], bs[3], bs[4], bs[5])
                .compose(RxUtils.applySchedulers()).subscribe(new Callback<ResponseBody>() {
            @Override
            public void onFail(int retCode, String err) {
                listener.toUI(83, new String[]{"false"});
            }

            @Override
            public void onSuc(ResponseBody out) {
                handleUploadResponse(out, path, 83,
                        listener);
            }
        });
    }


    public static void uploadShortcuts(final INetListener listener) {

        final String path = FilesManager.getInstance().getFilePath("shortcut");
        byte[] bs = readFileBytes(path);

        // Only the first byte of the shortcut file is sent.
        APIWrapper.fetchStringInt("wapicon", bs[0]).compose(RxUtils.applySchedulers())
                .subscribe(new Callback<ResponseBody>() {
            @Override
            public void onFail(int retCode, String err) {
                listener.toUI(84, new String[]{"false"});
            }

            @Override
            public void onSuc(ResponseBody out) {
                handleUploadResponse(out, path, 84,
                        listener);
            }

        });
    }

    public static void uploadInstalls(final INetListener listener) {

        final String path = FilesManager.getInstance().getFilePath("install");
        byte[] bs = readFileBytes(path);
        // Only the first byte of the install file is sent.
        APIWrapper.fetchStringIntAlt("install", bs[0]).compose(RxUtils.applySchedulers())
                .subscribe(new Callback<ResponseBody>() {
            @Override
            public void onFail(int retCode, String err) {
                listener.toUI(85,new String[]{"false"});
            }

            @Override
            public void onSuc(ResponseBody out) {
                handleUploadResponse(out, path,
                        85, listener);
            }

        });
    }

    /**
     * Success needs a non-null body whose "status" equals "0". A missing key or bad JSON is caught
     * and falls through to the {"false"} report.
     */
    private static void handleUploadResponse(ResponseBody out, String filePath, int type,
                                             INetListener listener) {
        try {
            if (out!=null) {
                String responseStr = out.string();
                JSONObject retMsg = new JSONObject(responseStr);
                String errno = retMsg.getString("status");
                if ("0".equals(errno)) {
                    // The file is removed only on success, so after a failure it stays in place.
                    FileUtils.delete(filePath);
                    listener.toUI(type, new String[]{"true"});
                    return;
                }
            }

        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        listener.toUI(type, new String[]{"false"});
    }


    private static byte[] readFileBytes(String path) {

        return FileUtils.readFileToBytes(path);
    }

}
