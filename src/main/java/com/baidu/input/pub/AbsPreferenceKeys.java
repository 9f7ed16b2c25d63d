/*
 * Lazily builds a per-instance SparseArray that maps int indexes to preference key strings, which
 * the subclass fills once through fillValues, and serves them as keys through the KeyAdapter
 * getKey method. Reads go through getValues, which runs init first, so callers need no setup call.
 */
package com.baidu.input.pub;

import android.util.SparseArray;

import com.baidu.input.common.storage.sp.KeyAdapter;

public abstract class AbsPreferenceKeys implements KeyAdapter {
    private SparseArray<String> values;
    private volatile boolean initialized;
    protected final boolean flag;
    protected final String tag;
    protected final int length;

    protected AbsPreferenceKeys(boolean vFlag, String vTag, int size) {
        flag = vFlag;
        tag = vTag;
        length = size;
    }

    /**
     * 构建key的辅助函数
     */
    protected String buildKeyString() {
        // Emits one leading "|" and then "key-value|" for each entry in ascending key order, so
        // entries {3:"a", 7:"b"} give "|3-a|7-b|" and an empty map gives "". The field is read
        // directly, so init must have run first.
        final StringBuilder sb = new StringBuilder();
        final int N = values.size();
        boolean needDecoration = true;
        for (int i = 0; i < N; i++) {
            final int key = values.keyAt(i);
            final String value = values.get(key);
            if (needDecoration) {
                sb.append("|");
                needDecoration = false;
            }
            sb.append(key).append("-").append(value).append("|");
        }
        return sb.toString();
    }

    protected SparseArray<String> getValues() {
        init();
        return values;
    }

    /**
     * lazy init的方法
     */
    public final void init() {
        // Double-checked lock on the AbsPreferenceKeys class object, which all subclasses share;
        // the volatile flag makes fillValues run once per instance and lets other threads see the
        // filled map.
        if (!initialized) {
            synchronized (AbsPreferenceKeys.class) {
                if (!initialized) {
                    values = new SparseArray<String>();
                    fillValues(values);
                    initialized = true;
                }
            }
        }
    }

    protected abstract void fillValues(SparseArray<String> values);

    public int length() {
        return length;
    }

    public String getValue(int index) {
        // An index with no entry yields null from SparseArray, not the empty string.
        return (getValues() != null) ? getValues().get(index) : "";
    }

    @Override
    public String getKey(int index) {
        return getValue(index);
    }
}
