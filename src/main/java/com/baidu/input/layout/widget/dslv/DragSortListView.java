package com.baidu.input.layout.widget.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose items can be dragged to a new position. A {@link FloatViewManager} supplies the
 * view that follows the finger; the {@link DragStateListener} hears when a drag starts and where
 * the item was dropped, and reorders the adapter itself.
 */
public class DragSortListView extends ListView {

    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    public interface DragStateListener {
        void onDragStarted(int position);

        void onItemMoved(int from, int to);
    }

    private boolean dragEnabled = true;
    private FloatViewManager floatViewManager;
    private DragStateListener dragStateListener;

    private View floatView;
    private int srcPos = INVALID_POSITION;
    private int floatPos = INVALID_POSITION;
    private int floatTop;
    private int touchOffsetY;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDragStateListener(DragStateListener listener) {
        dragStateListener = listener;
    }

    public boolean isDragging() {
        return floatView != null;
    }

    /**
     * Lifts the item at position; touchOffsetY is the touch point's distance from the item's top.
     */
    public boolean startDrag(int position, int touchOffsetY) {
        if (!dragEnabled || floatView != null || floatViewManager == null) {
            return false;
        }
        View item = getChildAt(position - getFirstVisiblePosition());
        if (item == null) {
            return false;
        }
        View v = floatViewManager.onCreateFloatView(position);
        if (v == null) {
            return false;
        }
        v.measure(MeasureSpec.makeMeasureSpec(item.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(item.getHeight(), MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        floatView = v;
        srcPos = position;
        floatPos = position;
        floatTop = item.getTop();
        this.touchOffsetY = touchOffsetY;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (dragStateListener != null) {
            dragStateListener.onDragStarted(position);
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloatView((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                moveFloatView((int) ev.getX(), (int) ev.getY());
                stopDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(false);
                break;
            default:
                break;
        }
        return true;
    }

    public void cancelDrag() {
        if (floatView != null) {
            stopDrag(false);
        }
    }

    private void moveFloatView(int x, int y) {
        int height = floatView.getHeight();
        floatTop = Math.max(0, Math.min(y - touchOffsetY, getHeight() - height));
        int pos = pointToPosition(x, floatTop + height / 2);
        if (pos != INVALID_POSITION && pos >= getHeaderViewsCount()
                && pos < getCount() - getFooterViewsCount()) {
            floatPos = pos;
        }
        invalidate();
    }

    private void stopDrag(boolean drop) {
        View v = floatView;
        floatView = null;
        if (drop && dragStateListener != null && floatPos != srcPos) {
            dragStateListener.onItemMoved(srcPos - getHeaderViewsCount(), floatPos - getHeaderViewsCount());
        }
        if (floatViewManager != null) {
            floatViewManager.onDestroyFloatView(v);
        }
        srcPos = INVALID_POSITION;
        floatPos = INVALID_POSITION;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(0, floatTop);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
