/*
 * Checks a server for a browser kernel update and installs it. checkKernelUpdate sends a request
 * through BrowseKernelUpdateReq, whose INetListener callback parses the reply with
 * BrowseKernelUpdateParser. If the reply names a file, the file is downloaded into the external
 * cache and handed to BdSailor for installation. Outcomes are recorded in Global.option: after a
 * successful install, option 2802 holds the reply's id. When the listener gets no parameters, the
 * download fails or the install fails, option 2786 holds versionCode.
 */
package com.baidu.input.search.ui;

import android.text.TextUtils;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.webkit.loader.IWebkitLoaderListener;
import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.pub.Global;
import com.baidu.webkit.sdk.WebViewFactory;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseUtils {
    public static void checkKernelUpdate(final long versionCode, final long kernelUrl,
                                         final long uploadInfoUrl) {
        new BrowseKernelUpdateReq(new INetListener() {
            @Override
            public void toUI(int resultId, String[] params) {
                // params is null when onSuc could not read or decode the body, which leads to the
                // else branch. A reply whose first data entry has no file skips the download and
                // writes no option.
                if (params != null && params.length > 0) {
                    final BrowseKernelUpdateParser parser =
                            BrowseKernelUpdateParser.parse(params[0]);
                    if (!TextUtils.isEmpty(parser.fileUrl)) {
                        // The file is named by the current time in milliseconds inside the
                        // external cache, so each check downloads to a new path. The file is
                        // deleted only after a successful install.
                        final String filePath = Global.getAppContext().getExternalCacheDir()
                                .getAbsolutePath() + File.separator + System.currentTimeMillis();
                        DownloadTask.DownloadParam downloadParam =
                                new DownloadTask.DownloadParam(parser.fileUrl, filePath);
                        // Checksum verification is turned off for this download.
                        downloadParam.verifyChecksum = false;
                        AbsReqTask.TaskListener listener = new AbsReqTask.TaskListener() {

                            @Override
                            public void onTaskStateChanged(AbsReqTask task, int state) {
                                // Both branches require state 3 and ignore other states, so option
                                // 2786 is written only once the download ends without success.
                                if (state == 3
                                        && task.isSucceeded()) {
                                    // The webview factory and BdSailor are set up, and the
                                    // listener is added, before installZeusFromDownload runs, so
                                    // the install result reaches the listener registered here.
                                    WebViewFactory.initOnAppStart(Global.getAppContext(), false);
                                    BdSailor.getInstance().init(Global.getAppContext(), null);
                                    BdSailor.getInstance().initWebkit(Global.getAppContext()
                                            .getPackageName(), false);

                                    BdSailor.getInstance().addListener(new IWebkitLoaderListener() {
                                        @Override
                                        public void onLoadSysSDKSuccess() {
                                        }

                                        @Override
                                        public void onLoadSysSDKFailed() {
                                        }

                                        @Override
                                        public void onLoadZeusSDKSuccess() {
                                        }

                                        @Override
                                        public void onLoadZeusSDKFailed() {
                                        }

                                        @Override
                                        public void onInstallZeusSDKSuccess(byte type) {
                                            // Stores the id parsed from the server reply under
                                            // option 2802 and removes the downloaded file before
                                            // BdSailor is destroyed.
                                            Global.option.setInt(
                                                    (short) 2802,
                                                    parser.mId);
                                            FileUtils.delete(filePath);
                                            BdSailor.getInstance().destroy();
                                        }

                                        @Override
                                        public void onInstallZeusSDKFailed(byte type, String reason) {
                                            // A failed install keeps the file and stores
                                            // versionCode under option 2786, as the other failure
                                            // paths do.
                                            Global.option.setLong(
                                                    (short) 2786,
                                                    versionCode);
                                            BdSailor.getInstance().destroy();
                                        }
                                    });
                                    BdSailor.getInstance().installZeusFromDownload(filePath);
                                } else if (state == 3
                                        && !task.isSucceeded()) {
                                    Global.option.setLong(
                                            (short) 2786,
                                            versionCode);
                                }
                            }
                        };
                        // Starts the download through DownloadTaskWrapper, with the listener above
                        // receiving its state changes and the description hidden.
                        DownloadTaskWrapper wrapper = new DownloadTaskWrapper(
                                Global.getAppContext(), downloadParam, (byte) 9, listener);
                        wrapper.setVersionRange(4, -1);
                        wrapper.setDescriptionVisible(false);
                        wrapper.start();
                    }
                } else {
                    // A reply with no text at all is also recorded as a failed check.
                    Global.option.setLong((short) 2786, versionCode);
                }
            }
        }, versionCode, kernelUrl, uploadInfoUrl).execute();
    }

    /**
     * Posts the update query and passes the decoded reply to the listener as params, or null
     * params when the body cannot be read.
     */
    static class BrowseKernelUpdateReq {
        private long mId;
        private long versionCode;
        private long uploadInfoUrl;
        private INetListener listener;

        public BrowseKernelUpdateReq(INetListener listener, long versionCode, long uploadInfoUrl,
                                     long url) {
            this.listener = listener;
            this.versionCode = versionCode;
            this.uploadInfoUrl = uploadInfoUrl;
        }

        public void execute() {
            // Only the success path reads the reply. onFail leaves the listener uncalled, so a
            // failed request writes no option.
            APIWrapper.postFormBytesAlt(buildRequestBody())
                    .compose(RxUtils.applySchedulers()).subscribe(new Callback<ResponseBody>() {
                @Override
                public void onSuc(ResponseBody responseBody) {
                    try {
                        // A null body goes to onResult(null), where new String throws. The catch
                        // then calls toUI with null params, the same path as a failed read.
                        if (responseBody == null) {
                            onResult(null);
                        } else {
                            onResult(responseBody.bytes());
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.toUI(0, null);
                        }
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                }
            });
        }

        /**
         * The form body is cks= followed by a one-element JSON array. The array holds an object
         * whose id comes from mId and whose version_code comes from versionCode. getBytes uses the
         * platform default charset.
         */
        protected byte[] buildRequestBody() {
            JSONArray jsonArray = new JSONArray();
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", mId);
                obj.put("version_code", versionCode);
                jsonArray.put(obj);
            } catch (JSONException e) {
            }

            String param = "cks=" + jsonArray.toString();
            return param.getBytes();
        }

        protected void onResult(byte[] result) throws Exception {
            // Decodes the reply as UTF-8 and wraps the text in a one-element array, which toUI
            // reads as params[0].
            String jsonStr = new String(result, "UTF-8");
            if (listener != null){
                listener.toUI(0, new String[]{jsonStr});
            }
        }
    }

    static class BrowseKernelUpdateParser {
        public String fileUrl;
        public int versionCode;
        public int mId;

        private BrowseKernelUpdateParser() {
        }

        /**
         * Reads only the first object of the data array. A missing key leaves 0 in the int fields
         * and an empty string in file. Malformed JSON leaves every field at its default, so the
         * caller sees an empty or null fileUrl and skips the download.
         */
        public static BrowseKernelUpdateParser parse(String json) {
            BrowseKernelUpdateParser parser = new BrowseKernelUpdateParser();

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray.length() > 0) {
                    JSONObject obj = jsonArray.optJSONObject(0);
                    parser.mId = obj.optInt("id");
                    parser.versionCode = obj.optInt("version_code");
                    parser.fileUrl = obj.optString("file");
                }
            } catch (JSONException e) {
            }
            return parser;
        }
    }
}
