package com.baidu.input.emotion.common;

import com.baidu.input.ime.ImePref;

/**
 * Colors of the emotion panel's plain areas, darker in night mode.
 */
public final class EmotionColorPicker {

    private EmotionColorPicker() {
    }

    public static int getBackgroundColor() {
        return ImePref.nightMode ? 0xFF262626 : 0xFFF4F5F7;
    }

    public static int getTextColor() {
        return ImePref.nightMode ? 0xFF8C8C8C : 0xFF666666;
    }
}
