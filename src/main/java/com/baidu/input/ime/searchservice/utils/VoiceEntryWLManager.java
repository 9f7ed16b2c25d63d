/*
 * Tracks which voice-entry scene configuration, scenes 1 to 4, applies to the focused text field,
 * and keeps a stored list of package names to leave out of scene 2. checkEditor sends the current
 * package and editor details through four WLManager.process lookups and writes each ResultParam
 * into sceneBeans and sceneEditorIds through setScene. The getters and the is*Enabled checks then
 * read those slots. The package list is read from a JSON file on a background thread at
 * construction and again when scene 2 is turned back on. updateNotHitPackage edits it in memory
 * and save writes it back. When both ImePref flags are off, the cached scenes are cleared.
 */
package com.baidu.input.ime.searchservice.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.voicerecognize.voicecand.VoiceSceneWhiteListBean;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.whitelist.WLManager;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceEntryWLManager {
    /**
     * Returned by getSceneType and getFirstSceneFlag when a slot is empty; isSceneThreeEnabled
     * also compares a bean's action against it.
     */
    private static final int NONE_SCENE = -1;

    /**
     * Scenes are numbered 1 to 4 and stored at indices 0 to 3.
     */
    private static final int SCENE_MAX = 4;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile VoiceEntryWLManager instance;

    /**
     * Index i holds the bean matched for scene i + 1 by the last checkEditor, or null when nothing
     * matched.
     */
    private VoiceSceneWhiteListBean[] sceneBeans;

    /**
     * Index i holds the editor position that came with sceneBeans[i]; it is 0 when there is no
     * match.
     */
    private int[] sceneEditorIds;

    /**
     * Read and replaced under this object's monitor, both by the synchronized methods and by the
     * background load started in init.
     */
    private List<String> notHitPackages;

    private final VoiceEntryWhiteList voiceEntryWhiteList;

    private final String notHitFilePath;

    /**
     * 构造函数
     */
    private VoiceEntryWLManager() {
        sceneBeans = new VoiceSceneWhiteListBean[SCENE_MAX];
        sceneEditorIds = new int[SCENE_MAX];
        notHitPackages = new ArrayList<>();
        // The updater registered as "ds_voice_entry" must be a VoiceEntryWhiteList, or this cast
        // throws.
        voiceEntryWhiteList = (VoiceEntryWhiteList) WLManager.getUpdater("ds_voice_entry");
        notHitFilePath = FilesManager.getInstance().getFilePath("tiny_voice_not_hit");

        // Runs last because the background task it starts uses notHitFilePath and notHitPackages.
        init();
    }

    /**
     * @return 白名单管理类实例
     */
    public static VoiceEntryWLManager getInstance() {
        if (instance == null) {
            synchronized (VoiceEntryWLManager.class) {
                if (instance == null) {
                    instance = new VoiceEntryWLManager();
                }
            }
        }

        return instance;
    }


    private void init() {
        Arrays.fill(sceneEditorIds, 0);
        RxUtils.backgroundScheduler().execute(() -> {
            // Taking this lock makes synchronized callers such as isVoiceEntry wait until the file
            // has been read. The fresh empty list stays in place if the file is missing or empty.
            synchronized (this) {
                if (ImePref.voiceEntryFlagB) {
                    notHitPackages = new ArrayList<>();
                    loadNotHitPackages();
                }
            }
        });
    }

    private void setScene(int scene, VoiceSceneWhiteListBean bean, int editorId) {
        // Out-of-range scenes are ignored; for example scene 0 gives index -1 and scene 5 gives
        // index 4.
        if (scene - 1 < 0 || scene - 1 >= SCENE_MAX) {
            return;
        }
        sceneBeans[scene - 1] = bean;
        sceneEditorIds[scene - 1] = editorId;
    }

    private VoiceSceneWhiteListBean getSceneBean(int scene) {
        if (scene - 1 < 0 || scene - 1 >= SCENE_MAX) {
            return null;
        }
        return sceneBeans != null ? sceneBeans[scene - 1] : null;
    }

    public int getSceneEditorId(int scene) {
        if (scene - 1 < 0 || scene - 1 >= SCENE_MAX) {
            return 0;
        }
        // Returns 0 for a scene outside 1 to 4 and for an empty slot.
        return sceneBeans != null ? sceneEditorIds[scene - 1] : 0;
    }

    /**
     * @return 场景动作类型为3时的链接
     */
    public String getThirdSceneText(int scene) {
        VoiceSceneWhiteListBean whiteListBean = getSceneBean(scene);
        // A link is returned only for action 3; any other action gives null.
        if (whiteListBean != null && whiteListBean.getAction() == 3) {
            return whiteListBean.getLink();
        }

        return null;
    }

    /**
     * @return 场景的动作类型
     */
    public int getSceneType(int scene) {
        VoiceSceneWhiteListBean whiteListBean = getSceneBean(scene);
        return whiteListBean != null ? whiteListBean.getAction() : NONE_SCENE;
    }

    /**
     * @return 第1个场景的输入模式
     */
    public int getFirstSceneFlag() {
        VoiceSceneWhiteListBean whiteListBean = getSceneBean(1);
        return whiteListBean != null ? whiteListBean.getInteraction() : NONE_SCENE;
    }

    /**
     * @return 第二个场景的提示语
     */
    public String getSecondSceneText() {
        VoiceSceneWhiteListBean whiteListBean = getSceneBean(2);

        return whiteListBean != null ? whiteListBean.getSText() : null;
    }

    public List<VoiceSceneWhiteListBean> getFourthSceneList() {
        VoiceSceneWhiteListBean whiteListBean = getSceneBean(4);
        if (whiteListBean != null) {
            return whiteListBean.getBarArray();
        }
        return null;
    }

    /**
     * @return 第1个场景的提示语
     */
    public String getFirstSceneText() {
        VoiceSceneWhiteListBean whiteListBean = getSceneBean(1);
        // The prompt is returned only for style 2.
        if (whiteListBean != null && whiteListBean.getStyle() == 2) {
            return whiteListBean.getSText();
        }

        return null;
    }

    /**
     * @return 判断处理第三个场景的条件
     */
    public boolean isSceneThreeEnabled() {
        VoiceSceneWhiteListBean whiteListBean = getSceneBean(3);

        // Scene 3 needs accessibility off (or no manager), a bean whose action is not NONE_SCENE,
        // and a keymap that cannot be switched.
        return (Global.accessibilityManager == null || !Global.accessibilityManager.isEnabled())
                && whiteListBean != null && whiteListBean.getAction() != NONE_SCENE
                && !Global.isKeymapSwitchable();
    }

    /**
     * @return 判断处理第二个场景的条件
     */
    public boolean isSceneTwoAvailable() {
        // A scene 1 match blocks scene 2, so scene 1 wins when both match the same field.
        return (Global.accessibilityManager == null || !Global.accessibilityManager.isEnabled())
                && getSceneBean(1) == null
                && getSceneBean(2) != null && !Global.isKeymapSwitchable();
    }

    /**
     * @return 是否支持会议入口场景
     */
    public boolean isSceneFourEnabled() {
        return (Global.accessibilityManager == null || !Global.accessibilityManager.isEnabled())
                && ImePref.voiceEntryFlagA && getSceneBean(4) != null
                && !Global.isKeymapSwitchable();
    }

    /**
     * @return 判断处理第一个场景的条件
     */
    public boolean isSceneOneEnabled() {
        return (Global.accessibilityManager == null || !Global.accessibilityManager.isEnabled())
                && ImePref.voiceEntryFlagA && getSceneBean(1) != null
                && !Global.isKeymapSwitchable();
    }

    /**
     * A null list excludes nothing. A non-null list hides scene 2 for any package it contains.
     */
    public synchronized boolean isVoiceEntry() {
        return PermissionUtils.hasRecordAudioPermission() && isSceneTwoAvailable()
                && (notHitPackages == null
                || !notHitPackages.contains(Global.getCurrentPackageName()));
    }

    /**
     * 保存tiny不命中的包名
     */
    public synchronized void save() {
        // Nothing is written when the list is null; the file keeps its previous content. An empty
        // list is written as an empty array.
        if (notHitPackages != null) {
            PrintWriter pw = null;
            try {
                File file = new File(notHitFilePath);
                if (!file.exists()) {
                    FileUtils.forceCreateFile(file);
                }
                // PrintWriter truncates the file and replaces its content with the JSON array.
                // Exceptions are swallowed, so a failed write is not reported.
                pw = new PrintWriter(notHitFilePath);
                pw.print(new Gson().toJson(notHitPackages));
            } catch (Exception e) {
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }
        }
    }

    private synchronized void loadNotHitPackages() {
        File file = new File(notHitFilePath);
        // A missing, unreadable or zero-length file leaves the current list as it is.
        if (file.exists() && file.canRead() && file.length() > 0) {
            final Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {}.getType();
            try {
                // If parsing throws, this assignment does not happen and the old list stays. The
                // finally block replaces a null result with an empty list.
                notHitPackages = gson.fromJson(FileUtils.readFileToString(file), type);
            } catch (Exception e) {
                //异常什么都不处理
            } finally {
                if (notHitPackages == null) {
                    notHitPackages = new ArrayList<>();
                }
            }
        }
    }


    /**
     * tiny命中时，更新该包名是否在静默列表中
     */
    public synchronized void updateNotHitPackage(boolean isDelete, String pkgName) {
        Map<String, List<VoiceSceneWhiteListBean>> tinyMap = voiceEntryWhiteList.getTinyMap();
        // Only packages that are keys of the scene 2 map are tracked; other names are ignored. The
        // change stays in memory until save is called.
        if (!CollectionUtil.isMapEmpty(tinyMap) && tinyMap.containsKey(pkgName)) {
            if (notHitPackages == null) {
                notHitPackages = new ArrayList<>();
            }
            if (!isDelete) {
                // The contains check keeps each package in the list at most once.
                if (!notHitPackages.contains(pkgName)) {
                    notHitPackages.add(pkgName);
                }
            } else {
                if (notHitPackages.contains(pkgName)) {
                    notHitPackages.remove(pkgName);
                }
            }
        }
    }

    public synchronized void setTinyEnabled(boolean enabled) {
        // Calling with the current value does nothing.
        if (enabled != ImePref.voiceEntryFlagB) {
            ImePref.voiceEntryFlagB = enabled;

            if (enabled) {
                // Restores the stored list. If the file is missing or empty, the current list is
                // kept as it is.
                loadNotHitPackages();
            } else {
                if (notHitPackages != null) {
                    // Only the in-memory list is cleared. The file changes only if save is called
                    // later, which writes an empty array.
                    notHitPackages.clear();
                }
                if (!ImePref.voiceEntryFlagA) {
                    release();
                }
            }
            // Lets the whitelist reload its maps or drop the scene 2 map.
            voiceEntryWhiteList.setTinyEnabled(enabled);
        }
    }

    public void setBarEnabled(boolean enabled) {
        // Same pattern as setTinyEnabled, but without synchronization. The flag is set before the
        // whitelist call so that reloadWhiteList sees the new value.
        if (enabled != ImePref.voiceEntryFlagA) {
            ImePref.voiceEntryFlagA = enabled;
            if (!enabled && !ImePref.voiceEntryFlagB) {
                VoiceEntryWLManager.getInstance().release();
            }
            voiceEntryWhiteList.setBarEnabled(enabled);
        }
    }

    /**
     * 释放已匹配的场景缓存
     */
    public void release() {
        // Keeps both arrays allocated and resets every slot to "no match".
        Arrays.fill(sceneBeans, null);
        Arrays.fill(sceneEditorIds, 0);
    }

    public void clearAll() {
        // Clears the whitelist version, file and maps before clearing the cached scenes.
        voiceEntryWhiteList.clearCache();
        release();
    }

    /**
     * 匹配tiny语音输入框
     *
     * @param pkgName 包名
     * @return true 命中
     */
    public boolean containsPackage(String pkgName) {
        return voiceEntryWhiteList.containsPackage(pkgName);
    }

    /**
     * 输入框改变
     */
    public synchronized void checkEditor(int editorInfoType, int inputType, CharSequence hintText) {
        String pkgName = Global.getCurrentPackageName();
        // With no current package, every slot is reset, just as release does.
        if (pkgName == null) {
            Arrays.fill(sceneBeans, null);
            Arrays.fill(sceneEditorIds, 0);
            return;
        }

        // These keys and boxed int values are what the validators in VoiceEntryWhiteList unpack.
        final Map<String, Object> map = new HashMap<>();
        map.put("editor_info_type", editorInfoType);
        map.put("input_type", inputType);
        map.put("hint_text", hintText);
        map.put("package", pkgName);

        // Each matcher in VoiceEntryWhiteList returns its own fixed sceneType (bar 1, meeting 4,
        // tiny 2, space 3). So each setScene writes one slot, and a null bean there clears the
        // match left from the previous field.
        final VoiceEntryWhiteList.ResultParam bar = (VoiceEntryWhiteList.ResultParam) WLManager
                .process("WL_VOICE_ENTRY_BAR_SCENE", map);
        setScene(bar.sceneType, bar.sceneBean, bar.editorId);

        final VoiceEntryWhiteList.ResultParam meeting = (VoiceEntryWhiteList.ResultParam) WLManager.process("WL_VOICE_ENTRY_MEETING_ENTRY", map);
        setScene(meeting.sceneType, meeting.sceneBean, meeting.editorId);

        final VoiceEntryWhiteList.ResultParam tiny = (VoiceEntryWhiteList.ResultParam) WLManager
                .process("WL_VOICE_ENTRY_TINY_VOICE", map);
        setScene(tiny.sceneType, tiny.sceneBean, tiny.editorId);

        final VoiceEntryWhiteList.ResultParam space = (VoiceEntryWhiteList.ResultParam) WLManager.process("WL_VOICE_ENTRY_SPACE_VOICE", map);
        setScene(space.sceneType, space.sceneBean, space.editorId);
    }
}
