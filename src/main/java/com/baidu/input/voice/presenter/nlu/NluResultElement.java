/*
 * Base class for NLU domain elements, holding a domain code, an intent and a score. parse maps the
 * "domain" string through domainCode and calls the matching subclass's fromJson. Each of the seven
 * known strings maps to a code 1..7. Any other string, or a missing one, maps to 0, and parse
 * returns null. Subclass constructors set domain, and the JSON constructor fills intent and score
 * from the same object.
 */
package com.baidu.input.voice.presenter.nlu;

import org.json.JSONObject;

/**
 * 语言理解输出
 */
public abstract class NluResultElement implements NluConsts {

    /**
     * 领域
     */
    byte domain = 0;

    /**
     * 输出领域内意图
     */
    String intent = null;

    /**
     * 输出评分
     */
    double score = 1.0;

    /**
     * Leaves domain at 0 unless a subclass sets it.
     */
    protected NluResultElement(String intent, double score) {
        this.intent = intent;
        this.score = score;
    }

    protected NluResultElement(JSONObject origin) {
        if (null != origin) {
            // A missing "intent" becomes null and a missing "score" becomes 0. The 1.0 default
            // survives only when origin is null.
            this.intent = origin.optString("intent", null);
            this.score = origin.optDouble("score", 0);
        }
    }

    public static NluResultElement parse(JSONObject json) {
        if (null != json) {
            // A missing domain passes null, which maps to 0 and matches no case.
            switch (domainCode(json.optString("domain", null))) {
                case 1:
                    return EmotionNluElement.fromJson(json);

                case 5:
                    return WeatherNluElement.fromJson(json);

                case 4:
                    return SearchNluElement.fromJson(json);

                case 2:
                    return TelephoneNluElement.fromJson(json);

                case 3:
                    return ContactNluElement.fromJson(json);

                case 7:
                    return CorrectNluElement.fromJson(json);

                case 6:
                    return PersonNluElement.fromJson(json);
            }
        }
        return null;
    }

    /**
     * 通过domain字符串获得唯一CODE
     *
     * @param domain domain字符串
     * @return byte 唯一code
     */
    private static final byte domainCode(String domain) {
        // Matching is exact and case-sensitive.
        if (null != domain) {
            if (domain.equals("input_emo")) {
                return 1;
            } else if (domain.equals("telephone")) {
                return 2;
            } else if (domain.equals("contacts")) {
                return 3;
            } else if (domain.equals("search")) {
                return 4;
            } else if (domain.equals("weather")) {
                return 5;
            } else if (domain.equals("input_person")) {
                return 6;
            } else if (domain.equals("interactive_correct")) {
                return 7;
            }
        }

        return 0;
    }

    /**
     * 获取Domain
     */
    public byte getDomain() {
        return domain;
    }

    /**
     * 获取意图
     */
    public String getIntent() {
        return intent;
    }

    @Override
    public String toString() {
        return "NluResultElement{" +
                "mDomain=" + domain +
                ", mIntent='" + intent + '\'' +
                ", mScore=" + score +
                '}';
    }

}
