/*
 * Reads and writes typed values (string, int, boolean and long) in a store named
 * simeji_multi_preference, and creates or restores a persistent user id. Every accessor chooses
 * its route the same way. When sIsMain is true and PreferenceProvider.instance is set, it calls
 * that provider's DPreference directly; otherwise it goes through DPreference's static helpers
 * with the caller's Context. getUserId builds on the string accessors and caches its answer in
 * sUid for the life of the process.
 */
package com.baidu.simeji.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.simeji.CommomApplication;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.common.util.ProcessUtils;
import com.baidu.simeji.dpreference.DPreference;
import com.baidu.simeji.dpreference.PreferenceProvider;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Multi-process preference helper backed by DPreference.
 * Use the static methods of this class to get/save values from any process.
 */
public class SimejiMultiProcessPreference {
    public static String PREFERENCE_NAME = "MultiProcessPreference_new";
    /**
     * Computed once when the class loads, so later changes in process state are not reflected.
     * This flag decides which route every accessor below takes.
     */
    public static boolean sIsMain = ProcessUtils.isProcess(CommomApplication.instance, null);

    /**
     * According to Size: 共十六个字符 Content: 0-9A-F
     */
    private static final char[] DAT_ID = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Per-process cache filled by getUserId. Once it is non-empty, it is returned without touching
     * storage.
     */
    private static String sUid = null;

    /**
     * Tries sources in order: the cache, the stored preference, the external-storage copy, then a
     * freshly generated id. A value that is empty or fails checkUserId falls through to the next
     * source, and any replacement is written back to both the preference and external storage. The
     * method is synchronized so that concurrent first calls in one process do not each generate a
     * different id.
     */
    public static synchronized String getUserId(Context context) {
        if (!TextUtils.isEmpty(sUid)) {
            return sUid;
        }

        String userId = getStringPreference(context, PreferencesConstants.KEY_SIMEJI_USER_ID, null);
        // The second read passes the first result as its default, so a missing entry keeps the
        // value from the first read.
        userId = getStringPreference(context, PreferencesConstants.KEY_SIMEJI_USER_ID, userId);

        if (TextUtils.isEmpty(userId) || !checkUserId(userId)) {
            userId = ExternalStrageUtil.readUid(context);

            if (TextUtils.isEmpty(userId) || !checkUserId(userId)) {
                userId = generateUserId();
            }

            saveStringPreference(context, PreferencesConstants.KEY_SIMEJI_USER_ID, userId);
            ExternalStrageUtil.writeUid(context, userId);
        }

        sUid = userId;

        return sUid == null ? "" : sUid;
    }

    /**
     * Accepts uppercase hex only, grouped 8-4-4-4-12. For example,
     * 0A1B2C3D-0000-4F4F-ABCD-0123456789AB passes, while the same id in lowercase fails and is
     * replaced in getUserId.
     */
    private static final String REGEX_USER_ID = "^[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}$";

    private static boolean checkUserId(String userId) {
        Pattern pattern = Pattern.compile(REGEX_USER_ID);
        Matcher matcher = pattern.matcher(userId);

        return matcher.matches();
    }

    /**
     * Produces ids in exactly the form REGEX_USER_ID accepts: 32 hex digits in 8-4-4-4-12 groups
     * joined by four hyphens, 36 characters in all.
     */
    public static String generateUserId() {
        Random r = new Random();

        StringBuilder uid = new StringBuilder();

        // 前八位
        uid.append(rand(r, 8));
        uid.append('-');

        // 第 9-12 位
        uid.append(rand(r, 4));
        uid.append('-');

        // 第 13-16 位
        uid.append(rand(r, 4));
        uid.append('-');

        // 第 17-20 位
        uid.append(rand(r, 4));
        uid.append('-');

        // 第 21-32 位
        uid.append(rand(r, 12));

        return uid.toString();
    }

    private static String rand(Random r, int length) {
        StringBuilder s = new StringBuilder();

        for (int i = 0; i < length; i++) {
            // nextInt(16) returns 0 to 15, each a valid index into the 16-entry DAT_ID, so every
            // character is 0-9 or A-F.
            s.append(DAT_ID[r.nextInt(16)]);
        }

        return s.toString();
    }

    public static String getStringPreference(Context context, String key, String defaultString) {
        // An empty or null key skips storage and returns the default. The save methods below
        // perform no such check.
        if (!TextUtils.isEmpty(key)) {
            if (sIsMain && PreferenceProvider.instance != null) {
                return PreferenceProvider.instance.getDPreference("simeji_multi_preference").getPrefString(key, defaultString);
            }
            return DPreference.getPrefString(context, "simeji_multi_preference", key, defaultString);
        }
        return defaultString;
    }

    public static void saveStringPreference(Context context, String key, String value) {
        if (sIsMain && PreferenceProvider.instance != null) {
            PreferenceProvider.instance.getDPreference("simeji_multi_preference").setPrefString(key, value);
        } else {
            DPreference.setPrefString(context, "simeji_multi_preference", key, value);
        }
    }

    public static int getIntPreference(Context context, String key, int defaultInteger) {
        if (!TextUtils.isEmpty(key)) {
            if (sIsMain && PreferenceProvider.instance != null) {
                return PreferenceProvider.instance.getDPreference("simeji_multi_preference").getPrefInt(key, defaultInteger);
            }
            return DPreference.getPrefInt(context, "simeji_multi_preference", key, defaultInteger);
        }
        return defaultInteger;
    }

    public static void saveIntPreference(Context context, String key, int value) {
        if (sIsMain && PreferenceProvider.instance != null) {
            PreferenceProvider.instance.getDPreference("simeji_multi_preference").setPrefInt(key, value);
        } else {
            DPreference.setPrefInt(context, "simeji_multi_preference", key, value);
        }
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultBoolean) {
        if (!TextUtils.isEmpty(key)) {
            if (sIsMain && PreferenceProvider.instance != null) {
                return PreferenceProvider.instance.getDPreference("simeji_multi_preference").getPrefBoolean(key, defaultBoolean);
            }
            return DPreference.getPrefBoolean(context, "simeji_multi_preference", key, defaultBoolean);
        }
        return defaultBoolean;
    }

    public static void saveBooleanPreference(Context context, String key, boolean value) {
        if (sIsMain && PreferenceProvider.instance != null) {
            PreferenceProvider.instance.getDPreference("simeji_multi_preference").setPrefBoolean(key, value);
        } else {
            DPreference.setPrefBoolean(context, "simeji_multi_preference", key, value);
        }
    }

    public static long getLongPreference(Context context, String key, long defaultLong) {
        if (!TextUtils.isEmpty(key)) {
            if (sIsMain && PreferenceProvider.instance != null) {
                return PreferenceProvider.instance.getDPreference("simeji_multi_preference").getPrefLong(key, defaultLong);
            }
            return DPreference.getPrefLong(context, "simeji_multi_preference", key, defaultLong);
        }
        return defaultLong;
    }

    public static void saveLongPreference(Context context, String key, long value) {
        if (sIsMain && PreferenceProvider.instance != null) {
            PreferenceProvider.instance.getDPreference("simeji_multi_preference").setPrefLong(key, value);
        } else {
            DPreference.setPrefLong(context, "simeji_multi_preference", key, value);
        }

    }
}
