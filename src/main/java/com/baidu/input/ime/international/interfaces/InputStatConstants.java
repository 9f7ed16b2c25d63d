package com.baidu.input.ime.international.interfaces;

import com.baidu.input.ime.international.util.LanguageCompat;

/**
 * The keys of the built-in input types. Their locales are not counted against the limit on
 * enabled international languages.
 */
public final class InputStatConstants {
    public static final String[] statIds = new String[8];

    static {
        for (int i = 0; i < statIds.length; i++) {
            statIds[i] = LanguageCompat.getInputTypeName(i);
        }
    }

    private InputStatConstants() {
    }
}
