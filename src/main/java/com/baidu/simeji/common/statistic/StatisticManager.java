/*
 * Keeps the statistics setup and a few persisted values that the upload code reads. init stores
 * one StatisticConfig in the shared static CONFIG, and checkConfig guards code that needs it. Each
 * getter and saver pair reads or writes one key of the same private SharedPreferences file, and
 * each getter returns a fixed default when its key was never written.
 */
package com.baidu.simeji.common.statistic;

import android.content.Context;
import android.content.SharedPreferences;

public class StatisticManager {
    private static final String SP_NAME = "DasPreferences";
    private static final String KEY_LAST_UPLOAD_TIME = "last_upload_time";
    private static final String KEY_UU_EXTRA = "uu_extra";
    private static final String KEY_REFERRER = "Referrer";
    private static final String KEY_APPSFLYER_REFERRER = "Appsflyer_Referrer";
    private static final String KEY_APPSFLYER_CAMPAIGN = "Appsflyer_Campaign";

    private static final String DEFAULT_REFERRER = "unknown";
    private static final String DEFAULT_CAMPAIGN = "";

    /**
     * Set by the first init call; every later init is ignored after that, so a second config never
     * replaces the first.
     */
    private static boolean INITIALIZED = false;

    /**
     * Read directly by the upload code; it stays null until init runs, which is what checkConfig
     * tests.
     */
    public static StatisticConfig CONFIG;

    public static void init(StatisticConfig config) {
        if (!INITIALIZED) {
            synchronized (StatisticManager.class) {
                if (!INITIALIZED) {
                    INITIALIZED = true;
                    CONFIG = config;
                }
            }
        }
    }

    /**
     * Throws a RuntimeException with no message when init was never called or was called with
     * null; callers run it before dereferencing CONFIG.
     */
    public static void checkConfig() {
        if (CONFIG == null) {
            throw new RuntimeException();
        }
    }

    public static long getLastUploadTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no upload time has been saved yet.
        return preferences.getLong(KEY_LAST_UPLOAD_TIME, 0L);
    }

    public static void saveLastUploadTime(Context context, long time) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following get on the same key already sees the new value.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(KEY_LAST_UPLOAD_TIME, time)
                .apply();
    }

    public static String getReferrer(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Falls back to "unknown" until saveReferrer stores a value.
        return preferences.getString(KEY_REFERRER, DEFAULT_REFERRER);
    }

    public static void saveReferrer(Context context, String referrer) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_REFERRER, referrer)
                .apply();
    }

    public static String getLastUuExtra(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The empty-string default is what the no-argument send treats as nothing to upload.
        return preferences.getString(KEY_UU_EXTRA, "");
    }

    public static void saveLastUuExtra(Context context, String extra) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_UU_EXTRA, extra)
                .apply();
    }

    public static void saveAppsflyerReferrer(Context context, String referrer) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_APPSFLYER_REFERRER, referrer)
                .apply();
    }

    public static String getAppsflyerReferrer(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return preferences.getString(KEY_APPSFLYER_REFERRER, DEFAULT_REFERRER);
    }

    public static void saveAppsflyerCampaign(Context context, String campaign) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_APPSFLYER_CAMPAIGN, campaign)
                .apply();
    }

    public static String getAppsflyerCampaign(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return preferences.getString(KEY_APPSFLYER_CAMPAIGN, DEFAULT_CAMPAIGN);
    }
}
