package com.baidu.input.ime.front.pub;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Gives one background picture a pressed look: it is drawn at half opacity while the view is
 * pressed or selected.
 */
public class BackgroundStateListDrawable extends StateListDrawable {

    private static final int ALPHA_NORMAL = 0xff;

    private static final int ALPHA_PRESSED = 0x80;

    public BackgroundStateListDrawable(Drawable drawable) {
        addState(new int[0], drawable);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressed = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected) {
                pressed = true;
            }
        }
        setAlpha(pressed ? ALPHA_PRESSED : ALPHA_NORMAL);
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
