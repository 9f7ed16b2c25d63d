package com.baidu.input.switchguide;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The switch guide's settings, kept in their own preferences file.
 */
public final class InfoCol {

    private static final String PREFS_NAME = "switchguide";

    private InfoCol() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Waits until the writes started with apply have reached the file.
     */
    public static void flush(Context context) {
        getPreferences(context).edit().commit();
    }
}
