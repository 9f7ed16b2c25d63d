package com.baidu.input.ime.voicerecognize;

import com.baidu.input.common.whitelist.update.IUpdateListener;
import com.baidu.input.ime.voicerecognize.voicecand.VoiceAddressWhiteListBean;
import com.baidu.input.whitelist.WLManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 通讯录语音白名单管理：按当前输入框判断是否处于通讯录语音场景
 */
public class VoiceAddressWLManager {

    private static final String KEY = "wl_voice_address";

    private static volatile VoiceAddressWLManager instance;

    private volatile VoiceAddressWhiteListBean matchedBean;

    private VoiceAddressWLManager() {
    }

    public static VoiceAddressWLManager getInstance() {
        if (instance == null) {
            synchronized (VoiceAddressWLManager.class) {
                if (instance == null) {
                    instance = new VoiceAddressWLManager();
                }
            }
        }
        return instance;
    }

    private VoiceAddressWhiteList getList() {
        return (VoiceAddressWhiteList) WLManager.getUpdater(KEY);
    }

    public boolean isInit() {
        VoiceAddressWhiteList list = getList();
        return list != null && list.isLoaded();
    }

    public void load(IUpdateListener listener) {
        WLManager.update(KEY, true, listener);
    }

    public boolean isEnabled() {
        VoiceAddressWhiteList list = getList();
        return list != null && list.hasData();
    }

    /**
     * 按包名、输入框动作与输入类型匹配白名单，结果保留到下次检查
     */
    public void check(String packageName, int imeOptions, int inputType) {
        Map<String, Object> params = new HashMap<>();
        params.put("package", packageName);
        params.put("ime_options", imeOptions);
        params.put("input_type", inputType);
        matchedBean = WLManager.accepts(KEY, params)
                ? (VoiceAddressWhiteListBean) WLManager.process(KEY, params) : null;
    }

    public boolean isInWhiteList() {
        return matchedBean != null;
    }

    /**
     * 命中条目的style为2时屏蔽语音
     */
    public boolean isAddressBlocked() {
        VoiceAddressWhiteListBean bean = matchedBean;
        return bean != null && bean.getStyle() != null && bean.getStyle() == 2;
    }

    public void checkForUpdate(long version) {
        Map<String, Long> params = new HashMap<>();
        params.put("wl_param_version", version);
        WLManager.updateMap(KEY, params);
    }

    public void release() {
        VoiceAddressWhiteList list = getList();
        if (list != null) {
            list.clearCache();
        }
        matchedBean = null;
    }
}
