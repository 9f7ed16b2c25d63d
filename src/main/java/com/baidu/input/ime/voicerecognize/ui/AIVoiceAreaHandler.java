/*
 * Connects the gesture and state machine of its base class to a UI state object and to the lazy
 * wakeup manager singleton. Base-class callbacks such as onUpdatePreparing, onUpdateVolume and
 * onUpdateError are forwarded to uiState. Wakeup events replay a touch down or a long-press
 * cancel. The handler registers on RxBus when built so it receives SwitchLazyWakeupEvent.
 * onPresenterDetach stops wakeup, unregisters and clears the manager's listener, undoing that
 * setup.
 */
package com.baidu.input.ime.voicerecognize.ui;

import com.baidu.ActionLogger;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.RxBus;
import com.baidu.VibratorProvider;
import com.baidu.input.ai.record.TimeRecords;
import com.baidu.input.ai.wakeup.LazyWakeupManager;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.handwriting.IHandWritingView;
import com.baidu.input.ime.pubevent.SwitchLazyWakeupEvent;
import com.baidu.input.ime.pubevent.UsingOfflineVoiceEvent;
import com.baidu.input.emotion.base.BasePresenter;
import com.baidu.input.ime.voicerecognize.LanguageChangedViewForAI;
import com.baidu.input.ime.voicerecognize.controller.BasicVoiceLogicController;
import com.baidu.input.ime.voicerecognize.helper.BasicVoiceAreaHandlerHelper;
import com.baidu.input.pub.Global;

public class AIVoiceAreaHandler extends AbsVoiceHandler implements LazyWakeupManager.LazyWakeupListener, BasePresenter {
    private final IVoiceAreaUIState uiState;

    private LazyWakeupManager lazyWakeupManager;
    private boolean registered;

    private boolean mEnabled = true;

    private boolean voiceActive;

    /**
     * The base constructor cross-links the logic controller, the area helper and this handler
     * before the gesture delays are set; registered is tracked so that detach unregisters only
     * once.
     */
    public AIVoiceAreaHandler(IVoiceAreaUIState uiState, BasicVoiceAreaHandlerHelper areaHelper) {
        super(new BasicVoiceLogicController(), areaHelper);
        this.uiState = uiState;

        gestureDetector.setDelays(400L, 400L);
        lazyWakeupManager = LazyWakeupManager.getInstance();
        if (!registered) {
            RxBus.get().register(this);
            registered = true;
        }
    }

    /**
     * Always leaves the manager started: a running manager is stopped first, the listener is
     * swapped (null falls back to this handler), and then start is called.
     */
    public void setLazyWakeupListener(LazyWakeupManager.LazyWakeupListener listener) {
        if (lazyWakeupManager.isStarted()) {
            lazyWakeupManager.stop();
        }
        if (listener == null) {
            lazyWakeupManager.setListener(this);
        } else {
            lazyWakeupManager.setListener(listener);
        }
        lazyWakeupManager.start();
    }

    /**
     * A true lazyWakeup stops the manager; false restarts it with this handler as the listener.
     */
    @Subscribe
    public void onSwitchLazyWakeupEvent(SwitchLazyWakeupEvent event) {
        if (lazyWakeupManager != null) {
            if (event.lazyWakeup) {
                stopLazyWakeup();
            } else {
                setLazyWakeupListener(null);
            }
        }
    }

    public void stopLazyWakeup() {
        lazyWakeupManager.stop();
    }

    public void showLanguageView(LanguageChangedViewForAI.ILanguageChangedViewShow anchor, float pivotX) {
        areaHelper.showLanguageViewAt(anchor, pivotX);
    }

    public void hideLanguageView(LanguageChangedViewForAI.ILanguageChangedViewShow callBack) {
        areaHelper.hideLanguageView();
    }

    public void dismissLanguageView() {
        areaHelper.hideLanguageView();
    }

    public void onPullUp(LanguageChangedViewForAI.ILanguageChangedViewShow anchor, float move) {
        showLanguageView(anchor, move);
    }

    public void onPullUpFinish(LanguageChangedViewForAI.ILanguageChangedViewShow anchor) {
        areaHelper.showLanguageView(anchor);
    }

    public void onPullDown() {
        dismissLanguageView();
    }

    @Override
    public void start() {
    }

    @Override
    protected void setVoiceActive(boolean voiceActive) {
        this.voiceActive = voiceActive;
    }

    @Override
    public void onUpdateIdle() {
    }

