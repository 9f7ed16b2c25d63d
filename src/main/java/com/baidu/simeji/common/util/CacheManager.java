/*
 * Keeps drawables in one process-wide LRU cache keyed by string: putDrawable ignores null
 * drawables and empty keys, and getDrawable returns null on a miss.
 */
package com.baidu.simeji.common.util;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

public class CacheManager {

	/**
	 * LruCache counts each entry as size 1 by default, so at most 1300 drawables stay cached
	 * before the least recently used is evicted.
	 */
	private static LruCache<String, Drawable> mDrawableCache = new LruCache<String, Drawable>(1300);
	
	public CacheManager() {
	}
	
	public static Drawable getDrawable(String key) {
		if (mDrawableCache != null) {
			return mDrawableCache.get(key);
		}
		return null;
	}
	
	public static void putDrawable(String key, Drawable drawable) {
		if (drawable != null && !TextUtils.isEmpty(key)) {
			if (mDrawableCache != null) {
				mDrawableCache.put(key, drawable);
			}
		}
	}

}
