/*
 * Voice mode that answers recognized speech with an emotion card. Partial text is shown live in
 * the view. The final text starts an asynchronous EmotionView fetch, and finishProcess runs
 * without waiting for it. On success the card is added to the "KEY_CAND" container and a
 * CandViewIconEvent(false) is posted. On failure the card is hidden and a network or not-found
 * message is shown. The active flag makes a callback that arrives after onStop do nothing, and
 * onStop releases and drops the view.
 */
package com.baidu.input.ime.voicerecognize.helper.state;

import com.hwangjr.rxbus.RxBus;
import com.baidu.input.R;
import com.baidu.input.ai.view.AIVoiceInputView;
import com.baidu.input.ime.pubevent.CandViewIconEvent;
import com.baidu.input.ime.voicerecognize.EmotionView;
import com.baidu.input.ime.voicerecognize.helper.AIVoiceAreaHandlerHelper;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.view.container.IViewContainer;
import com.baidu.input.view.container.ViewContainer;

public class AIFightingVoiceAreaMode extends AIBaseVoiceAreaMode {

    /**
     * Cleared by onStop. Checked inside the fetch callback so a late result after stopping does
     * not touch the view.
     */
    private boolean active = false;

    /**
     * Created lazily by ensureEmotionView and released and nulled in onStop, so the next start
     * builds a fresh one.
     */
    private EmotionView emotionView;

    public AIFightingVoiceAreaMode(AIVoiceInputView view, AIVoiceAreaHandlerHelper helper) {
        super(view, helper);
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
        ensureEmotionView();
    }

    @Override
    public void beginProcess() {
        super.beginProcess();
        active = true;
        view.setFightVoiceText(null);
        // A new recognition clears the live text and removes any card left from the previous
        // result.
        removeEmotionView();
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
        if (emotionView != null) {
            removeEmotionView();
            emotionView.release();
            emotionView = null;
        }
        view.updateCardShowing(false);

    }
    
    @Override
    public void onComposingText(String text) {
        super.onComposingText(text);
        view.setFightVoiceText(text);
    }
    
    @Override
    public void onComposingTextAndExecute(String text) {
        super.onComposingTextAndExecute(text);
        view.setFightVoiceText(null);
        // Processing stays flagged until the fetch callback resets it, and only when the mode is
        // still active.
        view.updateightingVoiceProcessing(true);
        ensureEmotionView();
        emotionView.fetchData(text, succ -> {
            if (active) {
                if (succ) {
                    IViewContainer candViewContainer = ViewContainer
                            .getViewContainer("KEY_CAND");
                    // The card fills the area above the keymap. For example, a keyboard height of
                    // 800 plus a candidate bar of 100 minus a keymap height of 600 gives a height
                    // of 300.
                    candViewContainer.addView(
                            emotionView,
                            Global.screenWidth,
                            Global.keyboardHeight + Global.candBarHeight
                                    - view.getKeymapHeight());
                    view.updateCardShowing(true);
                    RxBus.get().post(new CandViewIconEvent(false));
                } else {
                    view.updateCardShowing(false);
                    RxBus.get().post(
                            new CandViewIconEvent(true));
                    // 失败则用文字提示
                    if (!NetworkStateUtils.isNetworkConnected()) {
                        view.showError(view.getContext().getString(R.string.search_net_error));
                    } else {
                        view.showError(view.getContext().getString(R.string.search_not_found));

                    }
                }
                view.updateightingVoiceProcessing(false);
            }
        });
        // Runs right after the fetch starts, so the process ends before the card result is known.
        finishProcess();

    }


    private void ensureEmotionView() {
        if (emotionView == null) {
            emotionView = new EmotionView(Global.getAppContext());
            // Closing the card hides the card state and removes the view, but keeps the instance
            // for reuse.
            emotionView.setCloseCallback(obj -> {
                view.updateCardShowing(false);
                removeEmotionView();
            });
        }
    }


    /**
     * Posts CandViewIconEvent(true), the same value the failure path sends, while a shown card
     * posts false.
     */
    public void removeEmotionView() {
        ViewContainer.getViewContainer("KEY_CAND")
                .removeView(emotionView);
        RxBus.get().post(new CandViewIconEvent(true));
    }

}
