package com.baidu.input.emotion.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
    public static RelativeLayout createGestureHintView(Context context, boolean withText, View.OnClickListener listener) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundColor(HINT_MASK_COLOR);

        ImageView gesture = new ImageView(context);
        gesture.setImageResource(R.drawable.ar_gesture_hint);
        RelativeLayout.LayoutParams gestureParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        gestureParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(gesture, gestureParams);

        if (withText) {
            TextView text = new TextView(context);
            text.setText(R.string.ar_gesture_hint_text);
            text.setTextColor(0xFFFFFFFF);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            textParams.bottomMargin = PixelUtils.dip2px(context, 24);
            layout.addView(text, textParams);
        }

        if (listener != null) {
            layout.setOnClickListener(listener);
        }
        return layout;
    }
}
