/*
 * Builds AIEmotionQuery objects for preset searches: createQuery puts a new TieTuManager and the
 * AREmojiManager from getInstance into an empty query, and each preset adds its conditions to it.
 * Nothing is searched until the caller calls subscribe on the returned query.
 */
package com.baidu.input.emojis;

import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.data.manager.tietu.TieTuManager;
import com.baidu.input.pub.Global;

/**
 * Factory for preset emotion queries; each preset adds its conditions in a fixed order, and
 * subscribe() reports results in that same order.
 */
public class AIEmotionManager {
    /**
     * Each call makes a new query with its own condition list, so conditions are never shared
     * between presets or calls.
     */
    public static AIEmotionQuery createQuery() {
        TieTuManager tieTuManager = new TieTuManager();
        AREmojiManager arEmojiManager = AREmojiManager.getInstance(Global.getAppContext());
        return new AIEmotionQuery(tieTuManager, arEmojiManager);
    }

    /**
     * Searches three sources for one keyword, and subscribe returns results in this order: index 0
     * holds up to 3 local AR emojis, index 1 up to 2 local emotions and index 2 up to 15 server
     * emotions. A null keyword makes build throw IllegalArgumentException.
     */
    public static AIEmotionQuery queryEmojis(String keyword) {
        return createQuery().addConditions(
                new AIEmotionWhereCondition.QueryBuilder()
                        .setKeyword(keyword)
                        .setEmotionType(AIEmotionWhereCondition.EmotionType.AREMOJI)
                        .setSource(AIEmotionWhereCondition.Source.LOCAL)
                        .setLimit(3)
                        .build(),
                new AIEmotionWhereCondition.QueryBuilder()
                        .setKeyword(keyword)
                        .setEmotionType(AIEmotionWhereCondition.EmotionType.EMOTION)
                        .setSource(AIEmotionWhereCondition.Source.LOCAL)
                        .setLimit(2)
                        .build(),
                new AIEmotionWhereCondition.QueryBuilder()
                        .setKeyword(keyword)
                        .setEmotionType(AIEmotionWhereCondition.EmotionType.EMOTION)
                        .setSource(AIEmotionWhereCondition.Source.SERVER)
                        .setLimit(15)
                        .build());
    }

    /**
     * Local-only variant with one AR emoji and one local emotion, so it makes no server call; the
     * results come back at indexes 0 and 1.
     */
    public static AIEmotionQuery queryLocal(String keyword) {
        return createQuery().addConditions(
                new AIEmotionWhereCondition.QueryBuilder()
                        .setKeyword(keyword)
                        .setEmotionType(AIEmotionWhereCondition.EmotionType.AREMOJI)
                        .setSource(AIEmotionWhereCondition.Source.LOCAL)
                        .setLimit(1)
                        .build(),
                new AIEmotionWhereCondition.QueryBuilder()
                        .setKeyword(keyword)
                        .setEmotionType(AIEmotionWhereCondition.EmotionType.EMOTION)
                        .setSource(AIEmotionWhereCondition.Source.LOCAL)
                        .setLimit(1)
                        .build());
    }

    /**
     * A single server caption search. The limit of -1 is the same as the builder default, and the
     * caption path passes only the keyword on to TieTuManager.
     */
    public static AIEmotionQuery queryCaption(String keyword) {
        return createQuery().addConditions(new AIEmotionWhereCondition.QueryBuilder()
                .setKeyword(keyword)
                .setEmotionType(AIEmotionWhereCondition.EmotionType.CAPTION)
                .setSource(AIEmotionWhereCondition.Source.SERVER)
                .setLimit(-1)
                .build());
    }
}
