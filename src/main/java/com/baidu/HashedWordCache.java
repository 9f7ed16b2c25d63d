package com.baidu;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Per-app flags keyed by the hash of the package name: each bump sets the given flag bits for
 * that app, and classify answers the bits collected so far (0 for an app never seen).
 */
public class HashedWordCache {

    private static final String PREF_NAME = "hashed_word_cache";

    private final SharedPreferences pref;

    public HashedWordCache(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String keyOf(String packageName) {
        return Integer.toHexString(packageName.hashCode());
    }

    public int classify(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }
        return pref.getInt(keyOf(packageName), 0);
    }

    public synchronized void bumpWordCount(byte flag, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        String key = keyOf(packageName);
        pref.edit().putInt(key, pref.getInt(key, 0) | (flag & 0xff)).apply();
    }
}
