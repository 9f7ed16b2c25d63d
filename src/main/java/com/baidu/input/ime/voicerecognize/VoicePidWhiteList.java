/*
 * Supplies voice pid parameters for each app package to the whitelist framework. load reads one of
 * two sources into a map from package name to a list of params sorted by ctrId: a downloaded file
 * whose data field is base64 JSON, or, before any download, a bundled asset with plain JSON. apply
 * builds a validator whose getResult picks a param for the current package, editor type, input
 * type and hint text, falling back to the long-voice or translation param. updateData compares the
 * server version with the one stored under preference key 260, downloads newer data, then asks
 * VoicePidWhiteListManager to run the update again.
 */
package com.baidu.input.ime.voicerecognize;

import android.text.TextUtils;

import okhttp3.ResponseBody;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.whitelist.rule.WLRule;
import com.baidu.input.common.whitelist.update.IDataUpdater;
import com.baidu.input.common.whitelist.validator.IValidator;
import com.baidu.input.ime.cloudinput.whitelist.AbsWhiteList;
import com.baidu.input.ime.voicerecognize.common.VoiceUtils;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.util.DownloadUtils;
import com.baidu.input.pub.Global;
import com.baidu.util.Base64Encoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 语音pid白名单
 */
public class VoicePidWhiteList extends AbsWhiteList implements Function, IDataUpdater {

    /**
     * Maps each package name to its params. reload clears this same map instead of replacing it,
     * so the reference getData hands out keeps tracking later loads. reload and matchParam hold
     * this object's lock while using it.
     */
    private HashMap<String, List<VoicePidWhiteListManager.VoicePidParam>> paramMap;

    private final String localPath;
    /**
     * Version of the downloaded file, persisted under preference key 260. A value of 0 means
     * nothing has been downloaded, so the bundled asset is used.
     */
    private volatile long localVersion;
    /**
     * Latest server version passed to checkUpdate; the download callback reads it back to become
     * localVersion.
     */
    private volatile long paramVersion;

    @Override
    public Object getData() {
        return getParamMap();
    }

    @Override
    public Object apply(Object o) throws Exception {
        return createValidator((Map) o);
    }

    public VoicePidWhiteList() {
        localPath = FilesManager.getInstance().getFilePath("voice_pid_whitelist");
        localVersion = PreferenceManager.defaultPreference.getLong(260, 0L);
    }

    private synchronized void reload() {
        if (paramMap == null) {
            paramMap = new HashMap<>();
        } else {
            paramMap.clear();
        }
        // 有下载过的版本时读取本地文件，否则读取内置的默认数据
        if (localVersion != 0L) {
            parseEncodedData(FileUtils.readFileToBytes(localPath));
        } else {
            parseRawData(AssetsManager.loadAsset(Global.getContext(), "voice_scene_white_list"));
        }
    }

