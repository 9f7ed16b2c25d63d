/*
 * Keeps the list of suggestion sources, each an id with action types, a URL and a text. The list
 * loads first from an encrypted cache file, and a server fetch runs if that fails or fetchIfNewer
 * sees a higher version. A successful fetch replaces the list and rewrites the cache file. getUrl
 * and getText search the list by id and action type and remember their answer in a single slot
 * each, which stays in use until clearCache runs.
 */
package com.baidu.input.ime.cloudinput.manage;

import android.text.TextUtils;

import okhttp3.ResponseBody;
import com.baidu.input.R;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SugSourceInfo {
    private Data[] dataList;
    private String cachedUrl;
    private String cachedText;
    /**
     * Starts at -1 so the constructor's fetchIfNewer(0) always passes the version check when no
     * cache could be loaded.
     */
    private long version = -1;

    private final static String cacheDir = FilesManager.getInstance().getSdcardPath(".sug/");

    class Data {
        int id;
        int[] actionTypes;
        String url;
        String text;
    }

    /**
     * A missing file, failed decryption or unparsable JSON leaves parsed false and starts an
     * asynchronous fetch; until it returns, dataList stays null.
     */
    public SugSourceInfo() {
        byte[] b = FileSys.readFile(cacheDir + "scf", false);
        byte[] bb = Global.cipher.AESB64Decrypt(b);
        boolean parsed = false;
        if (bb != null)
            parsed = parse(new String(bb));

        if (!parsed) fetchIfNewer(0);
    }

    public void clearCache() {
        cachedUrl = null;
        cachedText = null;
    }

    public String getUrl(int id, int actionType) {
        // The cached URL is not keyed, so after the first hit any id and action type return it
        // until clearCache. A miss returns null and caches nothing.
        if (cachedUrl == null && dataList != null) {
            for (Data d : dataList) {
                if (d.id == id && d.actionTypes != null) {
                    for (int t : d.actionTypes) {
                        if (t == actionType) {
                            cachedUrl = d.url;
                            return cachedUrl;
                        }
                    }
                }
            }
            return null;
        } else return cachedUrl;
    }

    public String getText(int id, int actionType) {
        // Entries with empty text are passed over. With no usable entry, the string resource is
        // returned and not cached, so the next call searches again.
        if (cachedText == null && dataList != null) {
            for (Data d : dataList) {
                if (d.id == id && d.actionTypes != null) {
                    for (int t : d.actionTypes) {
                        if (t == actionType && !TextUtils.isEmpty(d.text)) {
                            cachedText = d.text;
                            return cachedText;
                        }
                    }
                }
            }
            return Global.getAppContext().getString(R.string.suggestion_protocol_title);
        } else return cachedText;
    }

    public void fetchIfNewer(int newVersion) {
        // Fetches only for a strictly higher version: a stored 5 with a new 5 does nothing.
        if (version < newVersion) {
            APIWrapper.getSugSourceConfig()
                .transform(RxUtils.applySchedulers())
                .execute(new Callback<ResponseBody>() {
                    @Override public void onSuc(ResponseBody data) {
                        String json;
                        try {
                            json = data.string();
                            // The cache is written only when the reply parses, using the same
                            // cipher whose decryption the constructor uses. Read errors and failed
                            // calls leave the current list in place.
                            if (json != null && parse(json)) {
                                FileUtils.forceMkdir(new File(cacheDir));
                                byte[] data1 = Global.cipher.AESB64Encrypt(json.getBytes());
                                FileSys.writeFile(cacheDir + "scf", data1);
                            }
                        } catch (IOException e) {
                            //ignore
                        }
                    }

                    @Override public void onFail(int retCode, String reason) {

                    }
                });
        }
    }

    /**
     * A missing "data", "list" or "action_type_list" throws and the whole parse returns false.
     * Missing strings become empty, and a missing version or id becomes 0.
     */
    private boolean parse(String json) {
        if (json != null) {
            try {
                JSONObject sugSourceConfig = new JSONObject(json).optJSONObject("data");
                long parsedVersion = sugSourceConfig.optLong("version");

                JSONArray list = sugSourceConfig.optJSONArray("list");
                Data[] parsedList = new Data[list.length()];
                for (int i = 0; i < list.length(); ++i) {
                    JSONObject actionSource = list.optJSONObject(i);
                    Data d = new Data();
                    d.id = actionSource.optInt("sug_id");
                    d.text = actionSource.optString("icon_msg");
                    d.url = actionSource.optString("icon_url");

                    JSONArray actionTypeList = actionSource.optJSONArray("action_type_list");
                    d.actionTypes = new int[actionTypeList.length()];
                    for (int j = 0; j < actionTypeList.length(); ++j) {
                        int actionType = actionTypeList.optInt(j);
                        d.actionTypes[j] = actionType;
                    }
                    parsedList[i] = d;
                }

                // Both fields are set only after every entry is built, so a failed parse keeps the
                // previous list and version.
                version = parsedVersion;
                dataList = parsedList;
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
