/*
 * Singleton front for the game-keyboard and harmony-corpus whitelists kept by WLManager. It
 * answers whether a package or name belongs to the game list, loads the bundled copies, and
 * accepts harmony updates only for newer timestamps. Both list updaters are fetched and cast once
 * in the constructor and reused afterwards. isGamePackage switches between a built-in default and
 * the downloaded list, depending on a preference flag.
 */
package com.baidu.input.gamekeyboard;

import android.text.TextUtils;

import com.baidu.input.common.whitelist.WLStore;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input.gamekeyboard.whitelist.GameCorpusList;
import com.baidu.input.gamekeyboard.whitelist.HarmonyCorpusList;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.whitelist.WLManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameCorpusManager {
    /**
     * Volatile for the double-checked locking in getInstance, so no thread sees a partly
     * constructed manager.
     */
    private static volatile GameCorpusManager instance = null;
    private GameCorpusList gameCorpusWl;
    private HarmonyCorpusList harmonyCorpusWl;

    private GameCorpusManager() {
        gameCorpusWl = (GameCorpusList) WLManager.getUpdater("wl_game_keyboard");
        harmonyCorpusWl = (HarmonyCorpusList) WLManager.getUpdater("wl_harmony_corpus");
    }


    public static GameCorpusManager getInstance() {
        if (instance == null) {
            synchronized (GameCorpusManager.class) {
                if (instance == null) {
                    instance = new GameCorpusManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the bundled copies only when both updaters exist; if either is missing, neither list
     * is loaded.
     */
    public void initData() {
        if (gameCorpusWl != null && harmonyCorpusWl != null) {
            gameCorpusWl.loadBundledList();
            harmonyCorpusWl.loadBundledList();
        }
    }

    /**
     * Empty names are rejected up front; otherwise name is passed as the wl_name attribute to the
     * game-keyboard whitelist's accepts check.
     */
    public boolean isWhitelistedName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        Map<String, String> map = new HashMap<>();
        map.put("wl_name", name);
        return WLManager.accepts("wl_game_keyboard", map);
    }

    /**
     * Case-insensitive prefix test: true when name starts with any listed bean's package name, so
     * abc.game2 matches abc.game. The list is used only when its first element is a
     * GameCorpusBean.
     */
    public boolean startsWithCorpusWord(String name) {
        List list = null;
        if (WLStore.getUpdater("wl_game_keyboard") != null) {
            list = (List) WLStore.getUpdater("wl_game_keyboard").getData();
        }
        if (list != null && list.size() > 0
                && list.get(0) instanceof GameCorpusBean) {
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (!TextUtils.isEmpty(((GameCorpusBean) list.get(i)).getPkgName()) &&
                            name.toLowerCase().startsWith(((GameCorpusBean) list.get(i)).getPkgName().toLowerCase())) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Until a whitelist request has succeeded, only the built-in default package counts.
     * Afterwards the first case-insensitive package match decides by returning its sizeSwitch, so
     * a listed package with the switch off is not treated as a game.
     */
    public boolean isGamePackage(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (!PreferenceManager.defaultPreference.getBoolean("game_corpuslist_has_request_success", false)) {
                String[] defaultGameCorpusList = "com.tencent.tmgp.sgame".split(",");
                if (defaultGameCorpusList.length != 0) {
                    for (String pkg : defaultGameCorpusList) {
                        if (name.equals(pkg)) {
                            return true;
                        }
                    }
                    return false;
                }
            } else if (gameCorpusWl != null) {
                List<GameCorpusBean> list = gameCorpusWl.getList();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (name.equalsIgnoreCase(list.get(i).getPkgName())) {
                            return list.get(i).isSizeSwitch();
                        }
                    }
                }
                return false;
            }
            return false;
        } else {
            return false;
        }

    }

    public void clearGameWhitelist() {
        WLManager.updateMap("wl_game_keyboard", null);
    }

    /**
     * Only a strictly newer timestamp is stored and followed by the map update; an equal or older
     * one changes nothing.
     */
    public void updateHarmonyTimestamp(long timestamp) {
        if (timestamp > getHarmonyTimestamp()) {
            harmonyCorpusWl.setTimeStamp(timestamp);
            WLManager.updateMap("wl_harmony_corpus", null);
        }
    }

    public long getHarmonyTimestamp() {
        return harmonyCorpusWl.getTimeStamp();
    }

}
