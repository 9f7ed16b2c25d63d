/*
 * Singleton front for the wl_voice_pid whitelist held by WLManager. findParam packs editor type,
 * input type and hint text into a request map and reads the chosen param from the result, falling
 * back to the translation param. fetchUpdate and checkForUpdate bracket an update with a shared
 * static flag and pass the new version to the whitelist under wl_param_version. parseParams turns
 * a JSON array into a list of VoicePidParam sorted by ctrId, the value type used throughout.
 */
package com.baidu.input.ime.voicerecognize;

import com.baidu.input.common.whitelist.rule.WLRule;
import com.baidu.input.common.whitelist.update.IUpdateListener;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.whitelist.WLManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语音pid白名单管理
 */
public class VoicePidWhiteListManager {

    /**
     * volatile so that the double-checked locking in getInstance never sees a half-built instance.
     */
    private static volatile VoicePidWhiteListManager instance;

    /**
     * Set when fetchUpdate starts an update and cleared only by checkForUpdate.
     */
    private static AtomicBoolean updating = new AtomicBoolean(false);

    private VoicePidWhiteListManager() {}

    public static VoicePidWhiteListManager getInstance() {
        if (instance == null)
            synchronized (VoicePidWhiteListManager.class) {
                if (instance == null) {
                    instance = new VoicePidWhiteListManager();
                }
            }
        return instance;
    }

    public boolean isUpdating() {
        return updating.get();
    }

    /**
     * 重新获取白名单列表进行更新
     */
    public void fetchUpdate(IUpdateListener<Boolean> listener) {
        // Only the caller that flips the flag from false to true starts an update. Callers
        // arriving while it is set get onUpdate(true) at once, and no second update runs.
        if (updating.compareAndSet(false, true)) {
            WLManager.update("wl_voice_pid", true, listener);
        } else {
            if (listener != null)
                listener.onUpdate(true);
        }
    }

    /**
     * 更新完成，修改当前白名单版本
     */
    public void checkForUpdate(long version) {
        // Clears the running flag, then stores the version under wl_param_version, the key
        // updateData reads.
        updating.set(false);
        Map<String, Object> params = new HashMap<>();
        params.put("wl_param_version", version);
        WLManager.updateMap("wl_voice_pid", params);
    }

    /**
     * 根据输入框类型和输入类型查找pid参数
     * @param editorInfoType 输入框类型
     * @param ctrId 输入类型
     * @return pid参数
     */
    public VoicePidParam findParam(int editorInfoType, int ctrId, CharSequence replyText) {
        Map<String, Object> params = new HashMap<>();
        // Integers are sent as decimal strings because the validator's buildResult parses them
        // with Integer.parseInt.
        params.put("editor_info_type", String.valueOf(editorInfoType));
        params.put("input_type", String.valueOf(ctrId));
        params.put("hint_text", replyText);
        WLRule.Result result = (WLRule.Result) WLManager.process(
                "wl_voice_pid", params);
        // When WLManager returns no result or no data, the translation param is returned instead.
        if (result != null && result.getData() != null) {
            return (VoicePidParam) result.getData().get("result");
        } else {
            return TranslateManager.getInstance().getPidParam();
        }
    }

    /**
     * 解析pid参数json字符串为VoicePidParam列表
     * @param paramJson 参数json字符串
     * @return VoicePidParam列表
     */
    public List<VoicePidParam> parseParams(String paramJson) throws Exception {
        // Throws when the text is not a JSON array; the whitelist parsers catch this and stop
        // parsing.
        JSONArray paramJsonArray = new JSONArray(paramJson);
        List<VoicePidParam> paramList = new ArrayList<>();
        for (int i = 0; i < paramJsonArray.length(); i ++) {
            JSONObject paramObject = paramJsonArray.optJSONObject(i);
            // Elements that are not objects are skipped. Missing fields default to 0 for ctrid and
            // api, and to an empty string for r_text and nluKey.
            if (paramObject != null) {
                VoicePidWhiteListManager.VoicePidParam param
                        = new VoicePidWhiteListManager.VoicePidParam();
                param.ctrId = paramObject.optInt("ctrid");
                param.replyText = paramObject.optString("r_text");
                param.pid = paramObject.optInt("api");
                param.key = paramObject.optString("nluKey");
                paramList.add(param);
            }
        }
        // Ascending ctrId order decides which entry matchParamList tries first. The comparison
        // avoids subtraction overflow, and Collections.sort is stable, so ctrIds 32, 16, 16 become
        // 16, 16, 32 with the two 16 entries kept in array order.
        Collections.sort(paramList, new Comparator<VoicePidParam>() {
            @Override
            public int compare(VoicePidParam o1, VoicePidParam o2) {
                return o1.ctrId < o2.ctrId ? -1 : o1.ctrId == o2.ctrId ? 0 : 1;
            }
        });
        return paramList;
    }

    public static class VoicePidParam {

        private int pid;
        private String key;
        private int ctrId;
        private String replyText;

        /**
         * Used by parseParams, which fills every field directly.
         */
        private VoicePidParam() {}

        // 粤语
        private static final VoicePidParam cantoneseParam
                = new VoicePidParam(593, "com.baidu.input_cantonese");
        private static final VoicePidParam nluParam
                = new VoicePidParam(597, "com.baidu.input_nlu");
        // 英语
        private static final VoicePidParam enParam
                = new VoicePidParam(591, "com.baidu.input_en");
        // 日语
        public static final VoicePidParam japaneseParam
                = new VoicePidParam(601, "com.baidu.input.japanese");
        // 长语音
        public static final VoicePidParam longParam
                = new VoicePidParam(605, "com.baidu.input.long");

        /**
         * Preset constructor: ctrId stays 0 and replyText stays null, so presets carry only a pid
         * and a key.
         */
        public VoicePidParam(int pid, String key) {
            this.pid = pid;
            this.key = key;
        }

        public int getPid() {
            return pid;
        }

        public String getKey() {
            return key;
        }

        public int getCtrId() {
            return ctrId;
        }

        public String getReplyText() {
            return replyText;
        }
    }
}
