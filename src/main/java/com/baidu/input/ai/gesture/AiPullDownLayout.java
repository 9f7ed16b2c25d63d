package com.baidu.input.ai.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.input.pub.Global;
import com.baidu.input.view.container.IViewContainer;
import com.baidu.input.view.container.ViewContainer;

/**
 * Transparent layer over the candidate bar and the keyboard that pulls the drawer down. A drag
 * may start only where the controller allows it; the distance goes to the scroll callback, and a
 * release past a third of the height leaves the drawer open until the next touch closes it.
 */
public class AiPullDownLayout extends FrameLayout {

    private IAiPullDownController pullDownController;
    private ScrollDistanceCallback scrollCallback;
    private boolean shown;
    private boolean closed = true;
    private boolean dragging;
    private float downY;

    public AiPullDownLayout(Context context) {
        super(context);
    }

    public void setPullDownController(IAiPullDownController controller) {
        pullDownController = controller;
    }

    public void setScrollCallback(ScrollDistanceCallback callback) {
        scrollCallback = callback;
    }

    public boolean isClosed() {
        return closed;
    }

    public void show() {
        if (shown) {
            return;
        }
        IViewContainer vc = ViewContainer.getViewContainer("KEY_CAND");
        vc.addView(this, Global.screenWidth, Global.topOffset + Global.keyboardHeight);
        shown = true;
    }

    public void dismiss() {
        if (!shown) {
            return;
        }
        setDistance(0);
        closed = true;
        dragging = false;
        ViewContainer.getViewContainer("KEY_CAND").removeView(this);
        shown = false;
    }

    private void setDistance(float distance) {
        if (scrollCallback != null) {
            scrollCallback.onScrollDistance(distance);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!closed) {
                    setDistance(0);
                    closed = true;
                    return true;
                }
                IAiPullDownController controller = pullDownController;
                dragging = controller != null && controller.isDrawerEnabled()
                        && controller.isDrawerStartEnabled(ev.getX(), ev.getY());
                downY = ev.getY();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    setDistance(Math.max(0, ev.getY() - downY));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float distance = ev.getY() - downY;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance > getHeight() / 3f) {
                        closed = false;
                        setDistance(getHeight());
                    } else {
                        setDistance(0);
                    }
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }
}
