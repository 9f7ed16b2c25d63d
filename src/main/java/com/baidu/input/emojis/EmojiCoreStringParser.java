/*
 * Builds and rewrites CoreString entries for emojis that AbsEmojiPicsManager knows, giving each
 * the emoji's index, its name and flag 4.
 */
package com.baidu.input.emojis;

import com.baidu.input.emotion.data.manager.emoji.AbsEmojiPicsManager;
import com.baidu.input.pub.CoreString;

public class EmojiCoreStringParser {

    /**
     * Fills the whole array with consecutive emojis starting at offset and sets slots past the
     * last emoji to null. Example: with 10 emojis, offset 8 and an array of 5, availableCount is
     * 2, so slots 0 and 1 get indexes 8 and 9 and slots 2 to 4 become null.
     */
    public static void fillStrings(CoreString[] strings, int offset) {
        int size = strings.length;
        int availableCount = AbsEmojiPicsManager.getEmojiCount() - offset;
        for (int i=0;i<size;i++) {
            if (i < availableCount) {
                strings[i] = new CoreString();
                strings[i].value = AbsEmojiPicsManager.getInstance().getEmojiName(offset + i, (byte) 3);
                strings[i].index = offset + i;
                strings[i].setFlag((short) 4);
            } else {
                strings[i] = null;
            }
        }
    }

    /**
     * Returns null for null text or for text that getIndex does not match.
     */
    public static CoreString createFromText(String text) {
        if (text != null) {
            int index = AbsEmojiPicsManager.getInstance().getIndex(text);
            if (index > -1) {
                CoreString coreString = new CoreString();
                coreString.index = index;
                coreString.value = AbsEmojiPicsManager.getInstance().getEmojiName(index, (byte) 3);
                coreString.setFlag((short) 4);
                return coreString;
            }
        }
        return null;
    }

    /**
     * Rewrites word in place and returns true only when it is available, counts as an emoji, and
     * its value matches a known emoji.
     */
    public static boolean resolveEmoji(CoreString word, boolean isEmoji) {
        boolean handled = false;
        if (word != null && word.isAvailable()) {
            if (isEmoji || word.isEmoji() || word.isCsEmojiLX()) {
                int emojiIndex = AbsEmojiPicsManager.getInstance().getIndex(word.value);
                if (emojiIndex > -1) {
                    word.index = emojiIndex;
                    word.value = AbsEmojiPicsManager.getInstance().getEmojiName(word.index, (byte) 3);
                    word.setFlag((short) 4);

                    handled = true;
                }
            }
        }
        return handled;
    }
}
