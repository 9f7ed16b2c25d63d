/*
 * Registers the input method's white lists in one pass. install creates each list object and
 * records it with WLManager twice: as a data updater under a key and as a white list pairing
 * updater and validator under a name. Every list except the voice entry list uses the same object
 * for both roles, with matching key and name. The voice entry list is stored once as an updater
 * under "ds_voice_entry" and four times as white lists, each with a different validator field. The
 * singleton is built lazily through the holder class.
 */
package com.baidu.input.whitelist;

import com.baidu.input.gamekeyboard.whitelist.GameCorpusList;
import com.baidu.input.gamekeyboard.whitelist.HarmonyCorpusList;
import com.baidu.input.ime.browserintercept.SpecialBrowserWhiteList;
import com.baidu.input.ime.hotword.HotWordHitDetectorWhiteList;
import com.baidu.input.ime.searchservice.utils.VoiceEntryWhiteList;
import com.baidu.input.ime.voicerecognize.VoiceAddressWhiteList;
import com.baidu.input.ime.voicerecognize.VoicePidWhiteList;
import com.baidu.input.whitelist.instance.AcsTouchWhiteList;
import com.baidu.input.whitelist.instance.SmartReplyWhiteList;

public class WLConfigure {

    private WLConfigure() {
    }

    /**
     * The holder class is initialized, and the instance created, only on the first call; JVM class
     * initialization makes this thread-safe.
     */
    public static final WLConfigure getInstance() {
        return LazyHolder.instance;
    }

    static class LazyHolder {

        private static final WLConfigure instance = new WLConfigure();

        private LazyHolder() {
        }
    }

    /**
     * Each step writes keys that no other step uses, so the order only decides which list objects
     * are constructed first.
     */
    public void install() {
        registerGameAndHarmony();
        registerVoiceAddress();
        registerVoicePid();
        registerVoiceEntry();
        registerSmartReply();
        registerAcsTouch();
        registerSpecialBrowser();
        registerHotWord();
    }

    /**
     * 加载acs touch的白名单
     */
    private void registerAcsTouch() {
        // The same object is both the stored updater and the white list's validator, so updater
        // and white list share one instance.
        AcsTouchWhiteList acsTouchWhiteList = new AcsTouchWhiteList();
        WLManager.register("wl_acs_touch", acsTouchWhiteList);
        WLManager.registerWithFunction("wl_acs_touch", acsTouchWhiteList,
                acsTouchWhiteList);
    }

    private void registerSmartReply() {
        SmartReplyWhiteList smartReplyWhiteList = new SmartReplyWhiteList();
        WLManager.register("wl_smart_reply", smartReplyWhiteList);
        WLManager.registerWithFunction("wl_smart_reply", smartReplyWhiteList,
                smartReplyWhiteList);
    }

    private void registerVoicePid() {
        VoicePidWhiteList list = new VoicePidWhiteList();
        WLManager.register("wl_voice_pid", list);
        WLManager.registerWithFunction("wl_voice_pid", list, list);
    }

    private void registerVoiceAddress() {
        VoiceAddressWhiteList list = new VoiceAddressWhiteList();
        WLManager.register("wl_voice_address", list);
        WLManager.registerWithFunction("wl_voice_address", list, list);
    }

    /**
     * Both corpus lists are registered as updaters before either white list; each white list pairs
     * with its own object.
     */
    private void registerGameAndHarmony() {
        GameCorpusList gameCorpusList = new GameCorpusList();
        HarmonyCorpusList harmonyCorpusList = new HarmonyCorpusList();
        WLManager.register("wl_game_keyboard", gameCorpusList);
        WLManager.register("wl_harmony_corpus", harmonyCorpusList);

        WLManager.registerWithFunction("wl_game_keyboard", gameCorpusList,
                gameCorpusList);
        WLManager.registerWithFunction("wl_harmony_corpus", harmonyCorpusList,
                harmonyCorpusList);
    }

    private void registerVoiceEntry() {
        VoiceEntryWhiteList list = new VoiceEntryWhiteList();
        WLManager.register("ds_voice_entry", list);
        // These four names differ from the updater key. Loading and updating must therefore use
        // "ds_voice_entry", while accepts and process use the WL_VOICE_ENTRY_* names. All four
        // share the one list object as their updater.
        WLManager.registerWithFunction("WL_VOICE_ENTRY_BAR_SCENE", list, list.barValidator);
        WLManager.registerWithFunction("WL_VOICE_ENTRY_MEETING_ENTRY", list, list.meetingValidator);
        WLManager.registerWithFunction("WL_VOICE_ENTRY_TINY_VOICE", list, list.tinyValidator);
        WLManager.registerWithFunction("WL_VOICE_ENTRY_SPACE_VOICE", list, list.spaceValidator);
    }

    private void registerSpecialBrowser() {
        SpecialBrowserWhiteList list = new SpecialBrowserWhiteList();
        WLManager.register("wl_special_browser", list);
        WLManager.registerWithFunction("wl_special_browser", list, list);
    }

    private void registerHotWord() {
        HotWordHitDetectorWhiteList list = new HotWordHitDetectorWhiteList();
        WLManager.register("wl_hot_word", list);
        WLManager.registerWithFunction("wl_hot_word", list,
                list);
    }
}
