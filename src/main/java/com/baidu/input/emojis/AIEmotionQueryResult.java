package com.baidu.input.emojis;

import com.baidu.EmotionItem;

import java.util.List;

/**
 * Pairs a condition with its items so the caller can tell which list came from which condition.
 */
public class AIEmotionQueryResult {

    private AIEmotionWhereCondition mCondition;
    private List<EmotionItem> results;

    public AIEmotionQueryResult(AIEmotionWhereCondition condition, List<EmotionItem> results) {
        this.mCondition = condition;
        this.results = results;
    }

    public AIEmotionWhereCondition getCondition() {
        return mCondition;
    }

    public List<EmotionItem> getResults() {
        return results;
    }
}
