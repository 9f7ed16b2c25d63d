package com.baidu.input.common.whitelist;

import com.baidu.input.common.whitelist.update.IDataUpdater;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registered whitelist updaters by key, and the whitelists by name.
 */
public final class WLStore {
    private static final Map<String, IDataUpdater> UPDATERS = new ConcurrentHashMap<>();
    private static final Map<String, WhiteList> WHITE_LISTS = new ConcurrentHashMap<>();

    private WLStore() {
    }

    public static void putUpdater(String key, IDataUpdater updater) {
        UPDATERS.put(key, updater);
    }

    public static IDataUpdater getUpdater(String key) {
        return key == null ? null : UPDATERS.get(key);
    }

    public static void putWhiteList(String name, WhiteList whiteList) {
        WHITE_LISTS.put(name, whiteList);
    }

    public static WhiteList getWhiteList(String name) {
        return name == null ? null : WHITE_LISTS.get(name);
    }
}
