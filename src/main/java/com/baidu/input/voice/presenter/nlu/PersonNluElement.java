/*
 * Builds a person-name result, either from plain text or from a parsed JSON result, and exposes
 * its list of name keywords with start and end offsets. fromText wraps the whole string as one
 * keyword and passes null and 1.0 to the base constructor. fromJson instead hands the root object
 * to the base class and reads each entry of object.keywords. Both paths set domain to 6 after the
 * base constructor runs.
 */
package com.baidu.input.voice.presenter.nlu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 讲话人姓名识别
 */
public class PersonNluElement extends NluResultElement {
    /**
     * Holds one name and its span; fromText sets start to 0 and end to the text length, so a
     * 4-character text gives start 0 and end 4.
     */
    public static class Keyword {
        /**
         * 人名
         */
        public String person;

        /**
         * 开始位置
         */
        public int start;

        /**
         * 结束位置
         */
        public int end;

        public Keyword(String person, int start, int end) {
            this.person = person;
            this.start = start;
            this.end = end;
        }

        @Override
        public String toString() {
            return "Keyword{"
                +
                "person='" + person + '\''
                +
                ", start=" + start
                +
                ", end=" + end
                +
                '}';
        }
    }

    /**
     * 关键词
     */
    private ArrayList<Keyword> keywords = null;

    /**
     * A null text throws NullPointerException here, because text.length() is called.
     */
    private PersonNluElement(String text) {
        super(null, 1.0d);
        this.domain = 6;
        this.keywords = new ArrayList<>();
        Keyword keyword = new Keyword(text, 0, text.length());
        this.keywords.add(keyword);
    }

    private PersonNluElement(JSONObject rootObj) {
        super(rootObj);
        this.domain = 6;
    }

    public static PersonNluElement fromText(String text) {
        return new PersonNluElement(text);
    }

    /**
     * Returns null when rootObj is null or has no "object" member; otherwise the list is non-null
     * but may be empty when "keywords" is missing. Missing person, start or end fields read as "",
     * 0 and 0. An entry that is not a JSON object makes getJSONObject throw; the exception is
     * printed, that entry is skipped and the remaining entries still load.
     */
    public static PersonNluElement fromJson(JSONObject rootObj) {
        PersonNluElement element = null;
        if (rootObj != null) {
            JSONObject objObj = rootObj.optJSONObject("object");
            if (objObj != null) {
                element = new PersonNluElement(rootObj);
                element.keywords = new ArrayList<>();
                JSONArray keywords = objObj.optJSONArray("keywords");
                for (int i = 0; keywords != null && i < keywords.length(); i++) {
                    try {
                        JSONObject keywordObj = keywords.getJSONObject(i);
                        String person = keywordObj.optString("person");
                        int start = keywordObj.optInt("start");
                        int end = keywordObj.optInt("end");
                        Keyword keyword = new Keyword(person, start, end);
                        element.keywords.add(keyword);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            }
        return element;
        }

    /**
     * Returns the internal list itself, so changes made by the caller alter this element.
     */
    public List<Keyword> getKeywords() {
        return keywords;
        }

    @Override
    public String toString() {
        return "PersonNluElement{"
            +
            "mKeywords=" + (keywords == null ? "" : Arrays.toString(keywords.toArray()))
            +
            '}'
            +
            super.toString();
    }
}
