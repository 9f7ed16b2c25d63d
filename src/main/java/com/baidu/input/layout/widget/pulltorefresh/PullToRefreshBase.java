package com.baidu.input.layout.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Wraps a list so that pulling it past its first item (mode 1), past its last item (mode 2) or
 * both (mode 3) shows a loading indicator and asks the {@link OnRefreshListener} for new data.
 * The indicator stays until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    public static final int MODE_PULL_FROM_START = 1;
    public static final int MODE_PULL_FROM_END = 2;

    public interface OnRefreshListener {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    private static final float FRICTION = 2.0f;

    private final int mode;
    private T refreshableView;
    private FrameLayout headerLayout;
    private FrameLayout footerLayout;
    private int indicatorSize;
    private int touchSlop;
    private boolean pullToRefreshEnabled = true;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private boolean beingDragged;
    private int pullDirection;
    private float initialY;
    private float lastY;

    public PullToRefreshBase(Context context) {
        this(context, MODE_PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, int mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mode = MODE_PULL_FROM_START;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorSize = (int) (48 * context.getResources().getDisplayMetrics().density);
        headerLayout = createIndicator(context);
        footerLayout = createIndicator(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorSize));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorSize));
        setPadding(0, -indicatorSize, 0, -indicatorSize);
    }

    private FrameLayout createIndicator(Context context) {
        FrameLayout layout = new FrameLayout(context);
        ProgressBar bar = new ProgressBar(context);
        int size = indicatorSize * 2 / 3;
        layout.addView(bar, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return layout;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullToRefreshEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        scrollTo(0, 0);
    }

    private boolean isReadyForPullStart() {
        if (refreshableView.getCount() == 0) {
            return true;
        }
        View first = refreshableView.getChildAt(0);
        return refreshableView.getFirstVisiblePosition() == 0 && first != null
                && first.getTop() >= refreshableView.getPaddingTop();
    }

    private boolean isReadyForPullEnd() {
        int count = refreshableView.getCount();
        if (count == 0) {
            return true;
        }
        View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
        return refreshableView.getLastVisiblePosition() == count - 1 && last != null
                && last.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pullToRefreshEnabled || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (Math.abs(dy) > touchSlop) {
                    if (dy > 0 && (mode & MODE_PULL_FROM_START) != 0 && isReadyForPullStart()) {
                        pullDirection = MODE_PULL_FROM_START;
                        beingDragged = true;
                    } else if (dy < 0 && (mode & MODE_PULL_FROM_END) != 0 && isReadyForPullEnd()) {
                        pullDirection = MODE_PULL_FROM_END;
                        beingDragged = true;
                    }
                    lastY = ev.getY();
                }
                break;
            default:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pullToRefreshEnabled || refreshing || !beingDragged) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastY = ev.getY();
                int scroll = Math.round((initialY - lastY) / FRICTION);
                if (pullDirection == MODE_PULL_FROM_START) {
                    scrollTo(0, Math.min(0, scroll));
                } else {
                    scrollTo(0, Math.max(0, scroll));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                if (Math.abs(getScrollY()) >= indicatorSize && onRefreshListener != null) {
                    refreshing = true;
                    scrollTo(0, pullDirection == MODE_PULL_FROM_START ? -indicatorSize : indicatorSize);
                    if (pullDirection == MODE_PULL_FROM_START) {
                        onRefreshListener.onPullDownToRefresh();
                    } else {
                        onRefreshListener.onPullUpToRefresh();
                    }
                } else {
                    scrollTo(0, 0);
                }
                return true;
            default:
                return true;
        }
    }
}
