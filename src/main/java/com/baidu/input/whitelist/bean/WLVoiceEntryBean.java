/*
 * Plain data holder for four independent maps, each from a string key to a list of
 * VoiceSceneWhiteListBean entries, with one getter and one setter per map. Each setter stores the
 * given map reference as is, and each getter hands back that same reference, so callers share the
 * map. Every field stays null until its setter runs.
 */
package com.baidu.input.whitelist.bean;

import com.baidu.input.ime.voicerecognize.voicecand.VoiceSceneWhiteListBean;

import java.util.List;
import java.util.Map;

public class WLVoiceEntryBean {
    /**
     * No code here reads the four maps together or checks one against another; each is only stored
     * and returned.
     */
    private Map<String, List<VoiceSceneWhiteListBean>> sceneWhiteListMap1;
    private Map<String, List<VoiceSceneWhiteListBean>> sceneWhiteListMap2;
    private Map<String, List<VoiceSceneWhiteListBean>> sceneWhiteListMap3;
    private Map<String, List<VoiceSceneWhiteListBean>> sceneWhiteListMap4;

    public Map<String, List<VoiceSceneWhiteListBean>> getSceneWhiteListMap1() {
        return sceneWhiteListMap1;
    }

    public void setSceneWhiteListMap1(Map<String, List<VoiceSceneWhiteListBean>> sceneWhiteListMap1) {
        this.sceneWhiteListMap1 = sceneWhiteListMap1;
    }

    public Map<String, List<VoiceSceneWhiteListBean>> getSceneWhiteListMap2() {
        return sceneWhiteListMap2;
    }

    public void setSceneWhiteListMap2(Map<String, List<VoiceSceneWhiteListBean>> sceneWhiteListMap2) {
        this.sceneWhiteListMap2 = sceneWhiteListMap2;
    }

    public Map<String, List<VoiceSceneWhiteListBean>> getSceneWhiteListMap3() {
        return sceneWhiteListMap3;
    }

    public void setSceneWhiteListMap3(Map<String, List<VoiceSceneWhiteListBean>> sceneWhiteListMap3) {
        this.sceneWhiteListMap3 = sceneWhiteListMap3;
    }

    public Map<String, List<VoiceSceneWhiteListBean>> getSceneWhiteListMap4() {
        return sceneWhiteListMap4;
    }

    public void setSceneWhiteListMap4(Map<String, List<VoiceSceneWhiteListBean>> sceneWhiteListMap4) {
        this.sceneWhiteListMap4 = sceneWhiteListMap4;
    }
}
