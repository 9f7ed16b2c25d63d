package com.baidu.input.common.storage.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * IPreference on a SharedPreferences file. Index calls use the key that the key adapter gives
 * for the index; without an adapter the key is the index's decimal text. Writes collect in one
 * editor until apply or commit.
 */
public final class SpPreferences implements IPreference {
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private KeyAdapter keyAdapter;

    public SpPreferences(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private String key(int index) {
        String key = keyAdapter == null ? null : keyAdapter.getKey(index);
        return key == null ? String.valueOf(index) : key;
    }

    private synchronized SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    @Override
    public void setKeyAdapter(KeyAdapter keyAdapter) {
        this.keyAdapter = keyAdapter;
    }

    @Override
    public synchronized void apply() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    @Override
    public synchronized boolean commit() {
        if (editor == null) {
            return true;
        }
        boolean ok = editor.commit();
        editor = null;
        return ok;
    }

    @Override
    public synchronized IPreference clear() {
        edit().clear();
        return this;
    }

    @Override
    public boolean isEmpty() {
        return prefs.getAll().isEmpty();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    public synchronized IPreference putBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
        return this;
    }

    @Override
    public synchronized IPreference putFloat(String key, float value) {
        edit().putFloat(key, value);
        return this;
    }

    @Override
    public synchronized IPreference putInt(String key, int value) {
        edit().putInt(key, value);
        return this;
    }

    @Override
    public synchronized IPreference putLong(String key, long value) {
        edit().putLong(key, value);
        return this;
    }

    @Override
    public synchronized IPreference putString(String key, String value) {
        edit().putString(key, value);
        return this;
    }

    @Override
    public synchronized IPreference remove(String key) {
        edit().remove(key);
        return this;
    }

    @Override
    public IPreference setByte(int index, byte value) {
        return putInt(key(index), value);
    }

    @Override
    public byte getByte(int index, byte defaultValue) {
        return (byte) getInt(key(index), defaultValue);
    }

    @Override
    public IPreference incrementByte(int index) {
        return setByte(index, (byte) (getByte(index, (byte) 0) + 1));
    }

    @Override
    public IPreference setShort(int index, short value) {
        return putInt(key(index), value);
    }

    @Override
    public short getShort(int index, short defaultValue) {
        return (short) getInt(key(index), defaultValue);
    }

    @Override
    public IPreference incrementShort(int index) {
        return setShort(index, (short) (getShort(index, (short) 0) + 1));
    }

    @Override
    public IPreference setBoolean(int index, boolean value) {
        return putBoolean(key(index), value);
    }

    @Override
    public boolean getBoolean(int index, boolean defaultValue) {
        return getBoolean(key(index), defaultValue);
    }

    @Override
    public IPreference setInt(int index, int value) {
        return putInt(key(index), value);
    }

    @Override
    public int getInt(int index, int defaultValue) {
        return getInt(key(index), defaultValue);
    }

    @Override
    public IPreference setLong(int index, long value) {
        return putLong(key(index), value);
    }

    @Override
    public long getLong(int index, long defaultValue) {
        return getLong(key(index), defaultValue);
    }

    @Override
    public IPreference setString(int index, String value) {
        return putString(key(index), value);
    }

    @Override
    public String getString(int index, String defaultValue) {
        return getString(key(index), defaultValue);
    }

    @Override
    public IPreference removeAt(int index) {
        return remove(key(index));
    }
}
