/*
 * Keeps a bounded map in access order and drops the least recently used entry once the size
 * exceeds the limit, telling an optional listener first.
 */
package com.baidu.input.emotion.type.ar.armake;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> extends LinkedHashMap<K, V> {
    private final int mMaxCacheSize;
    private OnLruCacheRemoveListener<K, V> mOnLruCacheRemoveListener;

    public LruCache(int maxCacheSize, OnLruCacheRemoveListener<K, V> listener) {
        // A capacity of ceil(max / 0.75) + 1 avoids a resize before the limit is reached; max 10
        // gives 14 + 1 = 15. The true argument orders entries by access rather than by insertion.
        super((int) Math.ceil(maxCacheSize / 0.75) + 1, 0.75F, true);
        mMaxCacheSize = maxCacheSize;
        mOnLruCacheRemoveListener = listener;
    }

    public interface OnLruCacheRemoveListener<K, V> {
        void onEntryRemoved(Map.Entry<K, V> eldest);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> entry) {
        // LinkedHashMap calls this after each insertion. With max 10, the 11th entry makes the
        // size 11, so the eldest entry is reported and removed.
        final boolean isOverSize = size() > mMaxCacheSize;
        if (isOverSize && mOnLruCacheRemoveListener != null) {
            mOnLruCacheRemoveListener.onEntryRemoved(entry);
        }
        return isOverSize;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        // Lists key:value pairs in access order, each followed by a space.
        for (Map.Entry<K, V> entry : this.entrySet()) {
            sb.append(String.format("%s:%s ", entry.getKey(), entry.getValue()));
        }
        return sb.toString();
    }
}
