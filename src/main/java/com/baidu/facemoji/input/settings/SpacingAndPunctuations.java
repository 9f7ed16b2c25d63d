package com.baidu.facemoji.input.settings;

/**
 * Which characters end a sentence, separate words, or join the parts of one word.
 */
public class SpacingAndPunctuations {
    private final String mSentenceTerminators;
    private final String mWordSeparators;
    private final String mWordConnectors;

    public SpacingAndPunctuations(String sentenceTerminators, String wordSeparators,
            String wordConnectors) {
        mSentenceTerminators = sentenceTerminators;
        mWordSeparators = wordSeparators;
        mWordConnectors = wordConnectors;
    }

    public boolean isSentenceTerminator(int code) {
        return mSentenceTerminators.indexOf(code) >= 0;
    }

    public boolean isWordSeparator(int code) {
        return mWordSeparators.indexOf(code) >= 0;
    }

    public boolean isWordConnector(int code) {
        return mWordConnectors.indexOf(code) >= 0;
    }
}
