package com.baidu.facemoji.input.common;

import java.util.HashMap;
import java.util.Locale;

public final class LocaleUtils {

    private static final HashMap<String, Locale> LOCALE_CACHE = new HashMap<>();

    private LocaleUtils() {
    }

    /**
     * Builds a locale from a string such as "en", "en_US" or "de_DE_POSIX", sharing one Locale per
     * string.
     */
    public static Locale constructLocaleFromString(String localeString) {
        if (localeString == null) {
            return null;
        }
        synchronized (LOCALE_CACHE) {
            Locale locale = LOCALE_CACHE.get(localeString);
            if (locale == null) {
                String[] parts = localeString.split("_", 3);
                if (parts.length == 1) {
                    locale = new Locale(parts[0]);
                } else if (parts.length == 2) {
                    locale = new Locale(parts[0], parts[1]);
                } else {
                    locale = new Locale(parts[0], parts[1], parts[2]);
                }
                LOCALE_CACHE.put(localeString, locale);
            }
            return locale;
        }
    }
}
