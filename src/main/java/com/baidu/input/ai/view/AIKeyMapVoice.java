/*
 * Voice keyboard for the AI panel that pairs a candidate view and a voice input view made by the
 * input core and links the voice area handler to them. While shown it adds handwriting and a
 * pull-down layout on top. The candidate view's first draw posts that setup and opening the mic;
 * its detach posts the teardown and closing the mic, each post first cancelling the opposite
 * pending runnable so the latest event decides. Handwriting and drawer checks split touches by y
 * at the candidate view's height, shifting lower points before passing them to the voice view.
 * clean releases both views and drops the references, after which most methods skip their work.
 */
package com.baidu.input.ai.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.ServiceLocator2;
import com.baidu.ViewFactory2;
import com.baidu.input.ai.gesture.AiPullDownLayout;
import com.baidu.input.ai.gesture.IAiPullDownController;
import com.baidu.input.ai.gesture.ScrollDistanceCallback;
import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.cocomodule.core.InputCoreModule;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.handwriting.HandWritingFactory;
import com.baidu.input.ime.handwriting.IHandWritingView;
import com.baidu.input.ime.handwriting.modified.IHWGestureTouchListener;
import com.baidu.input.ime.handwriting.modified.IHwController;
import com.baidu.input.ime.handwriting.modified.IHwDrawStateChangeListener;
import com.baidu.input.ime.viewmanager.KeymapViewManager;
import com.baidu.input.ime.viewmanager.size.SizeInfor;
import com.baidu.input.ime.voicerecognize.helper.AIVoiceAreaHandlerHelper;
import com.baidu.input.ime.voicerecognize.ui.AIVoiceAreaHandler;
import com.baidu.input.ime.voicerecognize.ui.AbsVoiceHandler;
import com.baidu.input.pub.Global;

