package com.baidu.input.common.storage;

import android.content.Context;

import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.storage.sp.SpPreferences;
import com.baidu.input.pub.ImeBaseGlobal;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's named preference files, each opened once.
 */
public final class Storage {
    public static final Storage DEFAULT = new Storage();
    public static final Storage defaultStorage = DEFAULT;

    private final Map<String, IPreference> prefs = new HashMap<>();

    private Storage() {
    }

    public synchronized IPreference open(String name) {
        IPreference pref = prefs.get(name);
        if (pref == null) {
            Context context = ImeBaseGlobal.getAppContext();
            pref = new SpPreferences(context, name);
            prefs.put(name, pref);
        }
        return pref;
    }

    public IPreference getPrefs(String name) {
        return open(name);
    }
}
