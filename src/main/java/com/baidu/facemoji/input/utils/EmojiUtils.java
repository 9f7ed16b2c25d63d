package com.baidu.facemoji.input.utils;

/**
 * Tells emoji code points: the pictographs, emoticons, transport and symbol blocks, the
 * dingbats and miscellaneous symbols, and the regional indicators of flags.
 */
public final class EmojiUtils {
    private EmojiUtils() {
    }

    public static boolean isEmojiCharacter(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0x00A9 || codePoint == 0x00AE
                || (codePoint >= 0x2190 && codePoint <= 0x21FF)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF);
    }
}
