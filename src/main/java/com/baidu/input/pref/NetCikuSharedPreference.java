package com.baidu.input.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.input.pub.Global;

/**
 * What the cloud dictionary sync keeps between runs: the version time of the last synced words,
 * sent back as "pcver", and the date the sync service expires.
 */
public final class NetCikuSharedPreference {

    private static final String NAME = "net_ciku";
    private static final String KEY_TIME = "time";
    private static final String KEY_EXPIRE_DATE = "expire_date";

    private NetCikuSharedPreference() {
    }

    private static SharedPreferences prefs() {
        return Global.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int get() {
        return prefs().getInt(KEY_TIME, 0);
    }

    public static void setTime(int time) {
        prefs().edit().putInt(KEY_TIME, time).apply();
    }

    public static void setExpireDate(int date) {
        prefs().edit().putInt(KEY_EXPIRE_DATE, date).apply();
    }

    public static void reset() {
        prefs().edit().clear().apply();
    }
}
