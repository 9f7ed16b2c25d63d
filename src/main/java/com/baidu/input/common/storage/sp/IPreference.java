package com.baidu.input.common.storage.sp;

/**
 * A store of options, addressed by key or by index. The put and set calls return the store, so
 * they chain; apply writes in the background and commit writes now.
 */
public interface IPreference {
    void setKeyAdapter(KeyAdapter keyAdapter);

    void apply();

    boolean commit();

    IPreference clear();

    boolean isEmpty();

    boolean getBoolean(String key, boolean defaultValue);

    float getFloat(String key, float defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    IPreference putBoolean(String key, boolean value);

    IPreference putFloat(String key, float value);

    IPreference putInt(String key, int value);

    IPreference putLong(String key, long value);

    IPreference putString(String key, String value);

    IPreference remove(String key);

    IPreference setByte(int index, byte value);

    byte getByte(int index, byte defaultValue);

    IPreference incrementByte(int index);

    IPreference setShort(int index, short value);

    short getShort(int index, short defaultValue);

    IPreference incrementShort(int index);

    IPreference setBoolean(int index, boolean value);

    boolean getBoolean(int index, boolean defaultValue);

    IPreference setInt(int index, int value);

    int getInt(int index, int defaultValue);

    IPreference setLong(int index, long value);

    long getLong(int index, long defaultValue);

    IPreference setString(int index, String value);

    String getString(int index, String defaultValue);

    IPreference removeAt(int index);

    default IPreference putBoolean(int index, boolean value) {
        return setBoolean(index, value);
    }

    default IPreference putInt(int index, int value) {
        return setInt(index, value);
    }

    default IPreference putLong(int index, long value) {
        return setLong(index, value);
    }

    default IPreference putString(int index, String value) {
        return setString(index, value);
    }

    default IPreference remove(int index) {
        return removeAt(index);
    }
}
