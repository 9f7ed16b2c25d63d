package com.baidu.input.ime.smartreply;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.Global;

import org.json.JSONObject;

public class SmartReplyKernelUtils {

    /**
     * Does nothing unless the auto-reply switch is on and the server version is strictly newer
     * than the one the core reports. Equal or older versions skip the network call.
     */
    public static void updateIfNewer(int serverVersion, final long showVersion) {
        if (!SmartReplyManager.getInstance().isAutoReplyEnabled()) {
            return;
        }
        int currentKernelVersion = 0;
        // Every core call in this class holds the Global.imeCore lock, so version reads and
        // installs are serialized with other core use.
        synchronized (Global.imeCore) {
            currentKernelVersion = Global.imeCore.PlGetAutoReplyVersion();
        }
        if (serverVersion > currentKernelVersion) {
            APIWrapper.getSmartReplyKernelInfo()
                    .schedule(RxUtils.defaultSchedulers())
                    .execute(new Callback<ResponseBody>() {
                        @Override
                        public void onFail(int i, String s) {

                        }

                        @Override
                        public void onSuc(ResponseBody responseBody) {
                            try {
                                JSONObject json = new JSONObject(responseBody.string());
                                // showVersion is passed through so that it is stored only after a
                                // successful install.
                                downloadAndInstall(json.optJSONObject("data").optString("res_url"), showVersion);
                            } catch (Exception e) {

                            }
                        }
                    });
        }
    }

    private static void downloadAndInstall(String url, final long showVersion) {
        final String path = FilesManager.getInstance().getSdcardPath("smart_reply.bin");
        APIWrapper.verifyDownload(url, path)
                .execute(new Callback<Boolean>() {
                    @Override
                    public void onSuc(Boolean b) {
                        // The switch is checked again after the download, because it may have been
                        // turned off in the meantime.
                        if (!SmartReplyManager.getInstance().isAutoReplyEnabled() || !b) {
                            return;
                        }
                        synchronized (Global.imeCore) {
                            // Only a return code of 0 records showVersion. The downloaded file is
                            // deleted whether or not the install succeeded.
                            if (Global.imeCore.PlAutoReplyInstall(path) == 0) {
                                PreferenceManager.defaultPreference.setLong(291, showVersion).apply();
                            }
                            FileUtils.delete(path);
                        }
                    }

                    @Override
                    public void onFail(int i, String s) {

                    }
                });
    }
}
