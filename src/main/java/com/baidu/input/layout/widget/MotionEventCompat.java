/*
 * getActionMasked strips the pointer-index bits from an event's action and keeps only the action
 * code. The static block picks an implementation by SDK level, but neither implementation has
 * members.
 */
package com.baidu.input.layout.widget;

import android.os.Build;
import android.view.MotionEvent;

public class MotionEventCompat {
    interface MotionEventVersionImpl {
    }

    static class BaseMotionEventVersionImpl implements MotionEventVersionImpl {
    }

    static class EclairMotionEventVersionImpl implements MotionEventVersionImpl {
    }


    static MotionEventVersionImpl impl;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            impl = new EclairMotionEventVersionImpl();
        } else {
            impl = new BaseMotionEventVersionImpl();
        }
    }

    /**
     * Example: a pointer-down for pointer 1 is 0x0105, and masking with 0xff gives 5.
     */
    public static int getActionMasked(MotionEvent event) {
    			return event.getAction() & MotionEvent.ACTION_MASK;
    }

}
