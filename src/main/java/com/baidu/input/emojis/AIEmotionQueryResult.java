/*
 * Pairs one condition with the JSON items found for it. subscribe stores one result per condition
 * at that condition's index, so getCondition tells which search produced getResults.
 */
package com.baidu.input.emojis;

import com.google.gson.JsonObject;

import java.util.List;

public class AIEmotionQueryResult {

    private AIEmotionWhereCondition mCondition;
    private List<JsonObject> results;

    public AIEmotionQueryResult(AIEmotionWhereCondition condition, List<JsonObject> results) {
        this.mCondition = condition;
        this.results = results;
    }

    public AIEmotionWhereCondition getCondition() {
        return mCondition;
    }

    public List<JsonObject> getResults() {
        return results;
    }
}
