/*
 * Connects the voice gestures and recognition callbacks inherited from AbsVoiceHandler to a popup
 * on Global.keymapPopupView, drawn by SearchSceneVoiceAreaDelegate, and to a hint TextView. A
 * short or long press shows the popup, sets a one-time hint and records the press kind in
 * lastVoiceState. That value later picks the action-log event when state 5 arrives or the
 * presenter pauses. onTouchDown swaps the voice panel entrance to 8, and run, registered as the
 * delegate's dismiss callback, restores it. Errors, gesture end, switch-off and detach hide the
 * popup.
 */
package com.baidu.input.ime.voicerecognize.ui;

import android.widget.TextView;

import com.baidu.ActionLogger;
import com.baidu.input.R;
import com.baidu.input.ime.editor.popupdelegate.SearchSceneVoiceAreaDelegate;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.searchservice.utils.VoiceEntryWLManager;
import com.baidu.input.ime.voicerecognize.controller.BasicVoiceLogicController;
import com.baidu.input.ime.voicerecognize.helper.SearchSceneVoiceHandlerHelper;
import com.baidu.input.pub.Global;

/**
 * 类名：SceneVoiceAreaHandler类
 * 描述：语音识别主要的逻辑类，接受触控事件输入类处理，同时更新UI显示
 */
public class SceneVoiceAreaHandler extends AbsVoiceHandler implements Runnable {
    private SearchSceneVoiceAreaDelegate delegate;
    private final TextView hintView;

    /**
     * Entrance saved by onTouchDown; -1 when nothing is saved.
     */
    private int savedEntrance = -1;

    /**
     * -1 means no active press, 0 follows a short press and 1 follows a long press.
     */
    private byte lastVoiceState = -1;

    /**
     * True while the hint view shows the default text; only the first press after a reset replaces
     * it.
     */
    private boolean hintPending = true;
    private boolean mEnabled = true;

    public SceneVoiceAreaHandler(TextView hintView, int skinId, String rsmId) {
        super(new BasicVoiceLogicController(), new SearchSceneVoiceHandlerHelper(skinId, rsmId));
        this.hintView = hintView;

        gestureDetector.setDelays(400, 400);

        delegate = new SearchSceneVoiceAreaDelegate(Global.keymapPopupView);
        delegate.setDismissCallback(this);
    }

    @Override
    protected void setVoiceActive(boolean active) {
        // empty
    }

    private void hidePopup() {
        if (Global.keymapPopupView.isShowing()) {
            Global.keymapPopupView.dismiss();
        }
    }

    private void showPopup() {
        // If the popup already shows a delegate of this type, only the voice layout is
        // reinitialised and the popup is not set up again.
        if (Global.keymapPopupView.isShowing() && Global.keymapPopupView.getPopupHandler() instanceof SearchSceneVoiceAreaDelegate) {
            delegate.initVoiceLayout();
            return;
        }

        Global.keymapPopupView.setPopupHandler(delegate, (byte) 0x25);
        Global.keymapPopupView.showPopup(Global.imeService.getKeymapViewManager().getKeymapView(), true);
    }

    @Override
    public void onPresenterDetach() {
        super.onPresenterDetach();
        hidePopup();
    }

    @Override
    public void onTouch(int action, int x, int y) {
        // While disabled through setEnabled, touches are dropped before they reach the base
        // gesture handling.
        if (mEnabled) {
            super.onTouch(action, x, y);
        }
    }

    @Override
    public void onTouchDown() {
        // Only for a nonzero gesture state, and before the base handler sees the touch: a showing
        // popup is dismissed, the press kind cleared and the current entrance saved before it is
        // set to 8.
        if (gestureDetector.getState() != 0 && Global.keymapPopupView.isShowing()) {
            Global.keymapPopupView.dismiss();
        }

        if (gestureDetector.getState() != 0) {
            lastVoiceState = -1;

            savedEntrance = VoicePanelEntranceManager.getEntrance();
            VoicePanelEntranceManager.setEntrance(8);
        }

        super.onTouchDown();
    }

    @Override
    public void onSwitchDisabled() {
        super.onSwitchDisabled();
        hidePopup();
    }

    @Override
    public void onLongPressStart() {
        // The popup and long-press hint are set up before the base handling runs, and the press
        // kind is recorded afterwards.
        showPopup();
        updateHintText((byte) 0x01);
        super.onLongPressStart();

        lastVoiceState = 1;
    }

    @Override
    public void onLongPressCancel() {
        super.onLongPressCancel();
    }

