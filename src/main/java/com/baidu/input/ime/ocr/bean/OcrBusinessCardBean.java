/*
 * Holds a parsed business-card recognition result as Gson maps it from JSON. The top level carries
 * an error code and a nested words_result object, which maps each upper-case card key to a list of
 * recognized strings. Callers read the lists through the nested getters, whose names follow the
 * JSON keys rather than the field names: getADDR returns address, and getPC returns postalCode. A
 * key absent from the JSON leaves its list null, so any getter here can return null.
 */
package com.baidu.input.ime.ocr.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Ocr名片
 *
 */
public class OcrBusinessCardBean {
    @Expose
    @SerializedName("error_code")
    private Integer errorCode;
    @Expose
    @SerializedName("words_result")
    private WordsResult wordsResult;

    public WordsResult getWordsResult() {
        return wordsResult;
    }

    public void setWordsResult(WordsResult wordsResult) {
        this.wordsResult = wordsResult;
    }

    /**
     * Each field is a List, so every value the JSON gives under one key is kept, for example two
     * "MOBILE" entries yield a list of size 2.
     */
    public class WordsResult {
        @Expose
        @SerializedName("ADDR")
        private List<String> address = null;
        @Expose
        @SerializedName("EMAIL")
        private List<String> email = null;
        @Expose
        @SerializedName("MOBILE")
        private List<String> mobile = null;
        @Expose
        @SerializedName("TEL")
        private List<String> telephone = null;
        @Expose
        @SerializedName("NAME")
        private List<String> name = null;
        @Expose
        @SerializedName("FAX")
        private List<String> fax = null;
        @Expose
        @SerializedName("PC")
        private List<String> postalCode = null;
        @Expose
        @SerializedName("URL")
        private List<String> url = null;

        public List<String> getADDR() {
            return address;
        }

        public void setADDR(List<String> address) {
            this.address = address;
        }

        public List<String> getEMAIL() {
            return email;
        }

        public void setEMAIL(List<String> email) {
            this.email = email;
        }

        public List<String> getMOBILE() {
            return mobile;
        }

        public void setMOBILE(List<String> mobile) {
            this.mobile = mobile;
        }

        public List<String> getNAME() {
            return name;
        }

        public void setNAME(List<String> name) {
            this.name = name;
        }

        public List<String> getFAX() {
            return fax;
        }

        public void setFAX(List<String> fax) {
            this.fax = fax;
        }

        public List<String> getPC() {
            return postalCode;
        }

        public void setPC(List<String> postalCode) {
            this.postalCode = postalCode;
        }

        public List<String> getURL() {
            return url;
        }

        public void setURL(List<String> url) {
            this.url = url;
        }

        /**
         * getTEL returns the list from the "TEL" key, which is kept apart from the "MOBILE" list
         * returned by getMOBILE.
         */
        public List<String> getTEL() {
            return telephone;
        }

        public void setTEL(List<String> telephone) {
            this.telephone = telephone;
        }
    }
}
