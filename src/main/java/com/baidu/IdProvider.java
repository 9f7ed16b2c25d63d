package com.baidu;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id kept in the app's own preferences. It is empty until it is asked for with
 * create, which makes one only when none is stored.
 */
public final class IdProvider {

    private static final String PREF_NAME = "id_provider";
    private static final String KEY_ID = "device_id";

    private IdProvider() {
    }

    public static synchronized String getId(Context context, boolean create) {
        if (context == null) {
            return "";
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = pref.getString(KEY_ID, "");
        if (create && id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
