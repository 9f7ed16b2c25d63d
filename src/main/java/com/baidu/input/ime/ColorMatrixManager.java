package com.baidu.input.ime;

import android.content.Context;
import android.graphics.Color;

/**
 * Picks colours that stay readable on a given colour. Each level offers one colour: 1 the light
 * text colour, 2 the warm highlight, 3 the cool highlight. A level's colour is used only when its
 * contrast with the given colour reaches MIN_CONTRAST; otherwise the dark default is returned.
 */
final class ColorMatrixManager {
    static final int DARK_DEFAULT = 0xff0f0f0f;

    private static final int[] LEVEL_COLORS = {DARK_DEFAULT, 0xffffffff, 0xffed7777, 0xff1cbe5d};

    private static final double MIN_CONTRAST = 3.0;

    private static ColorMatrixManager instance;

    private ColorMatrixManager() {
    }

    static synchronized ColorMatrixManager getInstance(Context context) {
        if (instance == null) {
            instance = new ColorMatrixManager();
        }
        return instance;
    }

    /**
     * Levels outside 1..3 give the dark default.
     */
    int mapColor(int color, int level) {
        if (level <= 0 || level >= LEVEL_COLORS.length) {
            return DARK_DEFAULT;
        }
        int candidate = LEVEL_COLORS[level];
        return contrast(color, candidate) >= MIN_CONTRAST ? candidate : DARK_DEFAULT;
    }

    int getTextColor(int backgroundColor, int level) {
        return mapColor(backgroundColor, level);
    }

    /**
     * The WCAG contrast ratio of two opaque colours, from 1 (equal) to 21 (black on white).
     */
    private static double contrast(int c1, int c2) {
        double l1 = luminance(c1);
        double l2 = luminance(c2);
        return (Math.max(l1, l2) + 0.05) / (Math.min(l1, l2) + 0.05);
    }

    private static double luminance(int color) {
        return 0.2126 * linear(Color.red(color)) + 0.7152 * linear(Color.green(color))
                + 0.0722 * linear(Color.blue(color));
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }
}
