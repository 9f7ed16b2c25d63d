/*
 * Loads per-package version conditions for smart reply from a local file, or from a built-in JSON
 * list when the file yields nothing, and checks package and version pairs against them. updateData
 * compares the pushed parameter version with the one stored in preferences. When the pushed
 * version is higher, it downloads new JSON, writes it to the file, stores the version and reloads.
 * Validators from createValidator read the "package" and "wl_version_name" keys that
 * SmartReplyWLManager.isAllowed puts into its map.
 */
package com.baidu.input.whitelist.instance;

import okhttp3.ResponseBody;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.whitelist.update.IDataUpdater;
import com.baidu.input.common.whitelist.validator.IValidator;
import com.baidu.input.ime.searchservice.acs.AcsTouchWordsSearch;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartReplyWhiteList implements Function, IDataUpdater {
    private final String filePath = FilesManager.getInstance().getFilePath("smart_reply_whitelist");
    /**
     * Version of the content on disk, read once at construction from preference key 290 and
     * rewritten there after each successful download.
     */
    private volatile long localVersion = PreferenceManager.defaultPreference.getLong(290, 0L);
    private volatile long remoteVersion;
    /**
     * Keyed by package name; null until the first load, then reused and refilled in place by each
     * reload.
     */
    private HashMap<String, SmartReplyWLManager.Condition> conditions;

    @Override
    public Object getData() {
        return getConditions();
    }

    @Override
    public Object apply(Object o) throws Exception {
        return createValidator((Map) o);
    }

    @Override
    public void load(boolean localOnly) {
        reloadConditions();
    }

    @Override
    public void updateData(Map previousResult) {
        Long remoteVersion = null;
        if (previousResult != null) {
            remoteVersion = (Long) previousResult.get("wl_param_version");
        }
        checkUpdate(remoteVersion);
    }

    public HashMap<String, SmartReplyWLManager.Condition> getConditions() {
        return conditions;
    }

    /**
     * Synchronized so that a network-triggered reload and a call from load() never fill the map at
     * the same time.
     */
    private synchronized void reloadConditions() {
        if (conditions == null) {
            conditions = new HashMap<>();
        } else {
            conditions.clear();
        }
        File file = new File(filePath);
        if (file.exists() && file.canRead()) {
            parseConditions(FileUtils.readFileToString(file));
        }
        // Falls back to the built-in list when the file is missing, unreadable or malformed, or
        // carries another sdk_version. Both built-in entries have empty ranges, so once parsed,
        // any version of those packages is allowed.
        if (conditions.isEmpty()) {
            parseConditions("{\"data\": [{\"package_name\": \"com.tencent.mobileqq\",\"version_range\": []},{\"package_name\": \"com.tencent.mm\",\"version_range\": []}],\"sdk_version\": \"1.0.7\"}");
        }
    }

    private void parseConditions(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String sdkVersion = json.optString("sdk_version");
            // Entries are only taken when sdk_version equals AcsTouchWordsSearch.getVersion();
            // malformed JSON is ignored and leaves the map as it was.
            if (sdkVersion != null && sdkVersion.equals(AcsTouchWordsSearch.getVersion())) {
                JSONArray jsonArray = json.optJSONArray("data");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        if (obj != null) {
                            // A missing package_name becomes an empty-string key, since org.json's
                            // optString returns "" for absent keys.
                            String packageName = obj.optString("package_name");
                            JSONArray versionArray = obj.optJSONArray("version_range");
                            List<String> versionRangeStrList = new ArrayList<>();
                            for (int j = 0; versionArray != null && j < versionArray.length(); j++) {
                                versionRangeStrList.add(versionArray.optString(j));
                            }
                            SmartReplyWLManager.Condition condition = new SmartReplyWLManager.Condition(versionRangeStrList);
                            // When a package appears twice, the first entry wins and later ones
                            // are dropped.
                            if (!conditions.containsKey(packageName)) {
                                conditions.put(packageName, condition);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Nothing to do
        }
    }

    private boolean isAllowed(String packageName, String versionName) {
        boolean isAllowed = false;
        if (conditions != null) {
            SmartReplyWLManager.Condition condition = conditions.get(packageName);
            // A package with no entry is refused; one with an entry is allowed when its Condition
            // matches the version name.
            isAllowed = condition != null && condition.matches(versionName);
        }
        return isAllowed;
    }

    private void checkUpdate(long remoteVersion) {
        this.remoteVersion = remoteVersion;
        // Downloads only when the pushed version is strictly newer than the stored one; equal or
        // older versions do nothing.
        if (localVersion < this.remoteVersion) {
            APIWrapper.fetchByCategory(AcsTouchWordsSearch.getVersion())
                    .compose(RxUtils.applySchedulers())
                    .subscribe(new Callback<ResponseBody>() {
                        @Override
                        public void onSuc(ResponseBody value) {
                            FileOutputStream stream = FileUtils.openOutputStream(filePath, false);
                            try {
                                byte[] bytes = value.string().getBytes("UTF8");
                                IOUtils.writeBytes(bytes, 0, bytes.length, stream);
                                // localVersion takes the remoteVersion field as it stands at
                                // response time and is saved only after the write succeeds.
                                // reloadConditions runs last, so it parses the newly written file.
                                localVersion = SmartReplyWhiteList.this.remoteVersion;
                                PreferenceManager.defaultPreference.putLong(290, localVersion).apply();
                                reloadConditions();
                            } catch (IOException e) {
                                // Nothing to do
                            } finally {
                                IOUtils.closeQuietly(stream);
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                        }
                    });
        }
    }

    public IValidator createValidator(Map v) {
        return new IValidator() {
            @Override
            public boolean validate(Object o) {
                return isAllowedMap((Map<String, ?>) o);
            }

            @Override
            public Object getResult(Object o) {
                return convertMap((Map<String, ?>) o);
            }

            public boolean isAllowedMap(Map<String, ?> paramsMap) {
                // A null parameter map is refused outright.
                if (paramsMap == null)
                    return false;
                String packageName = (String) paramsMap.get("package");
                String versionName = (String) paramsMap.get("wl_version_name");
                return isAllowed(packageName, versionName);
            }

            public Object convertMap(Map<String, ?> paramsMap) {
                // getResult always yields null; only validate carries the decision.
                return null;
            }
        };
    }
}
