package com.baidu.input.ime;

import android.view.MotionEvent;

/**
 * The bar that shows the text being composed above the candidates: the standard InputBarView
 * (type 0) or the quadratic bar drawn in the candidate area (type 1). run() steps its repeated
 * paging while a side is held.
 */
public interface IInputBarView extends Runnable {

    byte getType();

    void init();

    boolean isShowing();

    void showBar(boolean cloudbarVisible);

    /**
     * Hides the bar and leaves composing mode.
     */
    void hidePopup();

    /**
     * Hides the bar, records leaving mode 2 and tells the listeners.
     */
    void hideAndNotify();

    /**
     * Hides the bar and stops listening for events.
     */
    void unbindEvents();

    void setOffset(int offset);

    void setInputState(byte mode);

    boolean goToNextPage();

    boolean goToPreviousPage();

    void dispatchEvent(MotionEvent event);

    void invalidateContent();

    void postInvalidateContent();
}
