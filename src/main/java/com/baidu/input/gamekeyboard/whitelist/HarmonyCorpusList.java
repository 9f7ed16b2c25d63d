/*
 * Keeps the harmony corpus list of HarmonyCorpusBean, cached under the game directory with a stamp
 * held in mmkv preferences. updateData always calls checkHarmonyUpdate, which downloads the data
 * without comparing any stamp. The response is a JSON object whose "data" field is base64 text.
 * That text is stored in the cache file exactly as received. parseList base64-decodes its bytes
 * before parsing them as a JSON array with Gson.
 */
package com.baidu.input.gamekeyboard.whitelist;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.gamekeyboard.beans.HarmonyCorpusBean;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.whitelist.WLManager;
import com.baidu.util.Base64Encoder;
import com.baidu.ThemeStatLogger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HarmonyCorpusList extends AbsWhiteList<HarmonyCorpusBean> {
    @Override
    public void initConfig() {
        cachePath = FilesManager.getInstance().getFilePath("game/") + "harmony_corpus";
        // Read under the key that setTimeStamp writes, defaulting to 0.
        timeStamp = PreferenceManager.mmkvPreference.getLong("harmony_corpus_update_timestamp", 0L);
    }

    @Override
    public void loadBundledList() {
        super.loadBundledList();
        if (list == null) {
            // Same bundled fallback as the game list: with no list yet, WLManager is asked to
            // update the harmony corpus whitelist.
            WLManager.update("wl_harmony_corpus", true, null);
        }
    }

    /**
     * 请求和谐词数据，解析后将原始数据保存到本地
     */
    public void checkHarmonyUpdate() {
        APIWrapper.getHarmonyCorpusData().subscribe(new Callback<ResponseBody>() {
            @Override
            public void onSuc(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody.string());
                    String data = jsonObject.getString("data");
                    String result = Base64Encoder.B64Decode(data, "UTF-8");
                    // list is assigned whatever parseList returns, including null on a parse
                    // failure. The cache file below is still written in that case.
                    list = parseList(result.getBytes());

                    File harmonyCorpusFile = new File(cachePath);
                    // The parent is checked for null before the directory is forced into
                    // existence. A failure there throws into the catch, and nothing is written.
                    if (harmonyCorpusFile.getParentFile() != null && !harmonyCorpusFile.getParentFile().exists()) {
                        FileUtils.forceMkdir(harmonyCorpusFile.getParentFile());
                    }
                    byte[] bytes = data.getBytes();
                    // The file receives the base64 "data" text, not the decoded JSON.
                    FileSys.writeFile(cachePath, bytes);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(int errorCode, String e) {
            }
        });
    }

    @Override
    public List<HarmonyCorpusBean> parseList(byte[] gameCorpusBytes) {
        if (gameCorpusBytes == null) {
            return null;
        }
        List<HarmonyCorpusBean> resultBeans;
        try {
            Gson gson = new Gson();
            Type harmonyCorpusType = new TypeToken<List<HarmonyCorpusBean>>() {
            }.getType();
            // Decodes base64 first, then turns the bytes into a String with the platform default
            // charset. Errors of either step are logged with the game corpus error code and
            // produce null.
            resultBeans = gson.fromJson(new String(Base64Encoder.B64Decode(gameCorpusBytes)), harmonyCorpusType);
        } catch (Exception e) {
            ThemeStatLogger.logIfAbove3072(3073, Global.ERROR_CODE_GAME_CORPUS + "|" + e.getMessage());
            resultBeans = null;
        }
        return resultBeans;
    }

    @Override
    public void setTimeStamp(long t) {
        this.timeStamp = t;
        // Stored in mmkv under the key initConfig reads, applied asynchronously.
        PreferenceManager.mmkvPreference.putLong("harmony_corpus_update_timestamp", t).apply();
    }

    @Override
    public void updateData(Map map) {
        super.updateData(map);
        // Every update request triggers a full download, because the base updateData does nothing
        // and the map is not read.
        checkHarmonyUpdate();
    }


}
