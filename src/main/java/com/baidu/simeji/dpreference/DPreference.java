package com.baidu.simeji.dpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preference file shared by the app's processes. The main process reads and writes it
 * through the PreferenceProvider's instance; the static forms open the file by name.
 */
public class DPreference {
    private final SharedPreferences preferences;

    public DPreference(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public String getPrefString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setPrefString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getPrefInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setPrefInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getPrefBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setPrefBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getPrefLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void setPrefLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static String getPrefString(Context context, String name, String key, String defaultValue) {
        return new DPreference(context, name).getPrefString(key, defaultValue);
    }

    public static void setPrefString(Context context, String name, String key, String value) {
        new DPreference(context, name).setPrefString(key, value);
    }

    public static int getPrefInt(Context context, String name, String key, int defaultValue) {
        return new DPreference(context, name).getPrefInt(key, defaultValue);
    }

    public static void setPrefInt(Context context, String name, String key, int value) {
        new DPreference(context, name).setPrefInt(key, value);
    }

    public static boolean getPrefBoolean(Context context, String name, String key, boolean defaultValue) {
        return new DPreference(context, name).getPrefBoolean(key, defaultValue);
    }

    public static void setPrefBoolean(Context context, String name, String key, boolean value) {
        new DPreference(context, name).setPrefBoolean(key, value);
    }

    public static long getPrefLong(Context context, String name, String key, long defaultValue) {
        return new DPreference(context, name).getPrefLong(key, defaultValue);
    }

    public static void setPrefLong(Context context, String name, String key, long value) {
        new DPreference(context, name).setPrefLong(key, value);
    }
}
