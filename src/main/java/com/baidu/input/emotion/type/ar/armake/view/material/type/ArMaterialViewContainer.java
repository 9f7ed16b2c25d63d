/*
 * LinearLayout that can block touches to itself and all its children: while touchEnabled is false,
 * dispatchTouchEvent reports each event as handled without passing it on. Touches start blocked;
 * clickable(true) lets them through.
 */
package com.baidu.input.emotion.type.ar.armake.view.material.type;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ArMaterialViewContainer extends LinearLayout {
    private boolean touchEnabled = false;

    public ArMaterialViewContainer(final Context context) {
        super(context);
    }

    public ArMaterialViewContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ArMaterialViewContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArMaterialViewContainer(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            // Returning true tells the parent the event was consumed, so no child ever sees it.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void clickable(boolean enable) {
        touchEnabled = enable;
    }
}
