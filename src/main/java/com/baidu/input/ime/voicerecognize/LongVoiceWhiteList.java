/*
 * Keeps a list of package names for which isInWhiteList can report true. At creation the singleton
 * reads the stored version from preference 282: version 0 loads the bundled asset, any other
 * version loads the downloaded file. checkForUpdate downloads a newer list when the remote version
 * is above the local one, then stores that version and reloads. Both sources hold a JSON object
 * whose "data" is a JSON array string, plain in the asset and Base64-encoded in the downloaded
 * file.
 */
package com.baidu.input.ime.voicerecognize;

import okhttp3.ResponseBody;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.util.DownloadUtils;
import com.baidu.input.pub.Global;
import com.baidu.util.Base64Encoder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LongVoiceWhiteList {

    /**
     * The download writes to this path, and reloadWhiteList reads it whenever the local version is
     * not 0.
     */
    private final String whiteListFilePath = FilesManager.getInstance().getSdcardPath("long_voice_whitelist");
    private volatile long targetVersion;
    /**
     * Volatile because the download callback writes both versions on another thread while checks
     * read them.
     */
    private volatile long localVersion;
    private ArrayList<String> whiteList;
    private static volatile LongVoiceWhiteList instance;

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully built
     * instance.
     */
    public static LongVoiceWhiteList getInstance() {
        if (instance == null) {
            synchronized (LongVoiceWhiteList.class) {
                if (instance == null) instance = new LongVoiceWhiteList();
            }
        }
        return instance;
    }

    private LongVoiceWhiteList() {
        localVersion = PreferenceManager.defaultPreference.getLong(282, 0L);
        reloadWhiteList();
    }

    /**
     * Reuses the same list object and clears it before parsing, so a failed parse leaves whatever
     * entries were added before the error.
     */
    private void reloadWhiteList() {
        if (whiteList == null) {
            whiteList = new ArrayList<>();
        } else {
            whiteList.clear();
        }
        if (localVersion == 0) {
            byte[] bytes = AssetsManager.loadAsset(Global.getApplication(), "long_voice_local_white_list");
            parseLocalWhiteList(bytes);
        } else {
            byte[] bytes = FileUtils.readFileToBytes(whiteListFilePath);
            parseRemoteWhiteList(bytes);
        }
    }

    /**
     * Expects {"data": "<Base64 of a JSON array>"}; a null byte array leaves the list empty, and
     * bad JSON stops parsing without an error.
     */
    private void parseRemoteWhiteList(byte[] bytes) {
        if (bytes != null) {
            try {
                JSONObject jsonObject = new JSONObject(new String(bytes));
                if (jsonObject != null) {
                    String s = Base64Encoder.B64Decode(jsonObject.optString("data"), "UTF-8");
                    if (s != null) {
                        JSONArray array = new JSONArray(s);
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                whiteList.add(array.optString(i));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                //do nothing
            }
        }
    }

    /**
     * Here "data" holds the JSON array text as is, with no Base64 step.
     */
    private void parseLocalWhiteList(byte[] bytes) {
        try {
            JSONObject jsonObject = new JSONObject(new String(bytes));
            if (jsonObject != null) {
                String s = jsonObject.optString("data");
                if (s != null) {
                    JSONArray array = new JSONArray(s);
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            whiteList.add(array.optString(i));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            //do nothing
        }
    }

    /**
     * Always records the target, but fetches only when local is older: local 3 and remote 5 starts
     * a download, remote 3 does nothing. The fetch and the file write run on the background
     * scheduler.
     */
    public void checkForUpdate(long remoteVersion) {
        targetVersion = remoteVersion;
        if (localVersion < targetVersion) {

            APIWrapper.fetchLongVoiceWhiteList()
                    .runOn(RxUtils.backgroundScheduler())
                    .flatMap(new Function() {
                        @Override
                        public Object apply(Object response) throws Exception {
                            return downloadFile((ResponseBody) response);
                        }

                        public IReactiveCall<Boolean> downloadFile(ResponseBody body) {
                            return DownloadUtils.downloadToFile(body, whiteListFilePath);
                        }
                    })
                    .subscribe(new Callback() {
                        @Override
                        public void onSuc(Object result) {
                            onDownloaded((Boolean) result);
                        }

                        @Override
                        public void onFail(int code, String msg) {
                        }

                        // Only a successful write moves the version forward and reloads; on
                        // failure, or in onFail, the version stays, so a later call with the same
                        // remote version tries again.
                        public void onDownloaded(Boolean success) {
                            if (success) {
                                localVersion = targetVersion;
                                PreferenceManager.defaultPreference
                                        .putLong(282, localVersion)
                                        .apply();
                                reloadWhiteList();
                            }
                        }
                    });
        }
    }

    /**
     * Returns false whenever the keymap can be switched or accessibility is on; otherwise the
     * current package must be in the list.
     */
    public synchronized boolean isInWhiteList() {
        if (Global.isKeymapSwitchable()
                || (Global.accessibilityManager != null
                && Global.accessibilityManager.isEnabled())) {
            return false;
        } else {
            String packageName = Global.getCurrentPackageName();
            return packageName != null && whiteList != null && whiteList.contains(packageName);
        }
    }
}
