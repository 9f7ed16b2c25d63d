/*
 * Keeps a process-wide list of app package ids, read from a cached JSON file, and answers whether
 * any of them is installed. The constructor reads the stored version from preferences and parses
 * the cache file only if that version is nonzero. requestUpdate downloads new data only when the
 * given version is higher, writes it over the cache, stores the version and rebuilds the list. The
 * list and both versions live in the single instance, so the download callback and readers share
 * them.
 */
package com.baidu.input.ime.strongguidance;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.PackagesManager;
import com.baidu.util.Base64Encoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrongGuidancePolicy {
    private volatile static StrongGuidancePolicy instance;

    private final String cacheFile;
    /**
     * Zero means no cache has been recorded, so reload leaves the list empty without reading the
     * file.
     */
    private volatile long localVersion;
    private volatile long pendingVersion;
    /**
     * reload clears this list in place rather than replacing it; ids from every entry of the
     * decoded array are appended, and duplicates are kept.
     */
    private List<String> appIds;

    public static StrongGuidancePolicy getInstance() {
        if (instance == null) {
            synchronized (StrongGuidancePolicy.class) {
                if (instance == null) {
                    instance = new StrongGuidancePolicy();
                }
            }
        }

        return instance;
    }

    private StrongGuidancePolicy() {
        cacheFile = FilesManager.getInstance().getFilePath("strong_guidance");
        localVersion = PreferenceManager.defaultPreference.getLong(292, 0L);
        reload();
    }

    private synchronized void reload() {
        if (appIds == null) {
            appIds = new ArrayList<>();
        } else {
            appIds.clear();
        }

        if (localVersion != 0) {
            byte[] data = FileUtils.readFileToBytes(cacheFile);
            parseCachedData(data);
        }
    }

    private void parseCachedData(byte[] data) {
        try {
            // The file must hold a JSON object whose "data" field is Base64 text, which decodes to
            // a JSON array of objects that may each have an "app_ids" array. Any exception, such
            // as one from a null array element, stops parsing and keeps the ids already added.
            JSONObject obj = new JSONObject(new String(data));
            String encoded = obj.optString("data");
            String content = Base64Encoder.B64Decode(encoded, "UTF-8");
            if (content == null) {
                return;
            }

            JSONArray array = new JSONArray(content);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject cpn = array.optJSONObject(i);
                JSONArray ids = cpn.optJSONArray("app_ids");
                for (int j = 0; ids != null && j < ids.length(); j++) {
                    appIds.add(ids.optString(j));
                }
            }
        } catch (Exception ignore) {
            // corrupted
        }
    }

    public boolean hasInstalledApp() {
        return PackagesManager.getInstance().containsAny(appIds);
    }

    public void requestUpdate(long version) {
        // The callback stores pendingVersion, so it records the most recently requested version
        // rather than the one that started this download.
        pendingVersion = version;
        if (localVersion < pendingVersion) {
            APIWrapper.getInstance().fetchStrongGuidance(RxUtils.defaultSchedulers()).subscribe(new Callback<ResponseBody>() {
                @Override
                public void onSuc(ResponseBody response) {
                    FileOutputStream out = FileUtils.openOutputStream(cacheFile, false);
                    try {
                        byte[] content = response.string().getBytes("UTF-8");
                        IOUtils.writeBytes(content, 0, content.length, out);

                        // The version is saved only after the bytes are written; an IOException
                        // skips the save and the reload, so the next request with the same version
                        // downloads again.
                        localVersion = pendingVersion;
                        PreferenceManager.defaultPreference.putLong(292, localVersion).apply();

                        reload();
                    } catch (IOException ignore) {
                    } finally {
                        IOUtils.closeQuietly(out);
                    }
                }

                @Override
                public void onFail(int code, String message) {
                }
            });
        }
    }
}
