package com.baidu.input.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.storage.sp.KeyAdapter;

/**
 * IPreference over one SharedPreferences file. Numbered entries are stored under the key that
 * the key adapter gives for the number, or under the number itself when there is no adapter.
 * Writes collect in one editor until apply or commit.
 */
public final class SpPreference implements IPreference {

    private final SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private KeyAdapter keyAdapter;

    public SpPreference(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private String key(int index) {
        String key = keyAdapter != null ? keyAdapter.getKey(index) : null;
        return key != null ? key : String.valueOf(index);
    }

    private synchronized SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = sp.edit();
        }
        return editor;
    }

    private synchronized SharedPreferences.Editor takeEditor() {
        SharedPreferences.Editor e = editor;
        editor = null;
        return e;
    }

    @Override
    public void setKeyAdapter(KeyAdapter keyAdapter) {
        this.keyAdapter = keyAdapter;
    }

    @Override
    public void apply() {
        SharedPreferences.Editor e = takeEditor();
        if (e != null) {
            e.apply();
        }
    }

    @Override
    public boolean commit() {
        SharedPreferences.Editor e = takeEditor();
        return e == null || e.commit();
    }

    @Override
    public IPreference clear() {
        edit().clear();
        return this;
    }

    @Override
    public boolean isEmpty() {
        return sp.getAll().isEmpty();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    @Override
    public IPreference putBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
        return this;
    }

    @Override
    public IPreference putFloat(String key, float value) {
        edit().putFloat(key, value);
        return this;
    }

    @Override
    public IPreference putInt(String key, int value) {
        edit().putInt(key, value);
        return this;
    }

    @Override
    public IPreference putLong(String key, long value) {
        edit().putLong(key, value);
        return this;
    }

    @Override
    public IPreference putString(String key, String value) {
        edit().putString(key, value);
        return this;
    }

    @Override
    public IPreference remove(String key) {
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
