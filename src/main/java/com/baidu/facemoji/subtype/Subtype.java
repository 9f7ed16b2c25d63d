/*
 * Describes one input language subtype: a locale string, a mode, flags, an id, and an extra-value
 * string of comma-separated entries written as key or key=value. Equality and the hash code use
 * only the locale string, so two subtypes with the same locale but different modes or ids compare
 * equal. The extra values are parsed into a map on the first lookup, and later lookups reuse that
 * map.
 */
package com.baidu.facemoji.subtype;

import com.baidu.facemoji.common.Logger;
import com.baidu.facemoji.input.common.LocaleUtils;

import java.util.HashMap;
import java.util.Locale;

public class Subtype {
    private static final String TAG = Subtype.class.getSimpleName();
    private static final String EXTRA_VALUE_KEY_VALUE_SEPARATOR = "=";
    private static final String EXTRA_VALUE_PAIR_SEPARATOR = ",";

    public int mId;
    public String mLocale;
    public String mMode;
    public String mSubtypeExtraValue;
    public boolean mIsAuxiliary;
    public boolean mOverridesImplicitlyEnabledSubtype;
    /**
     * Built once by getExtraValueHashMap under double-checked locking; volatile so another thread
     * sees the finished map as soon as the field is set.
     */
    private volatile HashMap<String, String> mExtraValueHashMapCache;

    protected Subtype(String locale, String mode, String extraValue,
                      boolean isAuxiliary, boolean overridesImplicitlyEnabledSubtype, int id) {
        mId = id;
        mLocale = locale;
        mSubtypeExtraValue = extraValue;
        mMode = mode;
        mIsAuxiliary = isAuxiliary;
        mOverridesImplicitlyEnabledSubtype = overridesImplicitlyEnabledSubtype;
    }

    public String getLocaleValue() {
        return mLocale;
    }

    public Locale getLocale() {
        return LocaleUtils.constructLocaleFromString(mLocale);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass instead of instanceof, so an instance of a subclass never equals a plain
        // Subtype.
        if (o == null || getClass() != o.getClass()) return false;

        Subtype subtype = (Subtype) o;
        if (mLocale != null) {
            return mLocale.equals(subtype.mLocale);
        } else {
            return subtype.mLocale == null;
        }
    }

    @Override
    public int hashCode() {
        return mLocale != null ? mLocale.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Multi-lingual subtype: " + mLocale;
    }

    public boolean isAsciiCapable() {
        return containsExtraValueKey("AsciiCapable");
    }

    public String getCombiningRulesExtraValue() {
        return getExtraValueOf("ComposingProcessor");
    }

    public boolean containsExtraValueKey(final String key) {
        return getExtraValueHashMap().containsKey(key);
    }

    public String getExtraValueOf(final String key) {
        return getExtraValueHashMap().get(key);
    }

    private HashMap<String, String> getExtraValueHashMap() {
        if (mExtraValueHashMapCache == null) {
            synchronized (this) {
                if (mExtraValueHashMapCache == null) {
                    final HashMap<String, String> extraValueHashMap = new HashMap<>();
                    // Requires mSubtypeExtraValue to be non-null. For example,
                    // "KeyboardLayoutSet=qwerty,AsciiCapable" gives KeyboardLayoutSet→qwerty and
                    // AsciiCapable→null.
                    for(String element : mSubtypeExtraValue.split(EXTRA_VALUE_PAIR_SEPARATOR)) {
                        final String[] keyValue =
                                element.split(EXTRA_VALUE_KEY_VALUE_SEPARATOR);
                        // A bare key maps to null, so containsExtraValueKey finds it while
                        // getExtraValueOf returns null; an element such as "=" splits to an empty
                        // array and is skipped.
                        if (keyValue.length == 1) {
                            extraValueHashMap.put(keyValue[0], null);
                        } else if (keyValue.length > 1) {
                            if (keyValue.length > 2) {
                                Logger.w(TAG, "ExtraValue has two or more '='s");
                            }
                            // With extra '='s only the text between the first and second one is
                            // kept: "a=b=c" stores a→b.
                            extraValueHashMap.put(keyValue[0], keyValue[1]);
                        }
                    }
                    // The map is assigned only after it is fully filled, so readers that skip the
                    // lock never see a half-built map.
                    mExtraValueHashMapCache = extraValueHashMap;
                }
            }
        }
        return mExtraValueHashMapCache;
    }
}
