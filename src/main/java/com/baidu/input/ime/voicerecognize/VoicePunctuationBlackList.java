/*
 * Singleton that decides whether voice punctuation is allowed in the current app by checking its
 * package name against a downloaded list. The constructor loads that list from the local file once
 * a version is stored under preference key 262. Before any download the list stays null and every
 * app is allowed. checkForUpdate downloads a newer server version, persists it and reloads the
 * list.
 */
package com.baidu.input.ime.voicerecognize;

import android.text.TextUtils;

import okhttp3.ResponseBody;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.util.DownloadUtils;
import com.baidu.input.pub.Global;
import com.baidu.util.Base64Encoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoicePunctuationBlackList {

    /**
     * volatile so that the double-checked locking in getInstance never sees a half-built instance.
     */
    private static volatile VoicePunctuationBlackList instance;

    /**
     * Package names that get no punctuation. Null means there is no usable data, which
     * isPunctuationAllowed treats as allowing every app.
     */
    private List<String> blackList;

    private final String localPath;
    private volatile long localVersion;
    private volatile long paramVersion;

    public static VoicePunctuationBlackList getInstance() {
        if (instance == null)
            synchronized (VoicePunctuationBlackList.class) {
                if (instance == null) {
                    instance = new VoicePunctuationBlackList();
                }
            }
        return instance;
    }

    private VoicePunctuationBlackList() {
        localPath = FilesManager.getInstance().getFilePath("voice_punctuation_blacklist");
        localVersion = PreferenceManager.defaultPreference.getLong(262, 0L);
        reload();
    }

    private void reload() {
        // 只有下载过黑名单时才读取本地文件
        if (localVersion != 0L) {
            // The list is created only once a download exists, so it stays null until then.
            if (blackList == null) {
                blackList = new ArrayList<>();
            } else {
                blackList.clear();
            }
            parseEncodedData(FileUtils.readFileToBytes(localPath));
        }
    }

    /**
     * 解析配置数据
     * @param content 配置数据，data字段为base64编码的json数组, data->[""]
     */
    private void parseEncodedData(byte[] content) {
        try {
            JSONObject jsonObject = new JSONObject(new String(content));
            String objectContent = jsonObject.optString("data");
            // data is base64 text that decodes to a JSON array of package names, such as
            // ["com.example.app"].
            String encodedContent = Base64Encoder.B64Decode(objectContent, "UTF-8");
            if (encodedContent != null) {
                JSONArray jsonArray = new JSONArray(encodedContent);
                for (int i = 0; i < jsonArray.length(); i ++) {
                    blackList.add(jsonArray.optString(i));
                }
            }
        } catch (Exception e) {
            // Any parse failure drops the whole list, including entries already added, so
            // punctuation is then allowed in every app.
            blackList = null;
        }
    }

    /**
     * 查找当前app是否在黑名单中
     * @return 当前app，不在true，在false
     */
    public synchronized boolean isPunctuationAllowed() {
        // An empty current package name or a missing list means punctuation is allowed.
        if (TextUtils.isEmpty(Global.getCurrentPackageName()) || blackList == null)
            return true;
        for (int i = 0; i < blackList.size(); i ++) {
            // Each entry is compared to the current package by exact string equality, in list
            // order.
            if (Global.getCurrentPackageName().equals(blackList.get(i)))
                return false;
        }
        return true;
    }

    /**
     * 检查是否有指定版本的更新，有则下载到本地
     * @param wlParamVersion 服务器最新的黑名单版本
     */
    public void checkForUpdate(long wlParamVersion) {
        paramVersion = wlParamVersion;
        // 仅当服务器版本比本地版本新时才下载
        if (localVersion < paramVersion) {
            APIWrapper.fetchVoicePunctuationBlackList()
                    .subscribeOn(RxUtils.ioScheduler())
                    .flatMap(new Function<ResponseBody, IReactiveCall<Boolean>>() {
                        @Override
                        public IReactiveCall<Boolean> apply(ResponseBody responseBody) {
                            return DownloadUtils.downloadToFile(responseBody, localPath);
                        }
                    })
                    .subscribe(new Callback<Boolean>() {
                        @Override
                        public void onSuc(Boolean result) {
                            if (result) {
                                // After a successful write the version is adopted and persisted,
                                // then reload parses the new file into the list.
                                localVersion = paramVersion;
                                PreferenceManager.defaultPreference.putLong(262, localVersion).apply();
                                reload();
                            }
                        }

                        @Override
                        public void onFail(int code, String reason) {

                        }
                    });
        }
    }
}
