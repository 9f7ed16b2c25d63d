package com.baidu.simeji.dpreference;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the preference files of the main process; once created it is reachable as instance.
 * It serves no table, so the content operations find nothing.
 */
public class PreferenceProvider extends ContentProvider {
    public static PreferenceProvider instance;

    private final Map<String, DPreference> preferences = new HashMap<>();

    @Override
    public boolean onCreate() {
        instance = this;
        return true;
    }

    public synchronized DPreference getDPreference(String name) {
        DPreference preference = preferences.get(name);
        if (preference == null) {
            preference = new DPreference(getContext(), name);
            preferences.put(name, preference);
        }
        return preference;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
