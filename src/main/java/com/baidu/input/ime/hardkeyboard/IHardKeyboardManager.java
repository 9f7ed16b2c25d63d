package com.baidu.input.ime.hardkeyboard;

import android.view.View;

/**
 * The candidate bar shown beside the cursor while a hardware keyboard types.
 */
public interface IHardKeyboardManager {

    boolean isShowing();

    void show(View parent);

    void dismiss();

    /**
     * Moves the bar to the cursor: left from the screen's left edge, bottom from its bottom edge.
     */
    void updatePosition(int left, int bottom);
}
