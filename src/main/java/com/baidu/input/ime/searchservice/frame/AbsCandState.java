/*
 * Base class for the candidate-area states that the IME service switches between. It owns an
 * InnerCandState, which decides whether a voice bar or the plain candidates view fills the
 * candidate area, and it forwards most voice calls there. Between start and stop it listens for
 * global layouts on the candidate view's parent and posts a CandAreaChangeEvent when the measured
 * height changes. Subclasses supply the candidates and input views, and the click and mode-switch
 * hooks here are empty for them to override.
 */
package com.baidu.input.ime.searchservice.frame;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.pubevent.CandAreaChangeEvent;
import com.baidu.input.pub.Global;

public abstract class AbsCandState implements ViewTreeObserver.OnGlobalLayoutListener, ICandState {
    protected final ImeService service;
    /**
     * True between start and stop; release checks it to decide whether stop must run.
     */
    protected boolean on;

    /**
     * The last height posted; 0 means no height has been posted since the listener was added.
     */
    private int candAreaHeight;
    private final InnerCandState innerState;

    public AbsCandState(ImeService service) {
        this.service = service;
        innerState = new InnerCandState(this);
    }

    public static int getVoiceEntranceCandHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.voice_entrance_cand_height);
    }

    @Override
    public boolean isSearchServiceOn() {
        return false;
    }

    @Override
    public boolean isMockOn() {
        return false;
    }

    protected boolean isCandViewShown() {
        return true;
    }

    /**
     * A view that already has a parent cannot be added to another ViewGroup, so views are detached
     * before being handed on.
     */
    public void removeViewFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    @Override
    public void activate() {
        innerState.activate();
    }

    @Override
    public void showInputView() {
        // Nothing happens when the subclass returns no input view.
        if (getInputView() != null) {
            if (getInputView().getParent() != null) {
                removeViewFromParent(getInputView());
            }
            service.setInputView(getInputView());
        }
    }

    @Override
    public void start() {
        on = true;
        addLayoutListener();
    }

    @Override
    public void stop(boolean restart) {
        // Stopping removes the listener, which also zeroes the stored height, and then releases
        // the voice bar through onRelease.
        on = false;
        removeLayoutListener();
        onRelease();
    }

    /**
     * Every state entered shows its own candidate area.
     */
    @Override
    public void onEnter() {
        activate();
    }

    /**
     * The input view, which the standard and the search service states share, so the service
     * skips this between those two.
     */
    @Override
    public void resetViews() {
        showInputView();
    }

    @Override
    public void onExit(boolean restart) {
        stop(restart);
    }

    @Override
    public void onNightModeChanged(boolean nightMode) {
        notifyVoiceState(nightMode);
    }

    @Override
    public boolean isFloatState() {
        return false;
    }

    @Override
    public boolean isVoiceActive() {
        return innerState.isVoiceActive();
    }

    @Override
    public void pauseVoice() {
        innerState.pauseVoice();
    }

    @Override
    public void resumeVoice() {
        // Resuming re-evaluates the voice mode from scratch instead of directly undoing
        // pauseVoice.
        refreshVoiceState();
    }

    @Override
    public void closeVoice() {
        innerState.closeVoice();
    }

    @Override
    public void onGlobalLayout() {
        // Layouts can still arrive after another state became current; only the current state
        // reports heights.
        if (Global.imeService.getCurentState() != this) {
            return;
        }

        View candView = getCandView();
        if (candView != null) {
            int newHeight = candView.getHeight();
            // A zero height is ignored rather than posted, and candAreaHeight keeps its previous
            // value.
            if (newHeight == 0) {
                return;
            }

            // Example: successive layouts of 120, 120 and 150 post two events, one for 120 and one
            // for 150.
            if (newHeight != candAreaHeight) {
                candAreaHeight = newHeight;
                notifyAreaChanged();
            }
        }
    }

    private void notifyAreaChanged() {
        InnerEventBus.getInstance().post(new CandAreaChangeEvent(candAreaHeight));
    }

    @Override
    public void dispatchTouch(final MotionEvent me) {
        if (getCandView() != null) {
            getCandView().dispatchTouchEvent(me);
        }
    }

    @Override
    public void release() {
        // When started, stop already calls onRelease, so each path releases the inner state
        // exactly once.
        if (on) {
            stop(false);
            return;
        }
        onRelease();
    }

    public void onRelease() {
        innerState.onRelease();
    }

    /**
     * The listener sits on the parent of the view that InnerCandState currently returns, so it is
     * attached only if that view already has a parent.
     */
    private void addLayoutListener() {
        View candParentView = getCandParentView();
        if (candParentView != null) {
            candParentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private void removeLayoutListener() {
        View candParentView = getCandParentView();
        if (candParentView != null) {
            ViewTreeObserver vto = candParentView.getViewTreeObserver();
            vto.removeGlobalOnLayoutListener(this);
        }
        // Resetting lets the first layout after the next start post the height again, even if it
        // has not changed.
        candAreaHeight = 0;
    }

    private View getCandParentView() {
        View candView = innerState.getCandView();
        if (candView != null) {
            ViewParent parent = candView.getParent();
            if (parent != null && parent instanceof View) {
                return (View) parent;
            }
        }
        return null;
    }

    @Override
    public int getCandAreaHeight() {
        // Reads the live height of the current candidate view, not the cached candAreaHeight.
        View candView = getCandView();
        if (candView != null) {
            return candView.getHeight();
        }
        return 0;
    }

    @Override
    public void clickSearch() { }

    @Override
    public void clickFloatMode() { }

    @Override
    public void clickMock() { }

    @Override
    public void clickFloatTinyVoice(boolean filterSettings) { }

    @Override
    public void clickTinyVoice(boolean autoEntrance) {

    }

    @Override
    public void clickGameFloatMode() {

    }

    @Override
    public void goToSearchService(SearchServiceCandStateConfiguration config) {

    }

    @Override
    public void notifyVoiceState(boolean show) {
        innerState.notifyVoiceState(show);
    }

    @Override
    public boolean isVoiceShowing() {
        return false;
    }

    protected abstract View getCandidatesView();

    protected abstract View getInputView();

    public final byte getVoiceMode() {
        return innerState.getVoiceMode();
    }

    public final View getCandView() {
        return innerState.getCandView();
    }

    public final void resetVoiceMode() {
        innerState.resetVoiceMode();
    }

    @Override
    public final boolean isVoiceShown() {
        return innerState.isVoiceShown();
    }

    @Override
    public final void refreshVoiceState() {
        innerState.refreshVoiceState();
    }

    @Override
    public void clickHardKeyboard() {

    }
}
