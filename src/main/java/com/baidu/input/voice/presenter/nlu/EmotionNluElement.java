/*
 * NLU element for the emotion domain (code 1). It holds the keywords from "object.keywords", each
 * with a display form, a raw "_keyword" form and a float score. fromJson returns null only when
 * the input or "object" is missing. A missing keyword array gives an empty list. getTopKeyword
 * returns the raw form of the best-scored keyword.
 */
package com.baidu.input.voice.presenter.nlu;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmotionNluElement extends NluResultElement {

    private ArrayList<Keyword> keywords = null;

    private EmotionNluElement(JSONObject origin) {
        super(origin);
        this.domain = 1;
    }

    public static EmotionNluElement fromJson(JSONObject json) {
        if (null != json) {
            JSONObject obj = json.optJSONObject("object");
            if (null != obj) {
                EmotionNluElement ret = new EmotionNluElement(json);
                ret.keywords = new ArrayList<Keyword>();

                JSONArray keywordsArray = obj.optJSONArray("keywords");

                for (int i = 0; null != keywordsArray && i < keywordsArray.length(); i++) {
                    try {
                        // getJSONObject throws for non-object entries. Such entries are logged and
                        // skipped, and the rest are still read.
                        JSONObject keywordObj = keywordsArray.getJSONObject(i);
                        Keyword item = new Keyword(keywordObj.optString("keyword"),
                                keywordObj.optString("_keyword"),
                                (float) keywordObj.optDouble("score"));
                        ret.keywords.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return ret;
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * 获取得分最高的关键词
     */
    public String getTopKeyword() {

        if (null == keywords || 0 == keywords.size()) {
            return null;
        }

        // maxScore starts at 0, so negative or NaN scores are never picked, but a score of exactly
        // 0 is.
        float maxScore = 0;
        int index = -1;

        for (int i = 0; i < keywords.size(); i++) {
            Keyword item = keywords.get(i);
            // With >=, a later equal score wins. For example, scores 0.5, 0.8, 0.8 select index 2.
            if (item != null && item.score >= maxScore) {
                maxScore = item.score;
                index = i;
            }
        }

        // Null when no keyword qualified.
        return index >= 0 ? keywords.get(index).rawKeyword : null;
    }

    public static class Keyword {
        public String keyword;
        public String rawKeyword;
        float score;

        public Keyword(String keyword, String rawKeyword, float score) {
            this.keyword = keyword;
            this.rawKeyword = rawKeyword;
            this.score = score;
        }
    }
}
