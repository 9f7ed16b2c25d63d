/*
 * Models the JSON result of table recognition. The top level carries a table count, a log id, a
 * type string and a list of forms. Each form splits its recognized cells into header, body and
 * footer lists. Header, Footer and Body have the same four fields, so a cell from any section
 * gives its text, its row and column in the grid, and a probability value. Callers walk
 * getFormsResult and then each section list, reading one cell at a time. Absent keys leave the
 * Integer, Double and List fields null rather than zero or empty.
 */
package com.baidu.input.ime.ocr.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Ocr表格
 *
 */
public class OcrChartBean {
    @Expose
    @SerializedName("form_content")
    private String formContent;
    @Expose
    @SerializedName("forms_result")
    private List<FormsResult> formsResult = null;
    /**
     * This is a boxed Integer, so a missing "forms_result_num" stays null and can be told apart
     * from a count of 0; unboxing it without a null check throws NullPointerException.
     */
    @Expose
    @SerializedName("forms_result_num")
    private Integer formsResultNum;
    /**
     * logId is a 64-bit Long, since the service's log ids run past the 32-bit range; null when
     * unset.
     */
    @Expose
    @SerializedName("log_id")
    private Long logId;
    @Expose
    @SerializedName("type")
    private String type;

    public Long getLogId() {
        return logId;
    }

    public void setLogId(Long logId) {
        this.logId = logId;
    }

    public Integer getFormsResultNum() {
        return formsResultNum;
    }

    public void setFormsResultNum(Integer formsResultNum) {
        this.formsResultNum = formsResultNum;
    }

    public List<FormsResult> getFormsResult() {
        return formsResult;
    }

    public void setFormsResult(List<FormsResult> formsResult) {
        this.formsResult = formsResult;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * This is one recognized cell of a table's header section; row and column place it in the grid
     * and words holds its recognized text.
     */
    public class Header {
        @Expose
        @SerializedName("column")
        private Integer column;
        /**
         * This is a boxed Double that is null when the JSON omits "probability", so arithmetic on
         * getProbability() must check for null first.
         */
        @Expose
        @SerializedName("probability")
        private Double probability;
        @Expose
        @SerializedName("row")
        private Integer row;
        @Expose
        @SerializedName("words")
        private String words;

        public Integer getColumn() {
            return column;
        }

        public void setColumn(Integer column) {
            this.column = column;
        }

        public Double getProbability() {
            return probability;
        }

        public void setProbability(Double probability) {
            this.probability = probability;
        }

        public Integer getRow() {
            return row;
        }

        public void setRow(Integer row) {
            this.row = row;
        }

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }

    }

    /**
     * Footer cells match Header field for field, but the classes share no supertype, so code
     * handling both sections has to treat each type separately or copy values across.
     */
    public class Footer {
        @Expose
        @SerializedName("column")
        private Integer column;
        @Expose
        @SerializedName("probability")
        private Double probability;
        @Expose
        @SerializedName("row")
        private Integer row;
        @Expose
        @SerializedName("words")
        private String words;

        public Integer getColumn() {
            return column;
        }

        public void setColumn(Integer column) {
            this.column = column;
        }

        public Double getProbability() {
            return probability;
        }

        public void setProbability(Double probability) {
            this.probability = probability;
        }

        public Integer getRow() {
            return row;
        }

        public void setRow(Integer row) {
            this.row = row;
        }

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }

    }

    /**
     * Body cells have the same row, column, probability and words shape as the other sections, and
     * are filled from the "body" array of each form.
     */
    public class Body {
        @Expose
        @SerializedName("column")
        private Integer column;
        @Expose
        @SerializedName("probability")
        private Double probability;
        @Expose
        @SerializedName("row")
        private Integer row;
        @Expose
        @SerializedName("words")
        private String words;

        public Integer getColumn() {
            return column;
        }

        public void setColumn(Integer column) {
            this.column = column;
        }

        public Double getProbability() {
            return probability;
        }

        public void setProbability(Double probability) {
            this.probability = probability;
        }

        public Integer getRow() {
            return row;
        }

        public void setRow(Integer row) {
            this.row = row;
        }

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }

    }

    /**
     * This class holds one recognized table. Its three lists are filled from "body", "footer" and
     * "header". Each list stays null when the JSON lacks that key, so a table without a footer
     * returns null from getFooter, not an empty list.
     */
    public class FormsResult {
        @Expose
        @SerializedName("body")
        private List<Body> body = null;
        @Expose
        @SerializedName("footer")
        private List<Footer> footer = null;
        @Expose
        @SerializedName("header")
        private List<Header> header = null;

        public List<Body> getBody() {
            return body;
        }

        public void setBody(List<Body> body) {
            this.body = body;
        }

        public List<Footer> getFooter() {
            return footer;
        }

        public void setFooter(List<Footer> footer) {
            this.footer = footer;
        }

        public List<Header> getHeader() {
            return header;
        }

        public void setHeader(List<Header> header) {
            this.header = header;
        }

    }
}