    @Override
    public void onShortPress() {
        showPopup();
        updateHintText((byte) 0x00);
        super.onShortPress();

        lastVoiceState = 0;
    }

    @Override
    public void onPendingTap() {
        super.onPendingTap();
    }

    @Override
    public void onGestureEnd() {
        // Logs event 632 at every gesture end and clears the press kind, so a later setState or
        // pause logs nothing for this press.
        ActionLogger.getInstance().logEvent(632);

        lastVoiceState = -1;

        hidePopup();

        super.onGestureEnd();
    }

    @Override
    public void onSlideUp() {
        super.onSlideUp();
    }

    @Override
    public void onUpdateInitial(boolean animation) {
        // empty
    }

    @Override
    public void onUpdatePreparing() {
        delegate.resetVoiceView();
    }

    @Override
    public void onUpdateListening() {
        delegate.startVoiceRecording();
    }

    @Override
    public void onUpdateVolume(int db) {
        // The cancel view stays visible while the finger is sliding up; the gesture state is
        // passed to the delegate with the volume.
        if (!gestureDetector.isSlidingUp()) {
            delegate.hideCancelView();
        }

        delegate.updateVolume(db, gestureDetector.getState());
    }

    @Override
    public void onUpdateRecognizing(boolean mute) {
        delegate.startRecognition();
    }

    @Override
    protected void onUpdateCanceling() {
        delegate.showCancelView();
    }

    /**
     * 设置识别的中间结果
     */
    public void onIntermediateResult(int resultType, final String result) {
        // If the popup is not showing, it is shown again before the intermediate text is set;
        // onFinalResult does the same.
        if (Global.keymapPopupView != null && !Global.keymapPopupView.isShowing()) {
            showPopup();
        }

        delegate.setResultText(result);
    }

    /**
     * 设置识别的最终结果
     */
    public void onFinalResult(final String result, String... results) {
        if (Global.keymapPopupView != null && !Global.keymapPopupView.isShowing()) {
            showPopup();
        }
        delegate.setResultText(result);
    }

    public void onVoiceFinish() {
        // empty
    }

    @Override
    public void onUpdateError(int errcode, String tip) {
        hidePopup();
    }

    @Override
    public void showErrorTips(String err, String... opts) {
        hidePopup();
    }

    @Override
    public void onUpdateIdle() {
        // empty method
    }

    @Override
    public void setState(int state, int error) {
        // State 5 logs 626 after a short press or 628 after a long press, then clears the press
        // kind. States 0 and 6 clear it without logging. States 0, 4, 5 and 6 also restore the
        // default hint and re-arm hintPending.
        if (state == 5) {
            if (lastVoiceState == 0) {
                ActionLogger.getInstance().logEvent(626);
            } else if (lastVoiceState == 1) {
                ActionLogger.getInstance().logEvent(628);

            }
            lastVoiceState = -1;
        } else if (state == 0 || state == 6) {
            lastVoiceState = -1;
        }

        if (state == 5
                || state == 6
                || state == 4
                || state == 0) {
            updateHintText((byte) -1);
        }

        super.setState(state, error);
    }


    /**
     * Registered as the delegate's dismiss callback. It pauses first, which logs 630 if a press is
     * still active, then restores the entrance saved in onTouchDown and clears the saved value.
     */
    @Override
    public void run() {
        onPresenterPause();
        VoicePanelEntranceManager.setEntrance(savedEntrance);
        savedEntrance = -1;
    }

    @Override
    public void onPresenterPause() {
        if (lastVoiceState != -1) {
            ActionLogger.getInstance().logEvent(630);
            lastVoiceState = -1;
        }

        super.onPresenterPause();
    }

    public void setComposingText(CharSequence charSequence) {
        delegate.setResultText(charSequence);
    }

    public void finishComposingText() {
        delegate.setResultText(null);
        hidePopup();
    }

    /**
     * Flags 0x00 and 0x01 pick the click and press hint strings, each applied only while
     * hintPending is true. Any other flag, such as the -1 from setState, restores the first scene
     * text from VoiceEntryWLManager.
     */
    private void updateHintText(byte flag) {
        if (flag == 0x00) { //单击录音按钮，进入语音
            if (hintPending) {
                hintView.setText(R.string.scene_voice_bar_click_search);
                hintPending = false;
            }
        } else if (flag == 0x01) { //长按录音按钮，进入语音
            if (hintPending) {
                hintView.setText(R.string.scene_voice_bar_press_search);
                hintPending = false;
            }
        } else { //恢复默认提示
            hintView.setText(VoiceEntryWLManager.getInstance().getFirstSceneText());
            hintPending = true;
        }
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
