/*
 * A one-pixel-tall, unfocusable, disabled placeholder view as wide as the default keyboard, whose
 * draw and layout passes drive the floating keyboard container. In float mode, drawing shows the
 * container anchored to this view if it is not already showing. Each layout pass in float mode
 * refreshes the container and repositions any showing more-candidate or keymap popup so they
 * follow it.
 */
package com.baidu.input.ime.floatmode;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.input.pub.Global;

public class FakeSoftView extends View {
    Context context;

    View selfView;

    public FakeSoftView(Context context) {
        super(context);
        this.context = context;
        setFocusable(false);
        setEnabled(false);
        // Kept so onDraw can pass this view to the container as its anchor.
        selfView = this;
        setBackgroundColor(0x1000000);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        setMeasuredDimension(Global.keyboardWidthDefault, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // While tiny voice is on, every draw dismisses the keymap popup, whether or not it is
        // currently showing.
        if ( Global.imeService.isTinyVoiceOn() && null != Global.keymapPopupView ) {
            Global.keymapPopupView.dismiss();
        }
        if (Global.isFloatMode() && !KeyboardFloatingContainer.getInstance(context).isShowing()) {
            KeyboardFloatingContainer.getInstance(context).show(selfView);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (Global.isFloatMode()) {
            KeyboardFloatingContainer.getInstance(context).update(true);

            if (null != Global.imeService.moreCandidateView && Global.imeService.moreCandidateView.isShowing()) {
                Global.imeService.moreCandidateView.onLayoutChanged();
            }

            if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
                Global.keymapPopupView.update();
            }
        }
    }
}
