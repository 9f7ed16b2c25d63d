package com.baidu.facemoji.input;

import java.util.Arrays;

/**
 * The words before the one being typed, the nearest first, which the dictionary uses to predict
 * the next word.
 */
public class NgramContext {
    public static final NgramContext EMPTY_PREV_WORDS_INFO = new NgramContext(WordInfo.EMPTY_WORD_INFO);

    private final WordInfo[] mPrevWordsInfo;

    public NgramContext(WordInfo... prevWordsInfo) {
        mPrevWordsInfo = prevWordsInfo;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NgramContext && Arrays.equals(mPrevWordsInfo, ((NgramContext) o).mPrevWordsInfo);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mPrevWordsInfo);
    }

    /**
     * One previous word; or the start of a sentence; or nothing known.
     */
    public static class WordInfo {
        public static final WordInfo EMPTY_WORD_INFO = new WordInfo(null);
        public static final WordInfo BEGINNING_OF_SENTENCE_WORD_INFO = new WordInfo();

        public final CharSequence mWord;
        public final boolean mIsBeginningOfSentence;

        public WordInfo(CharSequence word) {
            mWord = word;
            mIsBeginningOfSentence = false;
        }

        private WordInfo() {
            mWord = "";
            mIsBeginningOfSentence = true;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof WordInfo)) {
                return false;
            }
            WordInfo other = (WordInfo) o;
            return mIsBeginningOfSentence == other.mIsBeginningOfSentence
                    && (mWord == null ? other.mWord == null
                    : other.mWord != null && mWord.toString().equals(other.mWord.toString()));
        }

        @Override
        public int hashCode() {
            return (mWord == null ? 0 : mWord.toString().hashCode()) * 2 + (mIsBeginningOfSentence ? 1 : 0);
        }
    }
}
