package com.baidu.facemoji.input;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestions for the word being typed, best first. With mWillAutoCorrect set, the second
 * entry is the correction that a separator will commit.
 */
public class SuggestedWords {
    public final boolean mWillAutoCorrect;
    private final List<SuggestedWordInfo> mSuggestedWordInfoList;

    public SuggestedWords(List<SuggestedWordInfo> suggestedWordInfoList, boolean willAutoCorrect) {
        mSuggestedWordInfoList = new ArrayList<>(suggestedWordInfoList);
        mWillAutoCorrect = willAutoCorrect;
    }

    public int size() {
        return mSuggestedWordInfoList.size();
    }

    public boolean isEmpty() {
        return mSuggestedWordInfoList.isEmpty();
    }

    public SuggestedWordInfo getInfo(int index) {
        return mSuggestedWordInfoList.get(index);
    }

    /**
     * One suggested word with its score.
     */
    public static class SuggestedWordInfo {
        public final String mWord;
        public final int mScore;

        public SuggestedWordInfo(String word, int score) {
            mWord = word;
            mScore = score;
        }

        public String getWord() {
            return mWord;
        }
    }
}
