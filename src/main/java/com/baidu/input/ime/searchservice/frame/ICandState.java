/*
 * Contract for the candidate-area states the IME service switches between. It covers the
 * lifecycle, view placement, touch and height, voice control, and click handlers that may move the
 * service to another state.
 */
package com.baidu.input.ime.searchservice.frame;

import android.view.MotionEvent;

public interface ICandState extends IInnerCandState {

    void activate();

    int getType();

    void showInputView();

    void dispatchTouch(MotionEvent me);

    int getCandAreaHeight();

    void clickMock();

    void clickFloatMode();

    void clickSearch();

    void clickFloatTinyVoice(boolean filterSettings);

    void start();

    /**
     * start and stop bracket the period when the state is on; the base class attaches and removes
     * its layout listener in them.
     */
    void stop(boolean restart);

    /**
     * Called by the service when it switches to this state, before resetViews and start.
     */
    void onEnter();

    void resetViews();

    void onExit(boolean restart);

    void onNightModeChanged(boolean nightMode);

    boolean isFloatState();

    boolean isVoiceActive();

    void pauseVoice();

    void resumeVoice();

    void closeVoice();

    void release();

    boolean isVoiceSupported();

    boolean isFloatSupported();

    void clickGameFloatMode();

    void goToSearchService(SearchServiceCandStateConfiguration config);

    void clickTinyVoice(boolean autoEntrance);

    void clickHardKeyboard();

    void notifyVoiceState(boolean show);

    boolean isVoiceShowing();

    boolean isSearchServiceOn();

    boolean isMockOn();
}
