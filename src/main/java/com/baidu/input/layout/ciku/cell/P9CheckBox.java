/*
 * Turns a cancelled touch into a release by rewriting ACTION_CANCEL events to ACTION_UP before the
 * CheckBox handles them. A gesture taken over by a parent view therefore ends the way a lifted
 * finger does.
 */
package com.baidu.input.layout.ciku.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

/*
 * 将 cancel 事件当作 up 事件处理的 CheckBox
 */
public class P9CheckBox extends CheckBox {
    public P9CheckBox(Context context) {
        super(context);
    }

    public P9CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public P9CheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            event.setAction(MotionEvent.ACTION_UP);
        }
        return super.onTouchEvent(event);
    }
}
