/*
 * Holds up to 99 bitmaps by key in a single shared least-recently-used cache. mList orders keys
 * from most to least recently used and bitmapMap holds the bitmaps. put and get both go through
 * promote, which moves the key to the front and evicts the last key when the cache is full.
 */
package com.baidu.input.emojis;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmojiBitmapCache {
    private static volatile EmojiBitmapCache instance = null;

    private final int maxSize;
    private HashMap<String, Bitmap> bitmapMap;
    private List<String> mList;

    /**
     * Creates the instance lazily with a double check; because the field is volatile, threads that
     * skip the lock still see the fully built instance.
     */
    public static final EmojiBitmapCache getInstance() {
        if (instance == null) {
            synchronized (EmojiBitmapCache.class) {
                if (instance == null) {
                    instance = new EmojiBitmapCache(99);
                }
            }
        }
        return instance;
    }

    public static final void clearCache() {
        synchronized (EmojiBitmapCache.class) {
            if (instance != null) {
                instance.clear();
            }
        }
    }

    private EmojiBitmapCache(int maxSize) {
        this.maxSize = maxSize;
        bitmapMap = new HashMap<>();
        mList = new ArrayList<>();
    }

    /**
     * For a key that is already cached, only its position moves to the front; the stored bitmap
     * stays and bm is not stored.
     */
    public synchronized void put(String key, Bitmap bm) {
        if (bitmapMap == null || mList == null) {
            return;
        }
        promote(key, bm);
    }

    public synchronized Bitmap get(String key) {
        Bitmap bm = null;
        if (bitmapMap == null || mList == null) {
            return bm;
        }
        if (bitmapMap.containsKey(key)) {
            bm = bitmapMap.get(key);
            promote(key, bm);
        }
        return bm;
    }

    public synchronized void clear() {
        if (bitmapMap != null) {
            bitmapMap.clear();
        }
        if (mList != null) {
            mList.clear();
        }
    }

    // 当缓存队列满时需要置换最后一个位置的缓存
    private void promote(String key, Bitmap bm) {
        if (bitmapMap == null || mList == null) {
            return;
        }
        if (mList.contains(key)) {
            mList.remove(key);
        } else {
            // Example: with 99 keys cached, a new key removes the last key in mList and recycles
            // its bitmap, so a bitmap must not be used once it may have been evicted.
            if (mList.size() >= maxSize) {
                String removeKey = mList.remove(mList.size() - 1);
                Bitmap bitmap = bitmapMap.remove(removeKey);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        mList.add(0, key);
        if (!bitmapMap.containsKey(key)) {
            bitmapMap.put(key, bm);
        }
    }
}