    /**
     * When mEnabled is false, touches are dropped before they reach the base gesture handling.
     */
    @Override
    public void onTouch(int event, int x, int y) {
        if (mEnabled) {
            super.onTouch(event, x, y);
        }
    }

    @Override
    public void onUpdateInitial(boolean recognizing) {
        uiState.onUpdateInitialUIState(recognizing);
    }

    @Override
    public void onUpdatePreparing() {
        // Starts a named timing record at the moment preparation begins, before the UI changes.
        TimeRecords.startTimeLog("\u5f00\u59cb\u8bc6\u522b");
        uiState.onUpdatePreparingUIState();
    }

    @Override
    public void onUpdateListening() {
        uiState.onUpdateListeningUIState();
    }

    @Override
    public void onUpdateVolume(int volume) {
        // Sends the detector's current state along with the volume level.
        uiState.onUpdateListeningUIState(volume, gestureDetector.getState());
    }

    @Override
    public void onUpdateRecognizing(boolean cancel) {
        // In state 5, the value resetState writes, the area is reset through resetState (which
        // itself calls onUpdateInitial) instead of showing the recognizing UI.
        if (getState() == 5) {
            resetState();
        }else {
            uiState.onUpdateRecognizingUIState(cancel);
        }
    }

    @Override
    protected void onUpdateCanceling() {
        uiState.onUpdateCancelingUIState();
    }

    @Override
    public void onUpdateError(int errcode, String tip) {
        uiState.onUpdateErrorStateUI(tip);
    }

    @Override
    public void showErrorTips(String err, String... opts) {
        uiState.onUpdateErrorStateUI(err);
    }

    @Override
    public void onUpdateFinished() {
        uiState.onUpdateFinishStateUI();
    }

    public boolean isVoiceActive() {
        return voiceActive;
    }

    /**
     * The handwriting that floats over the voice panel shows only while the keymaps do.
     */
    public void setKeymapsShown(boolean shown) {
        IHandWritingView controller = getFloatController();
        if (controller != null) {
            controller.setShowing(shown);
        }
    }

    /**
     * Read from the global input service on every call; setKeymapsShown guards against a null
     * result.
     */
    public IHandWritingView getFloatController() {
        return Global.imeService.softKeyboardView.handWritingView;
    }

    public VoiceCtrlGestureDetector getVoiceGestureDetector() {
        return gestureDetector;
    }

    /**
     * True while the detector reports a press.
     */
    public boolean isTouchMode() {
        return gestureDetector.isPressed();
    }

    /**
     * Acts as a touch down plus a vibration, but only outside states 1 to 4, so a wakeup during an
     * active session is ignored.
     */
    @Override
    public void onWakeup() {
        if (!isActiveState()) {
            onTouchDown();
            VibratorProvider.vibrate(Global.imeService, 100L);
        }
    }

    /**
     * Cancels only an active session (states 1 to 4), through the same path as a long-press
     * cancel.
     */
    @Override
    public void onCancel() {
        if (isActiveState()) {
            onLongPressCancel();
        }
    }

    /**
     * The base reset runs first, so the state is already 5 when the error UI is cleared.
     */
    @Override
    public void resetToIdle() {
        super.resetToIdle();
        uiState.onUpdateErrorResetUIState();
    }

    public void setWakeupEnabled(boolean enabled) {
        lazyWakeupManager.setTriggerEnabled(enabled);
    }

    /**
     * The base detach clears the panel entrance, resets the detector and finishes voice; then
     * wakeup stops, the bus registration is undone and the manager's listener is cleared so it no
     * longer calls back here.
     */
    @Override
    public void onPresenterDetach() {
        super.onPresenterDetach();
        stopLazyWakeup();
        if (registered) {
            RxBus.get().unregister(this);
            registered = false;
        }
        lazyWakeupManager.setListener(null);
    }

    @Override
    public void setIsUsingOfflineVoice(boolean usingOfflineVoice) {
        super.setIsUsingOfflineVoice(usingOfflineVoice);
        InnerEventBus.getInstance().post(new UsingOfflineVoiceEvent(usingOfflineVoice));
    }

    @Override
    public void onGestureEnd() {
        ActionLogger.getInstance().addCount(844);
        onCancelFinished();
    }

    /**
     * Calls the base onGestureEnd explicitly, which resets state and cancels voice; calling the
     * overridden version here would recurse back into this method.
     */
    public void onCancelFinished() {
        super.onGestureEnd();
        uiState.onUpdateCancelImplemented();
    }
}
