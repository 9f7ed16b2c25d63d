package com.baidu.input.ime.hotword;

import com.baidu.input.common.whitelist.update.IDataUpdater;
import com.baidu.input.whitelist.WLManager;

/**
 * Hands the hot word white list's notified version to the list registered under "wl_hot_word".
 */
public class HotWordHitDetectorManager {

    private static final HotWordHitDetectorManager INSTANCE = new HotWordHitDetectorManager();

    private HotWordHitDetectorManager() {
    }

    public static HotWordHitDetectorManager getInstance() {
        return INSTANCE;
    }

    public void checkForUpdate(long version) {
        IDataUpdater updater = WLManager.getUpdater("wl_hot_word");
        if (updater instanceof HotWordHitDetectorWhiteList) {
            ((HotWordHitDetectorWhiteList) updater).refreshData(version);
        }
    }
}
