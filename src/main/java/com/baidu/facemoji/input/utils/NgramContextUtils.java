/*
 * Builds an NgramContext from the last line of a text. It splits that line on whitespace and walks
 * backward from the n-th word from the end, filling up to three previous-word slots. The walk
 * stops at a sentence start, a terminator, a separator or a connector. An emoji inside a word can
 * cut off the part before it.
 */
package com.baidu.facemoji.input.utils;

import com.baidu.facemoji.input.NgramContext;
import com.baidu.facemoji.input.NgramContext.WordInfo;
import com.baidu.facemoji.input.settings.SpacingAndPunctuations;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Utility methods for {@link NgramContext}.
 */
public final class NgramContextUtils {

    private static final Pattern NEWLINE_REGEX = Pattern.compile("[\\r\\n]+");
    private static final Pattern SPACE_REGEX = Pattern.compile("\\s+");

    private NgramContextUtils() {}

    public static NgramContext getNgramContextFromNthPreviousWord(CharSequence charSequence,
             SpacingAndPunctuations spacingAndPunctuations, int n) {
        if (charSequence == null) {
            return NgramContext.EMPTY_PREV_WORDS_INFO;
        }
        // Only the last line is used, so earlier lines never add context; text made only of line
        // breaks splits into nothing and counts as a sentence start.
        String[] lines = NEWLINE_REGEX.split(charSequence);
        if(lines.length == 0) {
            return new NgramContext(
                new WordInfo[] { WordInfo.BEGINNING_OF_SENTENCE_WORD_INFO }
            );
        }
        // Trailing whitespace produces no element, but leading whitespace produces an empty first
        // word, which is read below as a sentence start.
        String[] words = SPACE_REGEX.split(lines[lines.length - 1]);
        // Always three slots whatever n is; any slot the loop does not reach keeps the empty
        // marker.
        WordInfo[] prevWordsInfo = new WordInfo[3];
        Arrays.fill(prevWordsInfo, WordInfo.EMPTY_WORD_INFO);
        for (int reverseIndex = 0; reverseIndex < prevWordsInfo.length; ++reverseIndex) {
            // For words ["like","tea"] and n=1, slot 0 gets "tea", slot 1 gets "like", and slot 2
            // gets index -1, which marks a sentence start.
            int wordIndex = words.length - n - reverseIndex;
            // The following word starts with a word connector. Ignore previous words.
            if (wordIndex + 1 >= 0 && wordIndex + 1 < words.length) {
                String nextWord = words[wordIndex + 1];
                if (!nextWord.isEmpty()
                        && spacingAndPunctuations.isWordConnector(nextWord.charAt(0))) {
                    break;
                }
            }
            if (wordIndex < 0) {
                // Beginning of sentence.
                prevWordsInfo[reverseIndex] = WordInfo.BEGINNING_OF_SENTENCE_WORD_INFO;
                break;
            }
            String word = words[wordIndex];
            int wordLength = word.length();
            if (wordLength <= 0) {
                // Beginning of sentence.
                prevWordsInfo[reverseIndex] = WordInfo.BEGINNING_OF_SENTENCE_WORD_INFO;
                break;
            }
            char lastChar = word.charAt(wordLength - 1);
            if (spacingAndPunctuations.isSentenceTerminator(lastChar)) {
                // Beginning of sentence.
                prevWordsInfo[reverseIndex] = WordInfo.BEGINNING_OF_SENTENCE_WORD_INFO;
                break;
            } else if (spacingAndPunctuations.isWordSeparator(lastChar)
                    || spacingAndPunctuations.isWordConnector(lastChar)) {
                // Invalid word.
                break;
            }
            // Scans backward for the last emoji code point; wStart is -1 when there is none.
            int wStart = word.length() - 1;
            while (wStart >= 0 && !EmojiUtils.isEmojiCharacter(word.codePointAt(wStart))){
                wStart--;
            }
            int wEnd = wStart >= 0 ? wStart + Character.charCount(word.codePointAt(wStart)) : 0;
            // Trims only when the emoji is not at index 0 and text follows it; then just that
            // trailing text is kept.
            if (wStart > 0 && wEnd < word.length()) {
                word = word.substring(wEnd);
            }
            prevWordsInfo[reverseIndex] = new WordInfo(word);
        }
        return new NgramContext(prevWordsInfo);
    }
}
