package com.baidu.facemoji.keyboard;

import android.content.res.TypedArray;
import android.util.SparseArray;

/**
 * A named set of key attribute values that keys of a layout share; a key's own attribute wins
 * over its style's. Attributes are read at the indices below.
 */
public class KeyStyle {
    public static final int KEY_SPEC = 0;
    public static final int HINT_LABEL = 1;
    public static final int OUTPUT_TEXT = 2;
    public static final int ICON_NAME = 3;
    public static final int MORE_KEYS = 4;
    public static final int LABEL_FLAGS = 5;
    public static final int KEY_WIDTH = 6;
    public static final KeyStyle EMPTY = new KeyStyle();

    private final SparseArray<String> mValues = new SparseArray<>();

    public void setValue(int index, String value) {
        mValues.put(index, value);
    }

    public String getString(TypedArray a, int index) {
        return a != null && a.hasValue(index) ? a.getString(index) : mValues.get(index);
    }

    public int getFlags(TypedArray a, int index) {
        String styleFlags = mValues.get(index);
        int flags = styleFlags == null ? 0 : parseCode(styleFlags);
        return a != null && a.hasValue(index) ? flags | a.getInt(index, 0) : flags;
    }

    /**
     * A code written as "0x..." in hex, as a decimal number or as a single character.
     */
    public static int parseCode(String code) {
        if (code.startsWith("0x")) {
            return (int) Long.parseLong(code.substring(2), 16);
        }
        if (code.length() == 1 && !Character.isDigit(code.charAt(0))) {
            return code.charAt(0);
        }
        return Integer.parseInt(code);
    }
}
