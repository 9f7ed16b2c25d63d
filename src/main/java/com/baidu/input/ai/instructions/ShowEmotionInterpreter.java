/*
 * Shows emotion cards for a search keyword taken from the instruction's params. loadCards queries
 * AIEmotionManager locally and gathers every result into data. It then strips the instruction's
 * cards that duplicate local emotions by emoji id and appends the rest. The merged array goes to
 * both previewHandler and handleCards. previewHandler also supplies the cards' touch listener and
 * reports collect, send and preview operations for logging, and release frees it.
 */
package com.baidu.input.ai.instructions;

import com.baidu.ActionLogger;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.emojis.AIEmotionManager;
import com.baidu.input.emojis.AIEmotionQueryResult;
import com.baidu.input.emojis.AIEmotionUtils;
import com.baidu.input.emojis.AIEmotionWhereCondition;
import com.baidu.input.emojis.EmotionCardPreviewHandler;
import com.baidu.input.ime.searchservice.view.CardBuildParams;

import java.util.HashSet;
import java.util.Set;

/**
 * 解释展示卡片查看指令逻辑
 */
public class ShowEmotionInterpreter extends BaseShowInstructionInterpreter {
    private String keyword = null;
    /**
     * Local query results come first, then the instruction's remaining cards; the same array is
     * given to the preview handler and the card list.
     */
    private JsonArray data = new JsonArray();
    /**
     * ai表情预览handler
     */
    private EmotionCardPreviewHandler previewHandler = new EmotionCardPreviewHandler();

    public ShowEmotionInterpreter(final String wenwen, final InstructionBean instructionBean, int from) {
        super(wenwen, instructionBean, from);
        // Each known operation logs the shared 832 action, collect and send each add their own
        // second code, and an unknown operation logs nothing.
        previewHandler.setOnPreviewOperateListener(operation -> {
            switch (operation) {
                case "collect":
                    ActionLogger.getInstance().log(832);
                    ActionLogger.getInstance().log(836);
                    break;
                case "send":
                    ActionLogger.getInstance().log(832);
                    ActionLogger.getInstance().log(834);
                    break;
                case "preview":
                    ActionLogger.getInstance().log(832);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    protected void doShow(final IInstructionInterpreter.InsCallback callback) {
        super.doShow(callback);

        loadCards(instructionBean, new Callback() {
            @Override
            public void onSuc(final Object entries) {
                handleResult((JsonArray) entries);
            }

            @Override
            public void onFail(final int code, final String message) {
                onNoResult(callback);
            }

            public void handleResult(final JsonArray itemList) {
                handleCards(callback, itemList);
                // Logged after handleCards, once for each successful load.
                ActionLogger.getInstance().log(830);
            }
        });
    }

    @Override
    protected void loadCards(final InstructionBean instructionBean, final Callback<JsonArray> callback) {
        // Loading requires both a non-empty card array and a query param; without either it fails
        // without querying.
        if (!hasQuery()) {
            notifyFail(callback);
        } else {
            //取出搜索关键词
            keyword = instructionBean.getParams().get("query").getAsString();

            //查询表情
            AIEmotionManager.queryLocal(keyword)
                    .subscribe(list -> {
                        // itemList starts as the instruction's cards and is replaced by the
                        // filtered array when a local EMOTION result is met; filterDuplicates
                        // edits and returns that same array.
                        JsonArray itemList = instructionBean.getCards();

                        // Each result's items are added before its duplicate check, so a local
                        // emotion result is compared against all items gathered so far, including
                        // those of earlier results.
                        for (AIEmotionQueryResult result : list) {

                            //构造表情数据
                            for (JsonObject item : result.getResults()) {
                                data.add(item);
                            }

                            //当前结果为本地表情时，对卡片数据去重
                            if (result.getCondition().getEmotionType() == AIEmotionWhereCondition.EmotionType.EMOTION
                                    && result.getCondition().getSource() == AIEmotionWhereCondition.Source.LOCAL) {
                                //去重
                                itemList = filterDuplicates(data, itemList);
                            }
                        }

                        //合并去重后的卡片数据
                        data.addAll(itemList);
                        // The preview handler receives the same merged array that onSuc hands to
                        // the card list.
                        previewHandler.setData(data);
                        callback.onSuc(data);
                    });
        }
    }


    @Override
    protected CardBuildParams getCustomParams() {
        // Cards are animated, have no header, keep a fixed ratio and allow long presses, and the
        // preview handler's touch listener is bound to presenter.
        CardBuildParams params = new CardBuildParams();
        params.enableAnimation = true;
        params.headerCount = 0;
        params.mWidth = getCardWidth();
        params.mHeight = getCardHeight();
        params.backgroundColor = R.drawable.bg_ai_card_emotion;
        params.fixedRatio = true;
        params.touchListener = previewHandler.createOnCardTouchListener(presenter);
        params.longPressable = true;

        // Each click logs the keyword, the card's emoji_id and the position joined by underscores,
        // e.g. smile_123_2.
        params.cardClickListener = (payload, position)
                -> StatisticsManager2.getInstance().log(50232, keyword + "_" + payload.getJsonObject().optString("emoji_id") + "_" + position);

        return params;
    }

    @Override
    protected void release() {
        super.release();
        previewHandler.release();
    }


    @Override
    protected float getCardWidth() {
        // A constant, not derived from getAvailableWidth.
        return -2.0f;
    }

    private boolean hasQuery() {
        JsonArray list = instructionBean.getCards();
        JsonObject queryItem = instructionBean.getParams();
        if (list == null || list.size() <= 0 || queryItem == null || !queryItem.has("query")) {
            return false;
        }
        return true;
    }

    /**
     * 通过emojiId进行去重
     *
     * @param locals 已查询到的表情
     * @param apis   指令携带的卡片数据
     * @return 去重后的卡片数据
     */
    private final JsonArray filterDuplicates(JsonArray locals, JsonArray apis) {
        // Ids from locals go into a set so that each api card is checked in constant time; local
        // items without an emoji id contribute nothing.
        Set<String> emojiIdList = new HashSet<>();

        //取出本地表情列表的Emoji_id
        for (int j = 0; j < locals.size(); j++) {
            if (AIEmotionUtils.hasEmojiId(locals.get(j).getAsJsonObject())) {
                emojiIdList.add(AIEmotionUtils.getEmojiId(locals.get(j).getAsJsonObject()));
            }
        }

        // Walks apis from the end so that remove(i) never shifts an element still waiting to be
        // checked; e.g. removing index 3 of 5 leaves indexes 0 to 2 in place.
        int apiCount = apis.size() - 1;
        for (int i = apiCount; i >= 0; i--) {
            JsonObject item = apis.get(i).getAsJsonObject();
            //如果存在item数据 且 emoji_id属于本地表情列表，则删除优先保留本地表情
            if (AIEmotionUtils.hasEmojiId(item) && emojiIdList.contains(AIEmotionUtils.getEmojiId(item))) {
                // Removes from the array passed in, so the instruction's own card list shrinks
                // too.
                apis.remove(i);
                continue;
            }
        }

        return apis;
    }

}
