/*
 * Runs a list of search conditions in parallel and gathers the JSON items each one yields.
 * addConditions collects the conditions, and subscribe submits one task per condition to the
 * RxUtils executor. In each task, dispatch routes the condition by emotion type and source, either
 * to a local lookup (AR emojis through AREmojiManager, emotions through TieTuManager) or to a
 * TieTuManager server call. Local records become JSON items through convertArEmoji and
 * convertEmotion, which drop records that fail the validity checks. Results go into an array made
 * for each subscribe call and indexed by condition position, and a shared countdown calls the
 * listener once every condition has reported.
 */
package com.baidu.input.emojis;

import android.text.TextUtils;

import com.baidu.AcsUtil;
import com.google.gson.JsonObject;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBean;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.data.manager.tietu.TieTuManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AIEmotionQuery {

    private final TieTuManager tieTuManager;
    private final AREmojiManager arEmojiManager;
    /**
     * Kept in insertion order, and that order decides each condition's slot in the subscribe
     * result.
     */
    private final List<AIEmotionWhereCondition> conditions;

    public AIEmotionQuery(TieTuManager tieTuManager, AREmojiManager arEmojiManager) {
        this.conditions = new LinkedList<>();
        this.tieTuManager = tieTuManager;
        this.arEmojiManager = arEmojiManager;
    }

    /**
     * Appends the conditions in argument order and returns this for chaining. Conditions added
     * after a subscribe call are not part of that call, because subscribe reads the size at its
     * start.
     */
    public AIEmotionQuery addConditions(AIEmotionWhereCondition... whereConditions) {
        this.conditions.addAll(Arrays.asList(whereConditions));
        return this;
    }

    public void subscribe(IResultCallback<List<AIEmotionQueryResult>> listener) {
        // With no conditions, no task is submitted and the listener is not called.
        final int totalCount = conditions.size();

        AtomicInteger atomicCount = new AtomicInteger(totalCount);
        // Each task writes only its own index, so results stay in condition order no matter which
        // task finishes first.
        final AIEmotionQueryResult[] emojiResults = new AIEmotionQueryResult[totalCount];

        for (int i = 0; i < totalCount; i++) {
            final AIEmotionWhereCondition item = conditions.get(i);
            final int pos = i;

            // 每个条件在线程池中分别查询，全部完成后回调
            RxUtils.executor().submit(() -> dispatch(item, emotionItems -> {
                emojiResults[pos] = new AIEmotionQueryResult(item, emotionItems);
                // decrementAndGet gives the value 0 to exactly one callback. With three conditions
                // the counter goes 3, 2, 1, 0, and only the callback that reaches 0 reports, after
                // every slot has been written.
                int currentCount = atomicCount.decrementAndGet();
                if (currentCount == 0) {
                    // The list is a fixed-size view over the results array, with one
                    // AIEmotionQueryResult per condition.
                    listener.onResult(Arrays.asList(emojiResults));
                }
            }));
        }
    }

    /**
     * Local AR and local emotion lookups run on the executor thread and call back right away.
     * Server emotion and caption searches pass the callback to TieTuManager, which reports on its
     * own. AR with a server source never reaches this method, because build rejects that
     * combination.
     */
    private void dispatch(AIEmotionWhereCondition condition,
                          IResultCallback<List<JsonObject>> callback) {
        if (condition.getEmotionType() == AIEmotionWhereCondition.EmotionType.AREMOJI) {
            if (condition.getSource() == AIEmotionWhereCondition.Source.LOCAL) {
                List<JsonObject> emotionItems = queryArEmojis(condition);
                callback.onResult(emotionItems);
            }
        } else if (condition.getEmotionType() == AIEmotionWhereCondition.EmotionType.EMOTION) {
            if (condition.getSource() == AIEmotionWhereCondition.Source.LOCAL) {
                List<JsonObject> emotionItems = queryEmotions(condition);
                callback.onResult(emotionItems);
            } else if (condition.getSource() == AIEmotionWhereCondition.Source.SERVER) {
                queryServerEmotions(condition, callback);
            }
        } else if (condition.getEmotionType() == AIEmotionWhereCondition.EmotionType.CAPTION) {
            if (condition.getSource() != AIEmotionWhereCondition.Source.LOCAL) {
                if (condition.getSource() == AIEmotionWhereCondition.Source.SERVER) {
                    queryServerCaptions(condition, callback);
                }
            }
        }
    }

    /**
     * Turns the manager's callback into a blocking call. It waits up to one second on the latch
     * and then returns a copy of the valid items collected so far. That copy is empty if the
     * callback has not arrived yet.
     */
    private List<JsonObject> queryArEmojis(AIEmotionWhereCondition condition) {
        final List<JsonObject> emojiList = new LinkedList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        arEmojiManager.queryEmojisByCategory(condition.getLimit(), condition.getKeyword(), aremojiInfoList -> {
            if (!AcsUtil.isEmpty(aremojiInfoList)) {
                for (AREmojiInfo aremojiInfo : aremojiInfoList) {
                    final JsonObject emotionItem = convertArEmoji(aremojiInfo);
                    if (emotionItem != null) {
                        // The callback can run on another thread and keep adding items after a
                        // timed-out await has returned, so the adds and the final copy use the
                        // same lock.
                        synchronized (emojiList) {
                            emojiList.add(emotionItem);
                        }
                    }
                }
            }
            latch.countDown();
        });
        try {
            // The result of await and any interrupt are ignored; in both cases the method returns
            // the items gathered so far.
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException ignore) {
        }
        synchronized (emojiList) {
            return new ArrayList<>(emojiList);
        }
    }

    /**
     * A blocking local search capped by the condition's limit. Records that isValidEmotion rejects
     * are dropped, so the list can be shorter than the limit.
     */
    private List<JsonObject> queryEmotions(AIEmotionWhereCondition condition) {
        // 查询贴图表情
        List<EmotionBean> localEmotions = tieTuManager.queryLocalEmotions(condition.getKeyword(), condition.getLimit());
        final List<JsonObject> emojiList = new ArrayList<>(localEmotions.size());
        for (EmotionBean emotion : localEmotions) {
            final JsonObject emotionItem = convertEmotion(emotion);
            if (emotionItem != null) {
                emojiList.add(emotionItem);
            }
        }
        return emojiList;
    }

    private void queryServerEmotions(AIEmotionWhereCondition condition, IResultCallback<List<JsonObject>> callback) {
        tieTuManager.queryEmotionItems(condition.getKeyword(), callback);
    }

    private void queryServerCaptions(AIEmotionWhereCondition condition, IResultCallback<List<JsonObject>> callback) {
        tieTuManager.searchEmotionItems(condition.getKeyword(), callback);
    }

    /**
     * Maps a local emotion record to a JSON item, or returns null when isValidEmotion rejects it.
     */
    private JsonObject convertEmotion(EmotionBean emotion) {
        final JsonObject emotionItem;
        if (isValidEmotion(emotion)) {
            emotionItem = new JsonObject();

            emotionItem.addProperty("tplid", "1016");
            emotionItem.addProperty("emoji_id", emotion.getId());

            emotionItem.addProperty("width", emotion.getWidth());
            emotionItem.addProperty("height", emotion.getHeight());
            emotionItem.addProperty("o_width", emotion.getOriginWidth());
            emotionItem.addProperty("o_height", emotion.getOriginHeight());

            emotionItem.addProperty("emotion_type", 520);

            emotionItem.addProperty("pic", emotion.getThumbUrl());
            emotionItem.addProperty("original_pic", emotion.getOriginUrl());

            emotionItem.addProperty("keyword", emotion.getKeyword());
            // The keyword property takes the raw value, while query uses an empty string in place
            // of null.
            emotionItem.addProperty("query", emotion.getKeyword() == null ? "" : emotion.getKeyword());

            emotionItem.add("action_config", new JsonObject());
            emotionItem.addProperty("intent", "");
            emotionItem.addProperty("body_content", "\n");

            JsonObject emotionShare = new JsonObject();
            emotionShare.addProperty("image", emotion.getThumbUrl());

            emotionItem.add("share_info", emotionShare);
        } else {
            emotionItem = null;
        }
        return emotionItem;
    }

    private JsonObject convertArEmoji(AREmojiInfo arEmojiInfo) {
        final JsonObject emotionItem;
        if (isValidArEmoji(arEmojiInfo)) {
            emotionItem = new JsonObject();

            // Type 258 items get video and preview keys instead of pic, so
            // AIEmotionUtils.getPicUrl falls back to the video value for them.
            if (arEmojiInfo.type == 258) {
                emotionItem.addProperty("tplid", "1027");
                emotionItem.addProperty("video", Scheme.FILE.wrap(arEmojiInfo.url));
                emotionItem.addProperty("preview", Scheme.FILE.wrap(arEmojiInfo.extractFrameGifUrl));
            } else {
                emotionItem.addProperty("tplid", "1016");
                emotionItem.addProperty("pic", Scheme.FILE.wrap(arEmojiInfo.url));
                emotionItem.addProperty("original_pic", Scheme.FILE.wrap(arEmojiInfo.url));
            }
            emotionItem.addProperty("emotion_type", 88);
            emotionItem.addProperty("width", arEmojiInfo.width);
            emotionItem.addProperty("height", arEmojiInfo.height);
            emotionItem.addProperty("o_width", arEmojiInfo.width);
            emotionItem.addProperty("o_height", arEmojiInfo.height);
            emotionItem.addProperty("query", arEmojiInfo.key == null ? "" : arEmojiInfo.key);
            emotionItem.addProperty("keyword", arEmojiInfo.key == null ? "" : arEmojiInfo.key);
            emotionItem.add("action_config", new JsonObject());
            emotionItem.addProperty("intent", "");
            emotionItem.addProperty("body_content", "\n");

            JsonObject emotionShare = new JsonObject();
            // Unlike pic and video, the share image uses the url without wrapping it.
            emotionShare.addProperty("image", arEmojiInfo.url);
            emotionItem.add("share_info", emotionShare);
        } else {
            emotionItem = null;
        }
        return emotionItem;
    }

    /**
     * A record needs a nonzero width, a nonzero height and a nonempty thumbnail url.
     */
    private boolean isValidEmotion(EmotionBean data) {
        return !(data == null
                || data.getHeight() == 0
                || data.getWidth() == 0
                || TextUtils.isEmpty(data.getThumbUrl()));
    }

    /**
     * Applies the same checks as isValidEmotion to the AR record's url.
     */
    private boolean isValidArEmoji(AREmojiInfo data) {
        return !(data == null
                || data.height == 0
                || data.width == 0
                || TextUtils.isEmpty(data.url));
    }

}
