/*
 * Serves key-based preference reads and writes from the process-wide default MMKV store. The
 * constructor initializes MMKV with the given context and keeps the default instance; each get,
 * put, remove, clear and isEmpty call then goes straight to that one instance. MMKV stores each
 * encode at once, so apply does nothing and commit only reports true. Put, remove and clear return
 * this so calls can be chained, and every key is checked for null first.
 */
package com.baidu.input.common.storage.sp;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import com.tencent.mmkv.MMKV;

import kotlin.NotImplementedError;

public final class MMKVPreferences implements IPreference {
    /**
     * The store behind every key-based call, set once in the constructor and never replaced.
     */
    private MMKV mmkv;

    public MMKVPreferences(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // MMKV must be initialized with a context before defaultMMKV can be used, so this call has
        // to come first.
        MMKV.initialize(context);
        MMKV defaultMMKV = MMKV.defaultMMKV();
        // Throws if defaultMMKV returned null, so mmkv is non-null once the constructor finishes.
        Intrinsics.checkExpressionValueIsNotNull(defaultMMKV, "MMKV.defaultMMKV()");
        this.mmkv = defaultMMKV;
    }

    @Override
    public void setKeyAdapter(KeyAdapter keyAdapter) {
        Intrinsics.checkParameterIsNotNull(keyAdapter, "keyAdapter");
    }

    @Override
    public void apply() {

    }

    @Override
    public boolean commit() {
        return true;
    }

    @Override
    public IPreference clear() {
        mmkv.clearAll();
        return this;
    }

    @Override
    public boolean isEmpty() {
        return mmkv.count() == 0;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return mmkv.decodeBool(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return mmkv.decodeFloat(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return mmkv.decodeInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return mmkv.decodeLong(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        // Returns defaultValue when nothing is stored under key.
        return mmkv.decodeString(key, defaultValue);
    }

    @Override
    public IPreference putBoolean(String key, boolean value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        mmkv.encode(key, value);
        return this;
    }

    @Override
    public IPreference putFloat(String key, float value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        mmkv.encode(key, value);
        return this;
    }

    @Override
    public IPreference putInt(String key, int value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        mmkv.encode(key, value);
        return this;
    }

    @Override
    public IPreference putLong(String key, long value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        mmkv.encode(key, value);
        return this;
    }

    @Override
    public IPreference putString(String key, String value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        mmkv.encode(key, value);
        return this;
    }

    @Override
    public IPreference remove(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        mmkv.removeValueForKey(key);
        return this;
    }

    @Override
    public IPreference setByte(int index, byte value) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public byte getByte(int index, byte defaultValue) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public IPreference incrementByte(int index) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public IPreference setShort(int index, short value) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public short getShort(int index, short defaultValue) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public IPreference incrementShort(int index) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public IPreference setBoolean(int index, boolean value) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public boolean getBoolean(int index, boolean defaultValue) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public IPreference setInt(int index, int value) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public int getInt(int index, int defaultValue) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public IPreference setLong(int index, long value) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public long getLong(int index, long defaultValue) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public IPreference setString(int index, String value) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public String getString(int index, String defaultValue) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public IPreference removeAt(int index) {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }
}
