/*
 * Loads the voice-entry whitelist, a Base64-encoded JSON file that maps scene numbers 1 to 4 to
 * per-package lists of VoiceSceneWhiteListBean, into the four maps of whiteListBean. updateData
 * compares a remote version with the one stored under preference key 259. When the remote one is
 * newer, it fetches the text, writes it to disk, saves the version and parses the file again. The
 * four Function fields build IValidator objects whose getResult unpacks the map built by
 * VoiceEntryWLManager.checkEditor and runs one scene matcher. Their validate always returns false.
 * ImePref.voiceEntryFlagA and voiceEntryFlagB, read from preferences on first load, decide whether
 * scenes 1 and 2 are loaded and whether scenes 1, 2 and 4 can match.
 */
package com.baidu.input.ime.searchservice.utils;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.whitelist.update.IDataUpdater;
import com.baidu.input.common.whitelist.validator.IValidator;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cloudinput.whitelist.AbsWhiteList;
import com.baidu.input.ime.voicerecognize.VoiceAddressWLManager;
import com.baidu.input.ime.voicerecognize.voicecand.VoiceSceneWhiteListBean;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.ContactHelper;
import com.baidu.input.pub.Global;
import com.baidu.input.whitelist.bean.WLVoiceEntryBean;
import com.baidu.util.Base64Encoder;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VoiceEntryWhiteList extends AbsWhiteList implements IDataUpdater {
    /**
     * Stored under preference key 259. A value of 0 means nothing has been downloaded.
     */
    private volatile long localVersion;
    /**
     * The remote version last passed to fetchIfNewer. The download callback reads it when it
     * finishes.
     */
    private volatile long latestVersion;
    /**
     * Set to true only after init has finished, on whichever thread ran it. After that, load does
     * nothing.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    private final String voiceEntryFilePath;
    /**
     * The same object for the whole lifetime and the one getData returns. Its four maps are
     * replaced in place and may be null.
     */
    private final WLVoiceEntryBean whiteListBean;

    @Override
    public Object getData() {
        return getEntryBean();
    }

    /**
     * 构造函数
     */
    public VoiceEntryWhiteList() {
        whiteListBean = new WLVoiceEntryBean();
        voiceEntryFilePath = FilesManager.getInstance().getFilePath("voice_entry_new_whitelist");
        // Read before load so the first updateData compares against the stored version.
        localVersion = PreferenceManager.defaultPreference
                .getLong(259, 0L);

        // Loads asynchronously, so the maps stay empty until the background parse finishes.
        load(true);
    }

    @Override
    public void load(boolean async) {
        if (!initialized.get()) {
            // Both flags default to true and are read from keys 264 and 267 each time load runs
            // before initialization. The values in ImePref are overwritten.
            ImePref.voiceEntryFlagA = PreferenceManager.defaultPreference
                    .getBoolean(264,
                            true);
            ImePref.voiceEntryFlagB = PreferenceManager.defaultPreference
                    .getBoolean(267,
                            true);
            if (async) {
                RxUtils.backgroundScheduler().execute(() -> {
                    init();
                    initialized.set(true);
                });
            } else {
                init();
                initialized.set(true);
            }
        }
    }

    private void init() {
        // When both flags are off, the file is not parsed and the maps stay null.
        if (ImePref.voiceEntryFlagA || ImePref.voiceEntryFlagB) {
            reloadWhiteList();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateData(Map map) {
        // A synchronous load makes sure the maps are ready before the version check. The
        // "wl_param_version" value is cast to Long and unboxed, so a missing key throws.
        if (!initialized.get()) {
            this.load(false);
        }
        // 检查版本号，有新版本时拉取
        fetchIfNewer((Long) map.get("wl_param_version"));
    }

    public WLVoiceEntryBean getEntryBean() {
        return whiteListBean;
    }

    private synchronized void reloadWhiteList() {
        // All four maps are cleared first. A missing file, a failed decode or a parse error
        // therefore leaves them null rather than stale.
        setBarMap(null);
        setTinyMap(null);
        setSpaceMap(null);
        setMeetingMap(null);
        parseWhiteListBytes(FileUtils.readFileToBytes(voiceEntryFilePath));
    }

    private void parseWhiteListBytes(byte[] byteArray) {
        try {
            if (byteArray == null) {
                return;
            }
            // The whole file text is decoded; a null result stops parsing.
            String jsonString = Base64Encoder.B64Decode(new String(byteArray), "UTF-8");
            if (jsonString == null) {
                return;
            }
            // Gson turns the JSON object's string keys into Integer keys; for example {"2":
            // {"pkg": [ ... ]}} is stored under key 2.
            Map<Integer, Map<String, List<VoiceSceneWhiteListBean>>> sceneWhiteListMap = new Gson().fromJson(jsonString, new TypeToken<Map<Integer, Map<String, List<VoiceSceneWhiteListBean>>>>() {
            }.getType());
            if (!CollectionUtil.isMapEmpty(sceneWhiteListMap)) {
                // Scenes 1 and 2 are kept only when flag A or flag B is on. Scenes 3 and 4 are
                // always kept, although scene 4 matching still needs flag A.
                if (sceneWhiteListMap.containsKey(1) && ImePref.voiceEntryFlagA) {
                    setBarMap(sceneWhiteListMap.get(1));
                }
                if (sceneWhiteListMap.containsKey(2) && ImePref.voiceEntryFlagB) {
                    setTinyMap(sceneWhiteListMap.get(2));
                }
                if (sceneWhiteListMap.containsKey(3)) {
                    setSpaceMap(sceneWhiteListMap.get(3));
                }
                if (sceneWhiteListMap.containsKey(4)) {
                    setMeetingMap(sceneWhiteListMap.get(4));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 匹配语音条场景白名单
     */
    private ResultParam matchBarScene(int editorInfoType, int inputType,
                                      CharSequence hintText, String currentPkgName) {
        // && binds tighter than ||, so the middle clause reads (loaded && inWhiteList) ||
        // !inWhiteList: loaded matters only when VoiceAddressWLManager reports the app as
        // whitelisted.
        Map<String, List<VoiceSceneWhiteListBean>> barMap = getBarMap();
        if (ImePref.voiceEntryFlagA && barMap != null
                && (ContactHelper.loaded && VoiceAddressWLManager.getInstance()
                .isInWhiteList() || !VoiceAddressWLManager.getInstance()
                .isInWhiteList())
                && barMap.containsKey(currentPkgName)) {
            // A null or empty bean list drops through to the no-match result.
            List<VoiceSceneWhiteListBean> voiceSceneWhiteListBeanList = barMap.get(currentPkgName);
            if (!CollectionUtil.isEmpty(voiceSceneWhiteListBeanList)) {
                return matchScene(1, voiceSceneWhiteListBeanList, inputType, editorInfoType, hintText);
            }
        }

        // The no-match result still has sceneType 1, so the manager clears slot 0.
        return new ResultParam(1, null, 0);
    }

    /**
     * 匹配tiny语音场景白名单
     */
    private ResultParam matchTinyScene(CharSequence hintText, String currentPkgName) {
        Map<String, List<VoiceSceneWhiteListBean>> tinyMap = getTinyMap();
        // Unlike the other scenes, input type and editor action are not checked. The first bean
        // that passes isBeanMatched is returned, with editorId 0.
        if (ImePref.voiceEntryFlagB && tinyMap != null
                && tinyMap.containsKey(currentPkgName)) {
            List<VoiceSceneWhiteListBean> voiceSceneWhiteListBeanList = tinyMap.get(currentPkgName);
            if (!CollectionUtil.isEmpty(voiceSceneWhiteListBeanList)) {
                for (VoiceSceneWhiteListBean whiteListBean : voiceSceneWhiteListBeanList) {
                    if (isBeanMatched(whiteListBean, hintText)) {
                        return new ResultParam(2, whiteListBean, 0);
                    }
                }
            }
        }

        return new ResultParam(2, null, 0);
    }


    /**
     * 匹配空格语音场景白名单
     */
    private ResultParam matchSpaceScene(int editorInfoType, int inputType,
                                        CharSequence hintText, String currentPkgName) {
        // The only scene matcher that no flag gates.
        Map<String, List<VoiceSceneWhiteListBean>> spaceMap = getSpaceMap();
        if (spaceMap != null
                && spaceMap.containsKey(currentPkgName)) {
            List<VoiceSceneWhiteListBean> voiceSceneWhiteListBeanList = spaceMap.get(
                    currentPkgName);
            if (!CollectionUtil.isEmpty(voiceSceneWhiteListBeanList)) {
                return matchScene(3, voiceSceneWhiteListBeanList, inputType, editorInfoType, hintText);
            }
        }

        return new ResultParam(3, null, 0);
    }

    /**
     * 匹配会议入口场景白名单
     */
    private ResultParam matchMeetingScene(int editorInfoType, int inputType,
                                          CharSequence hintText, String currentPackageName) {
        Map<String, List<VoiceSceneWhiteListBean>> meetingMap = getMeetingMap();
        // Same grouping as in matchBarScene: ContactHelper.loaded counts only when
        // VoiceAddressWLManager reports the app as in its whitelist.
        if (ImePref.voiceEntryFlagA && meetingMap != null
                && (ContactHelper.loaded && VoiceAddressWLManager
                .getInstance().isInWhiteList() || !VoiceAddressWLManager.getInstance()
                .isInWhiteList()) && meetingMap.containsKey(currentPackageName)) {
            List<VoiceSceneWhiteListBean> voiceSceneWhiteListBeanList = meetingMap.get(currentPackageName);
            if (!CollectionUtil.isEmpty(voiceSceneWhiteListBeanList)) {
                return matchScene(4, voiceSceneWhiteListBeanList, inputType, editorInfoType,
                        hintText);
            }
        }
        return new ResultParam(4, null, 0);
    }

    private boolean isBeanMatched(VoiceSceneWhiteListBean voiceSceneWhiteListBean,
                                  CharSequence hintText) {
        if (voiceSceneWhiteListBean == null) {
            return false;
        }

        // Screen 3 matches both orientations, 2 matches only landscape, and 1 matches only
        // portrait. Any other value never matches.
        int screenType = voiceSceneWhiteListBean.getScreen();
        boolean screenMatch = (screenType == 3)
                || (Global.isLandscape && screenType == 2)
                || (!Global.isLandscape && screenType == 1);
        // checkHintText being true means rejection. For example, with RText "Search", the hint
        // "Search music" passes while an empty hint or "Type here" fails. An empty RText puts no
        // limit on the hint.
        boolean checkHintText = !TextUtils.isEmpty(voiceSceneWhiteListBean.getRText())
                && (TextUtils.isEmpty(hintText) || !hintText.toString().startsWith(voiceSceneWhiteListBean
                .getRText()));
        return screenMatch && !checkHintText;
    }

    private ResultParam matchScene(int sceneType, List<VoiceSceneWhiteListBean> voiceSceneWhiteListBeanList,
                             int inputType, int editorInfoType, CharSequence hintText) {
        // inputState holds the variation bits of inputType, and inputClass holds the IME action
        // bits of editorInfoType. For example, a text password field's inputType 0x81 gives
        // variation 0x80 and class 1.
        int inputState = inputType & EditorInfo.TYPE_MASK_VARIATION;
        int inputClass = editorInfoType & EditorInfo.IME_MASK_ACTION;
        // When isExcludedType rejects the pair of variation and class, no bean is tried.
        if (isExcludedType(inputState, inputType & EditorInfo.TYPE_MASK_CLASS)) {
            return new ResultParam(sceneType, null, 0);
        }
        for (VoiceSceneWhiteListBean voiceSceneWhiteListBean : voiceSceneWhiteListBeanList) {
            // Beans with no ctrids are skipped. The bean's RText, if set, is passed as a one-word
            // array.
            if (voiceSceneWhiteListBean.getCtrids() != null) {
                String[] words = TextUtils.isEmpty(voiceSceneWhiteListBean.getRText()) ?
                        null : new String[]{voiceSceneWhiteListBean.getRText()};
                int position = matchFirstCandidate(voiceSceneWhiteListBean.getCtrids(), inputClass, inputState,
                        hintText, words);
                // A position other than -1 ends the search, so the first matching bean in list
                // order wins and its position becomes the editorId.
                if (position != -1) {
                    return new ResultParam(sceneType, voiceSceneWhiteListBean, position);
                }
            }
        }
        return new ResultParam(sceneType, null, 0);
    }

    /**
     * tiny语音白名单是否包含该包名
     */
    public boolean containsPackage(String currentPkgName) {
        Map<String, List<VoiceSceneWhiteListBean>> tinyMap = getTinyMap();
        // True only with flag B on, a non-empty scene 2 map, and a non-empty package name that is
        // a key of that map.
        return ImePref.voiceEntryFlagB && !CollectionUtil.isMapEmpty(tinyMap)
                && !TextUtils.isEmpty(currentPkgName) && tinyMap.containsKey(currentPkgName);
    }

    /**
     * 清除白名单版本号、本地文件及内存中的白名单
     */
    public void clearCache() {
        // With the version at 0, the next updateData with any positive version starts a download.
        localVersion = 0;
        PreferenceManager.defaultPreference.putLong(259, 0L).apply();
        FileUtils.delete(new File(voiceEntryFilePath));

        setBarMap(null);
        setTinyMap(null);
        setSpaceMap(null);
        setMeetingMap(null);
    }

    private void fetchIfNewer(long latestVersion) {
        // Saved in the field rather than captured, so the callback saves the most recently seen
        // version when it runs.
        this.latestVersion = latestVersion;

        // For example, local 5 and latest 7 start a fetch, while latest 5 or lower does nothing.
        if (localVersion < this.latestVersion) {
            // Failures are ignored and the version stays as it was, so a later updateData with a
            // newer version tries again.
            APIWrapper.fetchStatusString()
                    .subscribeOn(RxUtils.backgroundScheduler())
                    .subscribe(new Callback<BaseBean<String>>() {
                        @Override
                        public void onSuc(final BaseBean<String> result) {
                            handleWhiteListResponse(result);
                        }

                        @Override
                        public void onFail(final int errCode, final String errMsg) {
                        }

                        private void handleWhiteListResponse(final BaseBean<String> result) {
                            // A null response or null data changes nothing.
                            if (result != null && result.data != null) {
                                if (!FileUtils.writeString(result.data + "\n", voiceEntryFilePath)) {
                                    /* 写入失败时不更新版本号 */
                                    return;
                                }

                                // The version is advanced only after the file has been written.
                                localVersion = VoiceEntryWhiteList.this.latestVersion;
                                PreferenceManager.defaultPreference
                                        .putLong(259, localVersion)
                                        .apply();

                                // With both flags off, the new file is saved but the maps are left
                                // as they are.
                                if (ImePref.voiceEntryFlagA || ImePref.voiceEntryFlagB) {
                                    reloadWhiteList();
                                }
                            }
                        }
                    });
        }
    }


    /**
     * The voiceEntryBean argument is not used for matching; the matcher reads the current maps
     * through getBarMap. Every validator built here returns false from validate and a ResultParam
     * from getResult.
     */
    public Function<WLVoiceEntryBean, IValidator> barValidator = new Function<WLVoiceEntryBean, IValidator>() {
        @Override
        public IValidator apply(WLVoiceEntryBean voiceEntryBean) throws Exception {
            return createBarValidator(voiceEntryBean);
        }


        public IValidator createBarValidator(WLVoiceEntryBean voiceEntryBean) {
            return new IValidator() {

                @SuppressWarnings("unchecked")
                @Override
                public boolean validate(Object params) {
                    return rejectAll((Map<String, Object>)params);
                }

                @SuppressWarnings("unchecked")
                @Override
                public Object getResult(Object params) {
                    return matchBarResult((Map<String, Object>) params);
                }

                public boolean rejectAll(Map<String, Object> params) {
                    return false;
                }

                public ResultParam matchBarResult(Map<String, Object> params) {
                    // Keys and boxed Integer values come from VoiceEntryWLManager.checkEditor; a
                    // missing int key throws on unboxing.
                    int editorInfoType = (int) params.get("editor_info_type");
                    int inputType = (int) params.get("input_type");
                    CharSequence hintText = (CharSequence) params.get("hint_text");
                    String pkgName = (String) params.get("package");
                    return matchBarScene(editorInfoType, inputType, hintText, pkgName);
                }
            };
        }
    };

    /**
     * Same structure as barValidator, but it runs matchMeetingScene, so results carry sceneType 4.
     */
    public Function<WLVoiceEntryBean, IValidator> meetingValidator = new Function<WLVoiceEntryBean, IValidator>() {
        @Override
        public IValidator apply(WLVoiceEntryBean voiceEntryBean) throws Exception {
            return createMeetingValidator(voiceEntryBean);
        }


        public IValidator createMeetingValidator(WLVoiceEntryBean voiceEntryBean) {
            return new IValidator() {

                @SuppressWarnings("unchecked")
                @Override
                public boolean validate(Object params) {
                    return rejectAll((Map<String, Object>)params);
                }

                @SuppressWarnings("unchecked")
                @Override
                public Object getResult(Object params) {
                    return matchMeetingResult((Map<String, Object>) params);
                }

                public boolean rejectAll(Map<String, Object> params) {
                    return false;
                }

                public ResultParam matchMeetingResult(Map<String, Object> params) {
                    // Uses the same keys as matchBarResult; a missing int key throws when it is
                    // unboxed.
                    int editorInfoType = (int) params.get("editor_info_type");
                    int inputType = (int) params.get("input_type");
                    CharSequence hintText = (CharSequence) params.get("hint_text");
                    String pkgName = (String) params.get("package");
                    return matchMeetingScene(editorInfoType, inputType, hintText, pkgName);
                }
            };
        }
    };

    /**
     * Builds a validator that reads only "hint_text" and "package" and runs matchTinyScene, so
     * results carry sceneType 2.
     */
    public Function<WLVoiceEntryBean, IValidator> tinyValidator = new Function<WLVoiceEntryBean, IValidator>() {
        @Override
        public IValidator apply(WLVoiceEntryBean voiceEntryBean) throws Exception {
            return createTinyValidator(voiceEntryBean);
        }


        public IValidator createTinyValidator(WLVoiceEntryBean voiceEntryBean) {
            return new IValidator() {

                @SuppressWarnings("unchecked")
                @Override
                public boolean validate(Object params) {
                    return rejectAll((Map<String, Object>)params);
                }

                @SuppressWarnings("unchecked")
                @Override
                public Object getResult(Object params) {
                    return matchTinyResult((Map<String, Object>) params);
                }

                public boolean rejectAll(Map<String, Object> params) {
                    return false;
                }

                public ResultParam matchTinyResult(Map<String, Object> params) {
                    CharSequence hintText = (CharSequence) params.get("hint_text");
                    String pkgName = (String) params.get("package");
                    return matchTinyScene(hintText, pkgName);
                }
            };
        }
    };

    /**
     * Builds a validator that runs matchSpaceScene, so results carry sceneType 3.
     */
    public Function<WLVoiceEntryBean, IValidator> spaceValidator = new Function<WLVoiceEntryBean, IValidator>() {
        @Override
        public IValidator apply(WLVoiceEntryBean voiceEntryBean) throws Exception {
            return createSpaceValidator(voiceEntryBean);
        }


        public IValidator createSpaceValidator(WLVoiceEntryBean voiceEntryBean) {
            return new IValidator() {

                @SuppressWarnings("unchecked")
                @Override
                public boolean validate(Object params) {
                    return rejectAll((Map<String, Object>)params);
                }

                @SuppressWarnings("unchecked")
                @Override
                public Object getResult(Object params) {
                    return matchSpaceResult((Map<String, Object>) params);
                }

                public boolean rejectAll(Map<String, Object> params) {
                    return false;
                }

                public ResultParam matchSpaceResult(Map<String, Object> params) {
                    int editorInfoType = (int) params.get("editor_info_type");
                    int inputType = (int) params.get("input_type");
                    CharSequence hintText = (CharSequence) params.get("hint_text");
                    String pkgName = (String) params.get("package");
                    return matchSpaceScene(editorInfoType, inputType, hintText, pkgName);
                }
            };
        }
    };

    /**
     * sceneType (1 to 4) picks the manager's slot. sceneBean is null when nothing matched.
     * editorId is the position from matchFirstCandidate, or 0.
     */
    static class ResultParam {
        final int sceneType;
        final VoiceSceneWhiteListBean sceneBean;
        final int editorId;

        public ResultParam(int sceneType, VoiceSceneWhiteListBean sceneBean, int editorId) {
            this.sceneType = sceneType;
            this.sceneBean = sceneBean;
            this.editorId = editorId;
        }
    }

    /**
     * The getters and setters below read and replace the maps held in whiteListBean; each map may
     * be null.
     */
    private Map<String, List<VoiceSceneWhiteListBean>> getBarMap() {
        return whiteListBean.getSceneWhiteListMap1();
    }

    public Map<String, List<VoiceSceneWhiteListBean>> getTinyMap() {
        return whiteListBean.getSceneWhiteListMap2();
    }

    private Map<String, List<VoiceSceneWhiteListBean>> getSpaceMap() {
        return whiteListBean.getSceneWhiteListMap3();
    }

    private Map<String, List<VoiceSceneWhiteListBean>> getMeetingMap() {
        return whiteListBean.getSceneWhiteListMap4();
    }

    private void setBarMap(Map<String, List<VoiceSceneWhiteListBean>> value) {
        whiteListBean.setSceneWhiteListMap1(value);
    }

    private void setTinyMap(Map<String, List<VoiceSceneWhiteListBean>> value) {
        whiteListBean.setSceneWhiteListMap2(value);
    }

    private void setSpaceMap(Map<String, List<VoiceSceneWhiteListBean>> value) {
        whiteListBean.setSceneWhiteListMap3(value);
    }

    private void setMeetingMap(Map<String, List<VoiceSceneWhiteListBean>> sceneWhiteListMap) {
        whiteListBean.setSceneWhiteListMap4(sceneWhiteListMap);
    }

    /**
     * Enabling parses the whole file again, which resets all four maps; disabling drops only the
     * scene 1 map.
     */
    public void setBarEnabled(boolean enabled) {
        if (enabled) {
            reloadWhiteList();
        } else {
            setBarMap(null);
        }
    }

    /**
     * Enabling reparses all four maps, and flag B must already be set for scene 2 to be kept.
     * Disabling drops only the scene 2 map.
     */
    public void setTinyEnabled(boolean enabled) {
        if (enabled) {
            reloadWhiteList();
        } else {
            setTinyMap(null);
        }
    }
}
