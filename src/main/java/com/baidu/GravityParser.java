package com.baidu;

import android.view.Gravity;

/**
 * A text-align value as a gravity: left (the default), center and right, each centred
 * vertically.
 */
public final class GravityParser {
    private GravityParser() {
    }

    public static int parse(String value) {
        if ("center".equalsIgnoreCase(value)) {
            return Gravity.CENTER;
        } else if ("right".equalsIgnoreCase(value)) {
            return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        return Gravity.LEFT | Gravity.CENTER_VERTICAL;
    }
}
