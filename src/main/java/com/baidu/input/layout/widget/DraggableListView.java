/*
 * Gives a ListView drag-to-reveal behaviour for its header and footer views. When the list shows
 * its first or last items and the finger pulls away from that end, the matching view is revealed
 * through padding. Its hint changes from drag to release once the pull passes 60dp, and lifting
 * the finger then calls the drag listener with that view. onTouchEvent routes moves to handleMove
 * and lift or cancel to reset. setLoadingState keeps the view fully open with a loading hint and
 * suspends drag tracking. When the view on the active side is null, applyPadding and setHintType
 * return without doing anything.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.pub.Global;

public final class DraggableListView extends ListView {
    /**
     * Extra reveal is capped at 80dp, and crossing 60dp arms the release.
     */
    private static final int MAX_DRAG_HEIGHT = (int) (80 * Global.density);
    private static final int HINT_THRESHOLD = (int) (60 * Global.density);

    private static final int HINT_NONE = 0;
    private static final int HINT_DRAG = 1;
    private static final int HINT_RELEASE = 2;
    private static final int HINT_LOADING = 3;

    private View headerView;
    private View footerView;
    private int headerHeight;
    private int footerHeight;
    /**
     * Bit 0x1 permits top dragging and bit 0x10 bottom dragging; the setters ignore a request
     * whose bit is clear.
     */
    private int orientation;

    private RotateAnimation rotateUpAnimation;
    private RotateAnimation rotateDownAnimation;

    private View.OnClickListener dragListener;

    private boolean topDragEnabled;
    private boolean bottomDragEnabled;

    /**
     * Stays at -1 until the first move at an edge sets the anchor.
     */
    private int startY = -1;
    private boolean fromTop;
    private boolean dragging;
    private boolean releaseReady;
    private boolean loading;

    public DraggableListView(Context context) {
        super(context);
    }

    public DraggableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    
    public void setDragListener(final View.OnClickListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setTopDragEnable(final boolean enable) {
        topDragEnabled = enable && (orientation & 1) != 0;
    }

    public void setBottomDragEnable(final boolean enable) {
        bottomDragEnabled = enable && (orientation & 0x10) != 0;
    }

    private void handleMove(final int y) {
        // The top counts as reached while position 0 or 1 is the first visible item, and the
        // bottom while one of the last two positions is visible.
        final boolean topReach = topDragEnabled
                && getFirstVisiblePosition() <= 1;
        final boolean bottomReach = bottomDragEnabled
                && getLastVisiblePosition() >= getCount() - 2;

        if (topReach || bottomReach) {
            if (startY < 0) {
                startY = y;
            } else {
                // One third of the finger travel: a 90px downward move reveals 30px.
                final int diff = (y - startY) / 3;
                if (!dragging && (topReach && diff > 0
                        || bottomReach && diff < 0)) {
                    dragging = true;
                    fromTop = topReach && diff > 0;
                    setHintType(HINT_DRAG);
                }
                if (dragging) {
                    applyPadding(Math.abs(diff));
                    // Keeps the list on its first or last item while the padding grows, so the
                    // revealed view stays on screen.
                    setSelection(fromTop ? 0 : getCount() - 1);
                }
            }
        }
    }

    private void reset() {
        startY = -1;
        dragging = false;
        releaseReady = false;
        applyPadding(0);
    }

    private void applyPadding(int padding) {
        final View container = fromTop ? headerView : footerView;
        final int containerHeight = fromTop ? headerHeight : footerHeight;
        // A list without that header or footer view has nothing to pad or hint.
        if (container == null) return;

        // Loading overrides any drag amount, and a call made while not dragging collapses the view
        // and clears the hint.
        if (loading) {
            padding = containerHeight;
        } else if (dragging) {
            if (padding >= MAX_DRAG_HEIGHT) padding = MAX_DRAG_HEIGHT;
        } else {
            padding = 0;
            setHintType(HINT_NONE);
        }
        // Padding equal to the container height shows it exactly. Below that, the negative
        // remainder hides the rest: a 60px header with padding 20 gets top -40. Above that, the
        // excess is split evenly above and below.
        int top, bottom;
        if (padding > containerHeight) {
            top = (padding - containerHeight) / 2;
            bottom = top;
        } else {
            if (fromTop) {
                top = padding - containerHeight;
                bottom = 0;
            } else {
                top = 0;
                bottom = padding - containerHeight;
            }
        }
        // Padding is changed only when it differs, which spares a relayout on every move.
        if (top != container.getPaddingTop()
                || bottom != container.getPaddingBottom())
            container.setPadding(0, top, 0, bottom);

        // Set once per gesture; reset clears it.
        if (!releaseReady && padding > HINT_THRESHOLD) {
            releaseReady = true;
            setHintType(HINT_RELEASE);
        }
    }

    public void setLoadState(final boolean loading) {
        // Uses the top side when top dragging is enabled and the bottom side otherwise.
        setLoadingState(loading, topDragEnabled);
    }

    public void setLoadingState(final boolean loading, final boolean fromTop) {
        this.loading = loading;
        this.fromTop = fromTop;
        applyPadding(0);
        if (loading) setHintType(HINT_LOADING);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!loading) {
            switch (event.getAction()) {
                // Lifting the finger after the threshold fires the listener before reset collapses
                // the view. While loading, every event goes straight to the list, and the list's
                // own result is returned.
                case MotionEvent.ACTION_UP:
                    if (releaseReady && dragListener != null)
                        dragListener.onClick(fromTop ? headerView : footerView);
                    reset();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    reset();
                    break;
                default:
                    handleMove((int) event.getY());
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    private void setHintType(final int hintType) {
        final View linearLayout = fromTop ? headerView : footerView;
        if (linearLayout == null) return;
        final TextView textView = (ImeTextView) linearLayout
                .findViewById(R.id.head_tipsTextView);
        final ImageView imageView = (ImageView) linearLayout
                .findViewById(R.id.head_arrowImageView);
        final ProgressBar progressBar = (ProgressBar) linearLayout
                .findViewById(R.id.head_progressBar);

        switch (hintType) {
            case HINT_DRAG:
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.list_hint_drag);
                // The arrow rotates only if it was already showing; on its first reveal it is
                // simply made visible.
                if (imageView.getVisibility() == View.VISIBLE) {
                    imageView
                            .startAnimation(fromTop ? rotateUpAnimation
                                    : rotateDownAnimation
                            );
                }
                imageView.setVisibility(View.VISIBLE);
                break;
            case HINT_RELEASE:
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.list_hint_release);
                imageView.setVisibility(View.VISIBLE);
                imageView
                        .startAnimation(fromTop ? rotateDownAnimation
                                : rotateUpAnimation
                        );
                break;
            case HINT_LOADING:
                progressBar.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.list_hint_loading);
                imageView.setVisibility(View.GONE);
                imageView.clearAnimation();
                break;
            case HINT_NONE:
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                // Attaches an animation to the hidden arrow instead of starting one.
                imageView
                        .setAnimation(fromTop ? rotateUpAnimation
                                : rotateDownAnimation
                        );
                break;
        }
    }
}
