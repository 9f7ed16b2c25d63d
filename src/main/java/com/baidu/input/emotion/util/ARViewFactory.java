package com.baidu.input.emotion.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.emotion.R;

/**
 * AR 面板上临时叠加的提示视图。
 */
public class ARViewFactory {

    private static final int HINT_MASK_COLOR = 0x99000000;

    /**
     * A dimmed overlay with the picture of the drag, pinch and rotate gestures; with withText the
     * hint line is shown under it. A non-null listener is called on a tap on the overlay.
     */
    public static View createGestureHintView(Context context, boolean withText, View.OnClickListener listener) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(HINT_MASK_COLOR);

        ImageView gesture = new ImageView(context);
        gesture.setImageResource(R.drawable.ar_gesture_hint);
        layout.addView(gesture, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        if (withText) {
            TextView text = new TextView(context);
            text.setText(R.string.ar_gesture_hint_text);
            text.setTextColor(0xFFFFFFFF);
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            textParams.bottomMargin = PixelUtils.dip2px(context, 24);
            layout.addView(text, textParams);
        }

        if (listener != null) {
            layout.setOnClickListener(listener);
        }
        return layout;
    }
}
