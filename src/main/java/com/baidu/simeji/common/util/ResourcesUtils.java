/*
 * Resolves resource ids either by reading a static field of an R-style class through reflection or
 * by looking a name up through Resources.getIdentifier. The two name-based overloads share one LRU
 * cache of up to 1500 entries, keyed by package prefix, type and name joined together, so repeated
 * lookups skip getIdentifier. resetCache empties that cache.
 */
package com.baidu.simeji.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import android.support.v4.util.LruCache;

import java.lang.reflect.Field;

/**
 * Access raw resource by resource name & default type
 *
 */
public class ResourcesUtils {
    private static final LruCache<String, Integer> mCache = new LruCache<>(1500);

    public static int getResourceId(Class<?> cls, String fieldName) {
        if (TextUtils.isEmpty(fieldName)) {
            return 0;
        }

        try {
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            // The static field is read with a null instance; any failure, including a missing
            // field or a non-Integer value, ends in the 0 returned below.
            return (Integer) field.get(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
		} catch (Exception e) {
            e.printStackTrace();
		}

        return 0;
	}

    public static int getResourceId(Context context, String type, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        final String perfix = context.getPackageName();
        final String kittyType = perfix + type + name;

        Integer resId = mCache.get(kittyType);
        if (resId != null) {
            return resId.intValue();
        }

        // getIdentifier returns 0 for an unknown name, and that 0 is cached as well, so a missing
        // resource is not looked up again until its entry is evicted or the cache is reset.
        resId = context.getResources().getIdentifier(name, type, perfix);

        mCache.put(kittyType, resId);
        return resId.intValue();
    }

    /**
     * 使用resources获取id
     *
     * @param resources
     * @param resourcesPrefix
     * @param type
     * @param name
     * @return
     */
    public static int getResourceId(Resources resources, String resourcesPrefix, String type, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        final String kittyType = resourcesPrefix + type + name;

        Integer resId = mCache.get(kittyType);
        if (resId != null) {
            return resId.intValue();
        }

        resId = resources.getIdentifier(name, type, resourcesPrefix);

        mCache.put(kittyType, resId);
        return resId.intValue();
    }

    public static void resetCache() {
        // Trimming to size 0 evicts every entry.
        mCache.trimToSize(0);
    }
}