public class AIKeyMapVoice extends AbsAIKeymapVoice implements
        View.OnAttachStateChangeListener,
        IAiPullDownController,
        IFirstDrawListener,
        IProcessing,
        IHWGestureTouchListener,
        IHwController,
        IHwDrawStateChangeListener {

    private AIVoiceCandViewKeymapView candView;
    private AIVoiceInputView voiceInputView;
    private AiPullDownLayout pullDownLayout;
    /**
     * Created only in showHandWriteAndPullDown when ImePref.isHintEnabled(); teardownRunnable
     * releases it and sets it to null.
     */
    private IHandWritingView handWritingView;
    private AIVoiceAreaHandler voiceAreaHandler;
    /**
     * Reads candView at each call rather than capturing it, so scroll updates stop once clean sets
     * it to null.
     */
    private ScrollDistanceCallback scrollCallback;
    private AIVoiceAreaHandlerHelper voiceAreaHelper;

    public AIKeyMapVoice() {
        super();
        setupViews();
    }

    private Context getContext() {
        return Global.getAppContext();
    }

    @Override
    public AbsVoiceHandler getVoiceHandler() {
        return voiceAreaHandler;
    }

    private void setupViews() {
        // Both views are fetched by key from the input core module, the same keys hidePanel,
        // showPanel and clean use; a view of another type under these keys would throw
        // ClassCastException.
        candView = (AIVoiceCandViewKeymapView) ((InputCoreModule) ServiceLocator2.getService(IInputCore.class)).createView(getContext(), "cand/keyboard/ai", null);
        candView.addOnAttachStateChangeListener(this);
        // These two registrations drive the show and teardown cycle in onFirstDraw and
        // onViewDetachedFromWindow.
        candView.setFirstDrawListener(this);
        voiceInputView = (AIVoiceInputView) ((InputCoreModule) ServiceLocator2.getService(IInputCore.class)).createView(getContext(), "soft/keyboard/ai", null);
        //语音输入区事件处理
        voiceAreaHelper = new AIVoiceAreaHandlerHelper(voiceInputView);
        // The handler gets the view in its constructor and the view gets the handler back as
        // presenter, so each refers to the other.
        voiceAreaHandler = new AIVoiceAreaHandler(voiceInputView, voiceAreaHelper);
        voiceInputView.setPresenter(voiceAreaHandler);
        // The robot responds only outside AI command voice mode, while the voice view is not
        // processing, and when the input state is not 50.
        candView.setRobotClickListener(() -> !Global.imeService.isAiCommandVoiceMode() && !isProcessing() && !isVoiceKeymapMode(),
                v -> Global.getAssistantManager().handleRobotClick());
        scrollCallback = distance -> {
            AIVoiceCandViewKeymapView view = candView;
            if (view != null) {
                view.updateScrollDistance(distance);
            }
        };
    }

    public boolean supportVoiceWakeup() {
        // True when no pull-down is open, either none made or closed, and the voice view is
        // missing or supports wakeup; after clean the voice view part is always true.
        return (pullDownLayout == null || pullDownLayout.isClosed()) && (voiceInputView == null || voiceInputView.supportVoiceWakeup());
    }

    public boolean isProcessing() {
        return voiceInputView != null && voiceInputView.isProcessing();
    }

    @Override
    public void hidePanel() {
        // Only the candidate slot is switched, to the AI bar; the soft keyboard slot is not
        // touched here.
        ServiceLocator2.getService(IPanel.class).getViewSwitchManager().switchCandView(IInputCore.class, "cand/keyboard/ai", null);
    }

    @Override
    public void showPanel() {
        ServiceLocator2.getService(IPanel.class).getViewSwitchManager().switchSoftView(IInputCore.class, "soft/keyboard/ai", null);
        // The size is applied after the switch, at Global.screenWidth by Global.keymapHeight.
        updateSizeInfo();
    }


    @Override
    public void updateSizeInfo() {
        getKeymapViewManager().updateSize(new SizeInfor(Global.screenWidth, Global.keymapHeight, null));
    }

    private KeymapViewManager getKeymapViewManager() {
        return ServiceLocator2.getService(IPanel.class).getKeymapViewManager();
    }

    @Override
    public void clean() {
        super.clean();
        // Both slots are reset before the views are released under the same keys; afterwards both
        // fields are null and later calls that reach them skip their work.
        ServiceLocator2.getService(IPanel.class).getViewSwitchManager().resetCand();
        ServiceLocator2.getService(IPanel.class).getViewSwitchManager().resetSoft();
        ViewFactory2.releaseView("cand/keyboard/ai");
        ViewFactory2.releaseView("soft/keyboard/ai");
        if (voiceInputView != null) {
            voiceInputView = null;
        }
        if (candView != null) {
            candView = null;
        }
    }

    private void initHandWriting() {
        handWritingView = HandWritingFactory.createView(getContext());
        // The compose drawer lives on the soft keyboard view and is created only when absent, so
        // repeated handwriting setups reuse it.
        if (Global.imeService != null && Global.imeService.softKeyboardView != null && Global.imeService.softKeyboardView.handWritingComposeDrawer == null) {
            Global.imeService.softKeyboardView.handWritingComposeDrawer = HandWritingFactory.createComposeDrawer(Global.imeService.inputEventHandler);
        }
    }

    public void startVoiceInput() {
        if (voiceAreaHelper != null) {
            voiceAreaHelper.enterCommandMode();
        }
        if (voiceInputView != null) {
            voiceInputView.startVoice();
        }
    }

    private void showHandWriteAndPullDown() {
        // All setup hangs on candView, whose queue runs the posted runnables; after clean nothing
        // is set up.
        if (candView != null) {
            if (ImePref.isHintEnabled() && handWritingView == null) {
                initHandWriting();
            }
            // Cancels a pending teardown so it cannot undo this setup right after it runs.
            candView.removeCallbacks(teardownRunnable);
            if (handWritingView != null) {
                // A surviving handwriting view is reused; its listeners are set on each show and
                // cleared in teardownRunnable.
                handWritingView.setHwMode((byte) 0, true);
                handWritingView.setHwController(this);
                handWritingView.setHwGestureTouchListener(this);
                handWritingView.setOnDrawStateChangeListener(this);
                // Once candView has a size, the voice view's handwriting offset moves up by that
                // height, so a 120 px bar gives an offset of (0, -120).
                DensityUtils.callOnSizeReady(candView, new DensityUtils.OnGetSizeListener() {
                    @Override
                    public void onGetSize(View v) {
                        if (voiceInputView != null) {
                            voiceInputView.setHWOffset(0, -v.getHeight());
                        }
                    }
                });
            }
            if (voiceInputView != null) {
                // Double tap is turned off on the voice view whenever this setup runs, with or
                // without handwriting.
                voiceInputView.disableDoubleTap();
            }
            // The pull-down layout is made once and reused until teardown clears it; show is
            // called on every setup.
            if (pullDownLayout == null) {
                pullDownLayout = new AiPullDownLayout(getContext());
                pullDownLayout.setPullDownController(this);
                pullDownLayout.setScrollCallback(scrollCallback);
            }
            pullDownLayout.show();
        }
    }

    @Override
    public boolean isDrawerEnabled() {
        // Both views must allow the drawer; if either is missing the answer is false.
        return candView != null && voiceInputView != null && candView.isDrawerEnabled() && voiceInputView.isDrawerEnabled();
    }

    @Override
    public boolean isDrawerStartEnabled(float x, float y) {
        boolean result = false;
        if (candView != null && voiceInputView != null) {
            // y is measured from candView's top: points in [0, height) go to it, and points below
            // go to the voice view shifted up, so with a height of 120, y = 150 becomes 30. A y
            // equal to the height, or a negative one, matches neither branch and gives false.
            if (y >= 0 && y < candView.getHeight()) {
                result = candView.isDrawerStartEnabled(x, y);
            } else if (y > candView.getHeight()) {
                result = voiceInputView.isDrawerStartEnabled(x, y - candView.getHeight());
            }
        }
        return result;
    }

    @Override
    public boolean isHandWriteEnable() {
        return voiceInputView != null && candView != null && candView.isHandWriteEnable() && voiceInputView.isHandWriteEnable();
    }

    @Override
    public boolean isHandWriteStartEnable(int x, int y) {
        boolean result = false;
        if (candView != null && voiceInputView != null) {
            // Same split as isDrawerStartEnabled, so a y exactly at candView's height, or a
            // negative one, is refused.
            if (y >= 0 && y < candView.getHeight()) {
                result = candView.isHandWriteStartEnable(x, y);
            } else if (y > candView.getHeight()) {
                result = voiceInputView.isHandWriteStartEnable(x, y - candView.getHeight());
            }
        }
        return result;
    }

    @Override
    public void onDrawStateChanged(int state) {
        if (voiceInputView != null) {
            voiceInputView.onDrawStateChanged(state);
        }
    }

    @Override
    public void onHWTouch(MotionEvent event) {
        if (voiceInputView != null) {
            voiceInputView.onHWTouch(event);
        }
    }

    @Override
    public boolean isInScrollMode() {
        return voiceInputView == null ? false : voiceInputView.isInScrollMode();
    }

    /**
     * Runs on candView's queue after detach: it resets and cleans the handwriting view, clears
     * each listener showHandWriteAndPullDown set, then dismisses and unhooks the pull-down.
     * Nulling both makes the next show create them again, the handwriting view only when hints are
     * enabled.
     */
    private final Runnable teardownRunnable = () -> {
        if (handWritingView != null) {
            handWritingView.initView();
            handWritingView.clean();
            handWritingView.setHwController(null);
            handWritingView.setHwGestureTouchListener(null);
            handWritingView.setOnDrawStateChangeListener(null);
        }
        handWritingView = null;
        if (pullDownLayout != null) {
            pullDownLayout.dismiss();
            pullDownLayout.setScrollCallback(null);
            pullDownLayout.setPullDownController(null);
        }
        pullDownLayout = null;
    };

    /**
     * Held in fields so the same instances reach removeCallbacks; a fresh lambda would not match a
     * pending post.
     */
    private final Runnable showRunnable = () -> showHandWriteAndPullDown();

    private final Runnable closeMicRunnable = () -> closeMic();

    private final Runnable openMicRunnable = () -> openMic();

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // After cancelling a pending show and mic opening, the teardown and the mic closing are
        // posted rather than run in place, so they follow any work already queued.
        if (candView != null) {
            candView.removeCallbacks(showRunnable);
            candView.post(teardownRunnable);
        }
        if (voiceInputView != null) {
            voiceInputView.removeCallbacks(openMicRunnable);
            voiceInputView.post(closeMicRunnable);
        }

    }

    private boolean isVoiceKeymapMode() {
        return Global.imeService.inputStat.currentState == 50;
    }

    private void openMic() {
        if (voiceInputView != null) {
            voiceInputView.openMic();
        }
    }

    private void closeMic() {
        if (voiceInputView != null) {
            voiceInputView.closeMic();
        }
    }

    @Override
    public void onFirstDraw(View v) {
        // A pending teardown or mic close is cancelled before the matching show or mic opening is
        // posted, so the last of first draw and detach decides the state.
        if (candView != null) {
            candView.removeCallbacks(teardownRunnable);
            candView.post(showRunnable);
        }
        if (voiceInputView != null) {
            voiceInputView.removeCallbacks(closeMicRunnable);
            voiceInputView.post(openMicRunnable);
        }
    }

}
