/*
 * Keeps a process-wide list of hash codes of whitelisted package names and answers whether a given
 * package name is in it. load fills the static list under a shared lock, trying the saved file
 * first and a built-in JSON list second. updateData fetches fresh JSON from the network; if it
 * parses, the new list replaces the old one and both the text and its version are persisted.
 * Validators made by createValidator route each check through isInWhiteList, which loads lazily
 * when needed.
 */
package com.baidu.input.whitelist.instance;

import okhttp3.ResponseBody;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.whitelist.update.IDataUpdater;
import com.baidu.input.common.whitelist.validator.IValidator;
import com.baidu.input.ime.searchservice.acs.AcsTouchWordsSearch;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcsTouchWhiteList implements Function, IDataUpdater {
    // Hash codes of the whitelisted package names
    private static volatile ArrayList<Integer> hashWhiteList;
    private static final Object lock = new Object();

    @Override
    public Object getData() {
        // Returns the current list without loading it, so it is null until load, a lookup or a
        // successful update has filled it.
        return getHashWhiteList();
    }

    @Override
    public Object apply(Object o) throws Exception {
        // The argument is only cast; the validator built does not use it and always consults the
        // shared static list.
        return createValidator((ArrayList) o);
    }

    @Override
    public void load(boolean localOnly) {
        synchronized (lock) {
            loadWhiteList();
        }
    }

    @Override
    public void updateData(Map previousResult) {
        // previousResult里面包含了sdk version和参数version，如果需要判断version再决定是否
        // 需要从服务器获取数据的话可以使用
        if (previousResult != null) {
            // The version string is passed as the alias to fetch, and the parameter version is
            // unboxed to int and saved only once the response parses.
            requestUpdate((String) previousResult.get("wl_sdk_version"),
                    (Integer) previousResult.get("wl_param_version"));
        }
    }

    public ArrayList<Integer> getHashWhiteList() {
        return hashWhiteList;
    }

    public IValidator createValidator(ArrayList v) {
        return new IValidator() {
            @Override
            public boolean validate(Object o) {
                return checkWhiteList((String) o);
            }

            @Override
            public Object getResult(Object o) {
                return transformValue((String) o);
            }

            public boolean checkWhiteList(String packageName) {
                return isInWhiteList(packageName);
            }

            public Object transformValue(String packageName) {
                return null;
            }
        };
    }

    private ArrayList<Integer> loadWhiteList() {
        // Loads at most once: a non-null list, whether from disk, the default or a network update,
        // is kept until an update replaces it.
        if (hashWhiteList == null) {
            // The saved file is only consulted when AcsTouchWordsSearch reports a positive usage
            // count; otherwise the built-in list is used.
            if (AcsTouchWordsSearch.getUsageCount() > 0) {
                hashWhiteList = loadWhiteListFromFile();
            }
            if (hashWhiteList == null) {
                hashWhiteList = loadDefaultWhiteList();
                // Writes the same built-in JSON to disk and records version 0 for it. If that JSON
                // also fails to parse, the field stays null and the next call repeats the whole
                // attempt.
                saveWhiteListToFile("{\"sdk_version\":\"1.0.7\",\"data\":[\"com.tencent.mobileqq\",\"com.xiaomi.channel\",\"com.duowan.mobile\",\"im.yixin\",\"com.taou.maimai\",\"com.baidu.tieba\",\"com.sina.weibo\",\"com.qzone\"]}");
                saveVersion(0);
            }
        }
        return hashWhiteList;
    }

    private ArrayList<Integer> loadWhiteListFromFile() {
        FileInputStream stream = FileUtils.openInputStream(FilesManager.getInstance().getFilePath("acs_white_list"));
        if (stream != null) {
            try {
                // Reads as many bytes as available() reports and decodes them with the platform
                // default charset; any exception yields null, as does a parse failure.
                byte[] bytes = IOUtils.readBytes(stream, 0, stream.available(), 1024);
                return parseWhiteList(new String(bytes));
            } catch (Exception e) {
                // Nothing to do
            }
        }
        return null;
    }

    private ArrayList<Integer> loadDefaultWhiteList() {
        return parseWhiteList("{\"sdk_version\":\"1.0.7\",\"data\":[\"com.tencent.mobileqq\",\"com.xiaomi.channel\",\"com.duowan.mobile\",\"im.yixin\",\"com.taou.maimai\",\"com.baidu.tieba\",\"com.sina.weibo\",\"com.qzone\"]}");
    }

    private ArrayList<Integer> parseWhiteList(String data) {
        ArrayList<Integer> hashWhiteList = null;
        try {
            JSONObject json = new JSONObject(data);
            String sdkVersion = json.optString("sdk_version");
            // Content is accepted only when its sdk_version equals
            // AcsTouchWordsSearch.getVersion(); on a mismatch, a missing data array or malformed
            // JSON the method returns null.
            if (sdkVersion != null && sdkVersion.equals(AcsTouchWordsSearch.getVersion())) {
                JSONArray jsonArray = json.optJSONArray("data");
                if (jsonArray != null) {
                    hashWhiteList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        // Stores each element's hash code rather than the name, so a lookup
                        // compares packageName.hashCode() values; for example "a" is stored as 97.
                        hashWhiteList.add(jsonArray.get(i).hashCode());
                    }
                }
            }
        } catch (JSONException e) {
            // Nothing to do
        }
        return hashWhiteList;
    }

    private void requestUpdate(String tag, final int paramVersion) {
        APIWrapper.fetchByAlias(tag)
                .compose(RxUtils.applySchedulers())
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onSuc(ResponseBody value) {
                        try {
                            String savedString = value.string();
                            if (savedString != null) {
                                synchronized (lock) {
                                    // The field is assigned even when parsing yields null, which
                                    // makes the next lookup reload from the file or the built-in
                                    // list.
                                    hashWhiteList = parseWhiteList(savedString);
                                    if (hashWhiteList != null) {
                                        // Version and file are written only for a parseable
                                        // response, so the stored text matches what this branch
                                        // accepted.
                                        saveVersion(paramVersion);
                                        saveWhiteListToFile(savedString);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Nothing to do
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                    }
                });
    }

    private void saveVersion(int version) {
        IPreference preference = PreferenceManager.defaultPreference;
        preference.putInt(247, version);
        preference.apply();
    }

    private void saveWhiteListToFile(String data) {
        String filePath = FilesManager.getInstance().getFilePath("acs_white_list");
        File file = new File(filePath);
        if (file.exists()) {
            // The old file is removed first and the stream is opened without append, so the file
            // holds only the new text; write errors are ignored.
            file.delete();
        }
        FileOutputStream stream = FileUtils.openOutputStream(filePath, false);
        if (data != null) {
            try {
                byte[] bytes = data.getBytes("UTF8");
                IOUtils.writeBytes(bytes, 0, bytes.length, stream);
            } catch (IOException e) {
                // Nothing to do
            }
        }
    }

    private boolean isInWhiteList(String packageName) {
        // A null name is never in the list; otherwise the list is loaded on demand under the lock
        // and scanned linearly for an equal hash.
        if (packageName != null) {
            int hashCode = packageName.hashCode();
            synchronized (lock) {
                for (int v : loadWhiteList()) {
                    if (v == hashCode) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
