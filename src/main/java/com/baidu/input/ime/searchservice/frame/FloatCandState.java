/*
 * Candidate state of type 1 for float mode. It places the service's fakeSoftViewPrimary and
 * fakeSoftViewSecondary, keeps the candidates view hidden, and takes touches and height from the
 * service's candidateView. Voice is unsupported, so the inner voice logic never shows a bar here.
 * Its click handlers move the service to the standard, game-float or tiny-voice float state, or
 * run the search handler.
 */
package com.baidu.input.ime.searchservice.frame;

import android.view.MotionEvent;
import android.view.View;

import com.baidu.aiboard.ImeService;
import com.baidu.input.pub.Global;

public class FloatCandState extends AbsCandState {
    public FloatCandState(ImeService service) {
        super(service);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void clickSearch() {
        service.inputEventHandler.handleSearchClick();
    }

    @Override
    public void clickFloatMode() {
        service.changeCandState(service.getStandardCandState());
    }

    @Override
    public boolean isFloatState() {
        return true;
    }

    @Override
    protected View getCandidatesView() {
        return service.fakeSoftViewPrimary;
    }

    /**
     * Returning false makes InnerCandState.showCandView call setCandidatesViewShown(false).
     */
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
        return true;
    }

    @Override
    public void clickGameFloatMode() {
        service.changeCandState(service.getGameFloatCandState());
    }

    @Override
    public void clickTinyVoice(boolean autoEntrance) {
        service.changeCandState(service.getTinyVoiceFloatCandState());
        Global.imeService.inputStat.addActionCount((byte) 53);
        // Only an automatic entrance also requests the tiny voice view, after the state change and
        // the action count.
        if (autoEntrance) {
            Global.imeService.requestVoiceTinyView();
        }
    }
}
