package com.baidu.facemoji.input.common;

/**
 * Key codes of the Latin keyboard: codes from the space up are characters, below it (negative)
 * are the function keys.
 */
public final class Constants {

    public static final int CODE_SPACE = ' ';

    private Constants() {
    }

    public static boolean isLetterCode(int code) {
        return code >= CODE_SPACE;
    }
}
