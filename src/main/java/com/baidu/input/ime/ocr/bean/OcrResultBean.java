/*
 * Models the general text-recognition result, where words_result is a list of entries that each
 * hold one recognized string in words. These fields have no @Expose, so a Gson built to require
 * that annotation would leave them unset.
 */
package com.baidu.input.ime.ocr.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 图片通用识字
 *
 */
public class OcrResultBean {

    @SerializedName("words_result")
    private List<WordsResultBean> mWordsResult;
    /**
     * This is a primitive int, so a missing key reads as 0; it can differ from
     * getWordsResult().size().
     */
    @SerializedName("words_result_num")
    private int mWordsResultNum;

    public int getWordsResultNum() {
        return mWordsResultNum;
    }

    public void setWordsResultNum(int mWordsResultNum) {
        this.mWordsResultNum = mWordsResultNum;
    }

    public List<WordsResultBean> getWordsResult() {
        return mWordsResult;
    }

    public void setWordsResult(List<WordsResultBean> mWordsResult) {
        this.mWordsResult = mWordsResult;
    }

    public static class WordsResultBean {
        private String words;

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }
    }

}