    /**
     * 解析配置数据
     * @param content 配置数据，data字段为base64编码的json
     */
    private void parseEncodedData(byte[] content) {
        // Parsing stops at the first exception, but packages already put into paramMap stay, so a
        // malformed array for one package leaves only the packages parsed before it.
        try {
            JSONObject jsonObject = new JSONObject(new String(content));
            String objectContent = jsonObject.optString("data");
            // The data field holds base64 text that decodes to a JSON object keyed by package
            // name; each value is a JSON array string for parseParams.
            String encodedContent = Base64Encoder.B64Decode(objectContent, "UTF-8");
            if (encodedContent != null) {
                JSONObject paramsJson = new JSONObject(encodedContent);
                for (Iterator<String> sceneItr = paramsJson.keys(); sceneItr.hasNext();) {
                    String key = sceneItr.next();
                    String paramsString = paramsJson.optString(key);
                    List<VoicePidWhiteListManager.VoicePidParam> paramList = VoicePidWhiteListManager
                            .getInstance().parseParams(paramsString);
                    if (paramList != null) {
                        paramMap.put(key, paramList);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 解析未编码的原始数据
     * @param content 配置数据，data字段为json
     */
    private void parseRawData(byte[] content) {
        // Same layout as parseEncodedData except that data is plain JSON. A missing data field
        // yields an empty string, whose parse throws and leaves the map empty.
        try {
            JSONObject jsonObject = new JSONObject(new String(content));
            String encodedContent = jsonObject.optString("data");
            if (encodedContent != null) {
                JSONObject paramsJson = new JSONObject(encodedContent);
                for (Iterator<String> sceneItr = paramsJson.keys(); sceneItr.hasNext();) {
                    String key = sceneItr.next();
                    String paramsString = paramsJson.optString(key);
                    List<VoicePidWhiteListManager.VoicePidParam> paramList = VoicePidWhiteListManager
                            .getInstance().parseParams(paramsString);
                    if (paramList != null) {
                        paramMap.put(key, paramList);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 根据输入框类型和输入类型查找pid参数
     * @param editorInfoType 输入框类型
     * @param ctrId 输入类型
     * @param replyText 提示文案
     * @return pid参数
     */
    private synchronized VoicePidWhiteListManager.VoicePidParam matchParam(int editorInfoType, int ctrId, CharSequence replyText) {
        // Order of precedence: a non-default language always uses the translation param, then the
        // package's own list is tried, then the long-voice or translation fallback.
        if (!TranslateManager.getInstance().isDefaultLanguage()) {
            return TranslateManager.getInstance().getPidParam();
        }

        // The current app's package name is the key into paramMap.
        String className = Global.getCurrentPackageName();
        if (className != null && paramMap != null && paramMap.containsKey(className)) {
            // 只有在上述条件满足的情况下才会去特化的参数列表中遍历
            VoicePidWhiteListManager.VoicePidParam param = matchParamList(
                    paramMap.get(className), ctrId, editorInfoType, replyText);
            if (param != null)
                return param;
        }
        // With no package-specific match, the long-voice param is used when voice input is
        // allowed; otherwise the param comes from TranslateManager.
        if (TranslateManager.getInstance().isDefaultLanguage() && VoiceUtils.isVoiceInputAllowed())
            return VoicePidWhiteListManager.VoicePidParam.longParam;
        else
            return TranslateManager.getInstance().getPidParam();
    }

    /**
     * 在pid参数列表中查找匹配的参数
     * @param paramList pid参数列表
     * @param ctrId 输入类型
     * @param editorInfoType 输入框类型
     * @return pid参数
     */
    private VoicePidWhiteListManager.VoicePidParam matchParamList(List<VoicePidWhiteListManager.VoicePidParam> paramList,
                                                                  int ctrId, int editorInfoType, CharSequence replyText) {
        // Masks are applied before matching: ctrId keeps bits 4 to 11 and editorInfoType keeps its
        // low 8 bits. For example, ctrId 0x123 gives 0x120 and editorInfoType 0x1A5 gives 0xA5.
        int filteredType = ctrId & 0xff0;
        int filteredCtrId = editorInfoType & 0xff;
        int filteredEditorInfoType = ctrId & 0xf;
        for (VoicePidWhiteListManager.VoicePidParam param : paramList) {
            int paramCtrId = param.getCtrId();
            String[] sourceTextList;
            // An entry's reply text is split on single spaces into candidate hint strings. Empty
            // reply text passes null, so matchType gets no text list.
            if (TextUtils.isEmpty(param.getReplyText()))
                sourceTextList = null;
            else
                sourceTextList = param.getReplyText().split(" ");

            int resultType = matchType(paramCtrId, filteredCtrId, filteredType,
                    replyText, sourceTextList);

            // An entry wins when matchType returns exactly its ctrId. Because parseParams sorts
            // lists by ascending ctrId, the lowest matching ctrId is returned first.
            if (resultType == paramCtrId)
                return param;
        }
        return null;
    }

    /**
     * 检查是否有指定版本的更新，有则下载到本地
     * @param wlParamVersion 服务器最新的白名单版本
     */
    private void checkUpdate(long wlParamVersion) {
        // paramVersion is recorded even when no download follows; the callback adopts whatever
        // value it holds when the download completes.
        paramVersion = wlParamVersion;
        // 仅当服务器版本比本地版本新时才下载
        if (localVersion < paramVersion) {
            // The fetch and the file write run on the IO scheduler. A failure leaves localVersion
            // unchanged, so the next updateData with the same server version tries again.
            APIWrapper.fetchVoicePidWhiteList()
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
                                // The new version is adopted and persisted only after the file is
                                // written, so a failed write never marks that version as present.
                                localVersion = paramVersion;
                                PreferenceManager.defaultPreference.putLong(260, localVersion).apply();
                                // Asks the manager to start the wl_voice_pid update again. With a
                                // null listener nothing is notified, and the call does nothing
                                // while an update is already flagged as running.
                                VoicePidWhiteListManager.getInstance()
                                        .fetchUpdate(null);
                            }
                        }

                        @Override
                        public void onFail(int code, String reason) {

                        }
                    });
        }
    }

    public IValidator createValidator(Map map) {
        return new IValidator() {
            @Override
            public boolean validate(Object filterData) {
                // validate reports false for every input; the lookup happens in getResult.
                return isAllowed((Map<String, ?>) filterData);
            }

            @Override
            public Object getResult(Object filterData) {
                return buildResult((Map<String, ?>) filterData);
            }

            public boolean isAllowed(Map<String, ?> filterData) {
                return false;
            }

            public WLRule.Result buildResult(Map<String, ?> params) {
                // editor_info_type and input_type must be decimal strings, as findParam supplies
                // them. A missing or non-numeric value makes Integer.parseInt throw.
                int editorInfoType = Integer.parseInt((String) params.get("editor_info_type"));
                int ctrId = Integer.parseInt((String) params.get("input_type"));
                Object replyText = params.get("hint_text");
                VoicePidWhiteListManager.VoicePidParam voicePidParam;
                // hint_text may be any CharSequence or absent. A null value goes through the
                // String cast and reaches matchParam as null; any other type fails that cast.
                if (replyText instanceof CharSequence)
                    voicePidParam = matchParam(editorInfoType, ctrId, (CharSequence)replyText);
                else
                    voicePidParam = matchParam(editorInfoType, ctrId, (String) replyText);
                Map<String, Object> map = new HashMap<>();
                // The param is stored under result, the key findParam reads back.
                map.put("result", voicePidParam);
                return new WLRule.Result(WLRule.Optional.RESULT, map);
            }
        };
    }

    @Override
    public void load(boolean async) {
        // The async flag is ignored; loading always runs on the caller's thread.
        reload();
    }

    @Override
    public void updateData(Map data) {
        long wlParamVersion = 0;
        if (data != null) {
            // data must hold a Long under wl_param_version, as the manager's checkForUpdate stores
            // it. Null data passes 0, which starts no download while localVersion is 0 or more.
            wlParamVersion = (Long) data.get("wl_param_version");
        }
        checkUpdate(wlParamVersion);
    }

    public HashMap<String, List<VoicePidWhiteListManager.VoicePidParam>> getParamMap() {
        return paramMap;
    }
}
