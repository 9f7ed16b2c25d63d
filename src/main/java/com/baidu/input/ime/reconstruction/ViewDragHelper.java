/*
 * Keeps the current drag state and captured view, and reports each state change to a Callback
 * whose default does nothing.
 */
package com.baidu.input.ime.reconstruction;

import android.view.View;
import android.view.animation.Interpolator;

public class ViewDragHelper {

    /**
     * Quintic ease-out f(t) = (t - 1)^5 + 1: 0 at t 0, 1 at t 1 and 0.96875 at t 0.5, so most of
     * the motion happens early.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0F;
            return t * t * t * t * t + 1.0F;
        }
    };

    private Callback callback;

    private View mCapturedView;
    private int mDragState;

    public ViewDragHelper(Callback callback) {
        this.callback = callback;
    }

    /**
     * The callback given to the constructor fires only on an actual change. Entering state 0 also
     * drops the captured view.
     */
    void setDragState(int state) {
        if(mDragState != state) {
            mDragState = state;
            callback.onDragStateChanged(mDragState);
            if (mDragState == 0) {
                mCapturedView = null;
            }
        }
    }

    public static abstract class Callback {

        public void onDragStateChanged(int state) {
        }

    }

}
