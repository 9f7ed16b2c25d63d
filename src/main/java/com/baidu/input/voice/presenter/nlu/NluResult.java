/*
 * Parses an NLU response into raw text, parsed text and a list of domain elements, and picks
 * elements by score. parse walks merged_res, then semantic_form, and requires the parsed_text,
 * raw_text and results keys. Any missing piece returns null rather than a partial result. The
 * element list keeps one slot per results entry, with null where an entry failed or had an
 * unrecognized domain.
 */
package com.baidu.input.voice.presenter.nlu;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NluResult implements NluConsts {

    private String parsedText = null;
    private String rawText = null;
    private ArrayList<NluResultElement> elements = new ArrayList<>();

    public static NluResult parse(JSONObject origin) {
        if (origin == null) {
            return null;
        }
        JSONObject final_res = origin.optJSONObject("merged_res");
        if (final_res == null) {
            return null;
        }
        JSONObject semantic_form = final_res.optJSONObject("semantic_form");
        if (semantic_form == null) {
            return null;
        }
        NluResult ret = new NluResult();

        if (!semantic_form.has("parsed_text")) {
            return null;
        }

        ret.parsedText = semantic_form.optString("parsed_text");

        if (!semantic_form.has("raw_text")) {
            return null;
        }

        ret.rawText = semantic_form.optString("raw_text");

        if (!semantic_form.has("results")) {
            return null;
        }

        // Each entry gets a slot, so element positions match positions in the JSON array.
        ret.elements = new ArrayList<>();

        JSONArray results_info = semantic_form.optJSONArray("results");

        for (int i = 0; i < results_info.length(); i++) {
            NluResultElement ele = null;
            try {
                ele = NluResultElement.parse((JSONObject) results_info.get(i));
            } catch (JSONException e) {
                // bad result item form
                // skip for the time being
            }
            // Null entries are added too, so callers must null-check.
            ret.elements.add(ele);
        }
        return ret;
    }

    /**
     * 基于置信度提取当前置信度最大的Element
     */
    public NluResultElement getBestElement() {
        // A score must exceed 0 to count, and the earliest of equal scores wins. For example, 0.4,
        // 0.9, 0.9 selects index 1. If every element is null or scores 0 or less, the result is
        // null.
        double maxScore = 0;
        int maxIndex = -1;

        for (int i = 0; i < elements.size(); i++) {
            NluResultElement ele = elements.get(i);
            if (ele != null) {
                if (ele.score > maxScore) {
                    maxScore = ele.score;
                    maxIndex = i;
                }
            }
        }

        return maxIndex >= 0 ? elements.get(maxIndex) : null;
    }

    public NluResultElement getFirstElement() {
        // May return null even when later slots hold elements.
        return elements.isEmpty() ? null : elements.get(0);
    }

    public String getRawText() {
        return rawText;
    }

}
