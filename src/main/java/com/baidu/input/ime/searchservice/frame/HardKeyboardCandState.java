/*
 * Candidate state of type 6 that owns one HardKeyboardManager for its lifetime. Like the float
 * state, it places fakeSoftViewPrimary and fakeSoftViewSecondary, hides the candidates view,
 * routes touches and height to service.candidateView, and supports neither voice nor float mode.
 * Clicks on search, float, mock and float tiny voice do nothing, while the hard keyboard click
 * leaves this state.
 */
package com.baidu.input.ime.searchservice.frame;

import android.view.MotionEvent;
import android.view.View;

import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.hardkeyboard.HardKeyboardManager;
import com.baidu.input.ime.hardkeyboard.IHardKeyboardManager;
import com.baidu.input.pub.Global;

public class HardKeyboardCandState extends AbsCandState {

    private final IHardKeyboardManager hardKeyboardManager;

    public HardKeyboardCandState(ImeService service) {
        super(service);
        hardKeyboardManager = new HardKeyboardManager(service);
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public void clickSearch() {

    }

    @Override
    public void clickFloatMode() {

    }

    @Override
    public void clickMock() {

    }

    @Override
    public void clickFloatTinyVoice(boolean filterSettings) {

    }

    @Override
    public void clickHardKeyboard() {
        // Returns to the state reported by getResetCandState, or to the standard state when that
        // is null.
        ICandState lastState = Global.imeService.getResetCandState();
        if (lastState != null) {
            Global.imeService.changeCandState(lastState);
        } else {
            Global.imeService.changeCandState(Global.imeService.getStandardCandState());
        }
    }

    @Override
    protected View getCandidatesView() {
        return service.fakeSoftViewPrimary;
    }

    @Override
    protected boolean isCandViewShown() {
        return false;
    }

    @Override
    protected View getInputView() {
        return service.fakeSoftViewSecondary;
    }

    @Override
    public void dispatchTouch(final MotionEvent me) {
        if (service.candidateView != null) {
            service.candidateView.dispatchTouchEvent(me);
        }
    }

    @Override
    public int getCandAreaHeight() {
        if (service.candidateView != null) {
            return service.candidateView.getHeight();
        }
        return 0;
    }

    @Override
    public boolean isVoiceSupported() {
        return false;
    }

    @Override
    public boolean isFloatSupported() {
        return false;
    }

    @Override
    public void onRelease() {
        // The inner voice state is released first, then the manager is dismissed; both release and
        // stop reach this point through onRelease.
        super.onRelease();
        hardKeyboardManager.dismiss();
    }

    public IHardKeyboardManager getHardKeyboardManager() {
        return hardKeyboardManager;
    }
}
