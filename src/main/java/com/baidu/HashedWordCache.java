package com.baidu;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-app flags keyed by the hash of the package name: each bump sets the given flag bits for
 * that app, and classify answers the bits collected so far (0 for an app never seen). Bumps are
 * kept in memory until save writes them.
 */
public class HashedWordCache {

    private static final String PREF_NAME = "hashed_word_cache";

    private final SharedPreferences pref;
    private final Map<String, Integer> pending = new HashMap<>();

    public HashedWordCache(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String keyOf(String packageName) {
        return Integer.toHexString(packageName.hashCode());
    }

    public synchronized int classify(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }
        return valueOf(keyOf(packageName));
    }

    private int valueOf(String key) {
        Integer value = pending.get(key);
        return value != null ? value : pref.getInt(key, 0);
    }

    public synchronized void bumpWordCount(byte flag, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        String key = keyOf(packageName);
        pending.put(key, valueOf(key) | (flag & 0xff));
    }

    /**
     * Writes the pending bumps; a forced save writes them before returning.
     */
    public synchronized void save(boolean force) {
        if (pending.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        for (Map.Entry<String, Integer> entry : pending.entrySet()) {
            editor.putInt(entry.getKey(), entry.getValue());
        }
        pending.clear();
        if (force) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
