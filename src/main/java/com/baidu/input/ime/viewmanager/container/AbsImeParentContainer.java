/*
 * FrameLayout base for the IME's parent containers that records the wall-clock times of attach,
 * touch dispatch or draw, and touch, and forwards window events to an IImeParentContainer. A
 * visibility change first updates needsWindowShow, then reaches the impl. dispatchDraw sends
 * notifyWindowShow once per showing, and only after the impl reports the service ready.
 * isWindowReady and getTimestampInfo read this shared state.
 */
package com.baidu.input.ime.viewmanager.container;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
public abstract class AbsImeParentContainer extends FrameLayout {
    private long lastDispatchTime;
    private long lastAttachTime;
    private long lastTouchTime;
    private long notifyWindowShowTime;
    /**
     * Starts true so the first qualifying draw notifies; it is set back to true each time the
     * window goes GONE.
     */
    private boolean needsWindowShow = true;

    private IImeParentContainer containerImpl;

    AbsImeParentContainer(Context context, IImeParentContainer impl) {
        super(context);
        containerImpl = impl;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        lastAttachTime = System.currentTimeMillis();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == GONE) {
            needsWindowShow = true;
        }
        if (containerImpl != null) {
            containerImpl.onWindowVisibilityChanged(visibility);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);
        // Touch dispatch and draw both write this field, so it holds whichever happened last.
        lastDispatchTime = System.currentTimeMillis();
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        lastTouchTime = System.currentTimeMillis();
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        lastDispatchTime = System.currentTimeMillis();
        // While the service is not ready, needsWindowShow stays true, so a later draw retries the
        // notification.
        if (containerImpl == null || !containerImpl.isServiceReady()) {
            return;
        }
        if (needsWindowShow) {
            containerImpl.notifyWindowShow();
            needsWindowShow = false;
            notifyWindowShowTime = System.currentTimeMillis();
        }
    }

    public boolean isWindowReady() {
        // A null impl counts as ready because there is nothing to notify.
        return containerImpl == null || !needsWindowShow;
    }

    public String getTimestampInfo() {
        StringBuilder sb = new StringBuilder();
        // The order is dispatch, notify, attach, touch, each followed by a space, e.g. "5 3 1 4 ".
        sb.append(lastDispatchTime).append(" ").append(notifyWindowShowTime).append(" ")
                .append(lastAttachTime).append(" ").append(lastTouchTime).append(" ");
        return sb.toString();
    }

    public long getNotifyWindowShowTimestamp() {
        return notifyWindowShowTime;
    }

    public void setContainerImpl(IImeParentContainer impl) {
        this.containerImpl = impl;
    }
}
