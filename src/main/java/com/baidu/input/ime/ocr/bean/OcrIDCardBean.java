/*
 * Models the JSON result of identity-card recognition. The top level holds a type string, an error
 * code and a words_result object whose keys are Chinese field labels. Each label maps to a Word
 * holding the recognized text under "words", so reading a value takes two steps, such as
 * getWordsResult().getName().getWords(). A key the JSON lacks leaves its Word null, so either step
 * can yield null, and callers check each one.
 */
package com.baidu.input.ime.ocr.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Ocr身份证
 *
 */
public class OcrIDCardBean {
    @Expose
    @SerializedName("error_code")
    private Integer errorCode;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("words_result")
    private WordsResult wordsResult;

    public WordsResult getWordsResult() {
        return wordsResult;
    }

    public void setWordsResult(WordsResult wordsResult) {
        this.wordsResult = wordsResult;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Word is a separate wrapper type because each card field arrives as an object with a "words"
     * member rather than as a bare string.
     */
    public class Word {
        @Expose
        @SerializedName("words")
        private String words;

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }

    }

    public class WordsResult {
        @Expose
        @SerializedName("签发日期")
        private Word awardDate;
        @Expose
        @SerializedName("公民身份号码")
        private Word number;
        @Expose
        @SerializedName("失效日期")
        private Word invalidateDate;
        @Expose
        @SerializedName("姓名")
        private Word name;
        @Expose
        @SerializedName("性别")
        private Word sex;
        @Expose
        @SerializedName("民族")
        private Word nation;
        @Expose
        @SerializedName("出生")
        private Word birthday;
        @Expose
        @SerializedName("住址")
        private Word address;
        @Expose
        @SerializedName("签发机关")
        private Word awardOrgan;

        public Word getInvalidateDate() {
            return invalidateDate;
        }

        public void setInvalidateDate(Word invalidateDate) {
            this.invalidateDate = invalidateDate;
        }

        public Word getAwardDate() {
            return awardDate;
        }

        public void setAwardDate(Word awardDate) {
            this.awardDate = awardDate;
        }

        public Word getAwardOrgan() {
            return awardOrgan;
        }

        public void setAwardOrgan(Word awardOrgan) {
            this.awardOrgan = awardOrgan;
        }

        public Word getAddress() {
            return address;
        }

        public void setAddress(Word address) {
            this.address = address;
        }

        public Word getNumber() {
            return number;
        }

        public void setNumber(Word number) {
            this.number = number;
        }

        public Word getBirthday() {
            return birthday;
        }

        public void setBirthday(Word birthday) {
            this.birthday = birthday;
        }

        public Word getName() {
            return name;
        }

        public void setName(Word name) {
            this.name = name;
        }

        public Word getSex() {
            return sex;
        }

        public void setSex(Word sex) {
            this.sex = sex;
        }

        public Word getNation() {
            return nation;
        }

        public void setNation(Word nation) {
            this.nation = nation;
        }
    }
}
