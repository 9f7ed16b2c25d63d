package com.baidu.input.ime.searchservice.frame;

import android.view.MotionEvent;

/**
 * One candidate-area mode of the IME service. The service moves between modes with
 * changeCandState.
 */
public interface ICandState extends IInnerCandState {

    void activate();

    int getType();

    void showInputView();

    void dispatchTouchEvent2(MotionEvent me);

    int getCandAreaHeight();

    void clickVoiceEntry();

    void clickFloatMode();

    void clickSearch();

    void clickVoiceBar(boolean filterSettings);

    /**
     * start and stop bracket the time this state is active. stop clears the flag that release
     * checks.
     */
    void start();

    void stop(boolean restart);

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
