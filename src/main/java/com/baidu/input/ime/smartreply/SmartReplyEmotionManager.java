/*
 * Queries AI emotion images for a keyword and shows them as a card strip over the candidate
 * container while a smart reply is visible on the voice keyboard. queryAndShow merges the result
 * groups into one JSON array without repeats, then calls showCandidates on the main thread. The
 * emotionView field is the shared state: ensureEmotionView creates it lazily, showCandidates
 * attaches it and hideEmotionView detaches and clears it, and both visibility changes post a
 * SmartReplyEmotionEvent.
 */
package com.baidu.input.ime.smartreply;

import android.widget.FrameLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hwangjr.rxbus.RxBus;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.baidu.input.ai.view.AIKeyMapVoice;
import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.emojis.AIEmotionManager;
import com.baidu.input.emojis.AIEmotionQueryResult;
import com.baidu.input.ime.pubevent.SmartReplyEmotionEvent;
import com.baidu.input.pub.Global;
import com.baidu.input.view.container.ViewContainer;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Smart emotion manager.
 *
 */

public class SmartReplyEmotionManager {
    private SmartReplyEmotionView emotionView;

    public void queryAndShow(String keyword) {
        // The merge runs on the thread the query emits on; the empty error handler swallows any
        // error in the merge or display chain, so the view stays as it was.
        AIEmotionManager.queryEmojis(keyword)
                .subscribe(results -> Observable.just(results)
                        .map(aiEmotionQueryResults -> {
                            JsonArray mergeResult = new JsonArray();
                            List<String> ids = new ArrayList<>();
                            for (AIEmotionQueryResult aiEmotionQueryResult : results) {
                                for (JsonObject item : aiEmotionQueryResult.getResults()) {
                                    JsonElement field = item.get("emoji_id");
                                    // Deduplicates by emoji_id and keeps the first occurrence;
                                    // items without that field are always kept, so several id-less
                                    // items can all appear.
                                    if (field != null) {
                                        String id = field.getAsString();
                                        if (ids.contains(id)) {
                                            continue;
                                        }
                                        ids.add(id);
                                    }
                                    mergeResult.add(item);
                                }
                            }
                            return mergeResult;
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(mergedItems -> showCandidates(mergedItems), throwable -> { }));
    }

    public void hideEmotionView() {
        // Acts only when a view exists, so repeated hides post the false event once.
        if (emotionView != null) {
            ViewContainer.getViewContainer("KEY_CAND")
                    .removeView(emotionView);
            emotionView = null;
            RxBus.get().post(new SmartReplyEmotionEvent(false));
        }
    }

    private void showCandidates(JsonArray items) {
        // 只在语音键盘且自动回复显示的时候显示
        if (items.size() > 3 && SmartReplyManager.getInstance().isReplyShowing()
                && Global.imeService.softKeyboardView != null
                && Global.imeService.softKeyboardView.keymap instanceof AIKeyMapVoice
                && !Global.getAssistantManager().isShowing()) {
            ensureEmotionView();
            emotionView.setData(items);
            // Removing before adding stops the view from being attached twice when new results
            // arrive while it is already shown.
            ViewContainer.getViewContainer("KEY_CAND").removeView(emotionView);
            // The view spans keyboard height plus extra height and sits 56dp below the container
            // top.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Global.screenWidth, Global.keyboardHeight + Global.extraHeight);
            params.topMargin = DensityUtils.dipToPx(56.0F);
            ViewContainer.getViewContainer("KEY_CAND").addView(emotionView, params);
            StatisticsManager2.getInstance().log(50238, "image");
            ActionLogger.getInstance().logAction(840);
            RxBus.get().post(new SmartReplyEmotionEvent(true));
        }
    }

    private void ensureEmotionView() {
        if (emotionView == null) {
            emotionView = new SmartReplyEmotionView(Global.getAppContext());
            // A touch that no card consumed hides all smart-reply content, sets selectState to 1
            // and refreshes the input handler; the Boolean argument is ignored.
            emotionView.setTouchCallback(aBoolean -> {
                SmartReplyManager.getInstance().hideAll();
                Global.selectState = 1;
                Global.imeService.inputEventHandler.update();
            });
        }
    }
}
