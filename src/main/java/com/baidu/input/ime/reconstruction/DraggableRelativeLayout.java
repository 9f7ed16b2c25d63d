/*
 * Hosts a DraggableCandView, a HeterotypeView and one scroll view in a custom ViewGroup, and lets
 * the user drag the whole group vertically between two resting heights. onInterceptTouchEvent
 * decides from where a touch starts and which way it moves whether a drag begins. Once dragging,
 * onTouchEvent feeds the events to a DraggableScrollHelper, which moves this layout and reports
 * back through DragHelperCallback when its animation settles. onMeasure must run before any drag,
 * because it gives the helper its expanded height and drag range. The collapsed and compact flags
 * are static on DraggableManager and shared with the rest of the keyboard.
 */
package com.baidu.input.ime.reconstruction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.baidu.ServiceLocator3;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.international.util.SkinCompatHelper;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.pub.Global;

public class DraggableRelativeLayout extends ViewGroup implements View.OnClickListener, View.OnLongClickListener, IScrollFinishListener {

    private PermissionTipView permissionTipView;
    private HeterotypeView heterotypeView;
    private DraggableCandView candView;
    private BaseDraggableScrollView scrollView;
    private ScrollViewIntl intlScrollView;
    private DraggableScrollHelper dragHelper;
    /**
     * Used only to derive maxDragOffset in onMeasure.
     */
    private int topOffset = Global.topPanelHeight + Global.panelPadding;
    /**
     * Replaced in the constructor by the manager's value; the callback uses it to recognise the
     * lower resting top.
     */
    private int minHeight = Global.minPanelHeight + Global.panelPadding;
    /**
     * Recomputed on every onMeasure; the helper reads it as the motion range when it times a
     * release that has no velocity.
     */
    private int maxDragOffset;

    private boolean enabled = true;
    /**
     * Stands in for the candidate bottom before the cand view is laid out, e.g. 120 px at density
     * 3.
     */
    private static final int defaultCandHeight = (int) (40 * Global.getDensity());

    /**
     * True from the MOVE that starts a drag until UP, CANCEL or a click on the cand view; while
     * true, touches are intercepted and passed to the helper.
     */
    private boolean dragging;
    private int lastTouchY;
    private int mTouchSlop;

    /**
     * -1 means no pointer is tracked; it is set on DOWN and cleared on UP or CANCEL.
     */
    protected int mActivePointerId = -1;
    /**
     * Only touches that begin inside the candidate zone may start a drag.
     */
    private boolean inDragZone = false;
    /**
     * Stays true while a touch that began on the handle has not moved past the touch slop, so that
     * releasing it counts as a tap.
     */
    private boolean inHandleArea = false;
    /**
     * Posted on each DOWN and removed when a drag starts or the touch ends, so it fires only for a
     * finger held still past the long-press timeout.
     */
    private Runnable longPressRunnable;
    /**
     * While set, multi-touch is not intercepted, drag events are not forwarded and setCollapsed
     * does nothing; each DOWN clears it.
     */
    private boolean longPressed;

    enum StateType {
        HALF,
        FULL
    }

    private StateType state;

    private DraggableManager draggableManager;
    private Rect bounds;

    public DraggableRelativeLayout(Context context, DraggableManager manager) {
        super(context);
        // Registering here makes the manager call onFinishScroll on this layout.
        manager.addScrollFinishListener(this);
        minHeight = manager.getMinHeight();
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                longPressed = true;
            }
        };
        state = StateType.HALF;
        this.draggableManager = manager;
        bounds = draggableManager.getBounds();
        initViews(context, draggableManager);
    }

    @SuppressLint("NewApi")
    private void initViews(Context context, DraggableManager manager) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        candView = new DraggableCandView(manager.getImeService(), manager);
        heterotypeView = new HeterotypeView(context);
        scrollView = createScrollView(context);
        intlScrollView = new ScrollViewIntl(context, manager);
        scrollView.setVerticalFadingEdgeEnabled(false);
        // The cand view is hidden while the scroll view shows its mode selection, and shown again
        // when that closes.
        scrollView.setOnModeSelShowListner(new DraggableScrollView.OnModeSelShowListner() {
            @Override
            public void onModeSelShow() {
                candView.setVisibility(INVISIBLE);
            }

            @Override
            public void onModeSelHide() {
                candView.setVisibility(VISIBLE);
            }
        });

        // setOverScrollMode exists only from API 9, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            intlScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // The cand view's height comes from getBaseWidth, the same value that onMeasure and
        // onLayout use for its height.
        RelativeLayout.LayoutParams candParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, manager.getBaseWidth());
        final LayoutParams BASE = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Only one of the two scroll views becomes a child: the international one when the keymap
        // is switchable or a corpus is active.
        if (Global.isKeymapSwitchable() || GameKeyboardManager.getInstance().isCorpusActive()) {
            addView(intlScrollView, BASE);
        } else {
            addView(scrollView, BASE);
        }
        // The cand view is added only in mode 2 with a candidate view present; otherwise its
        // measure and layout branches never run.
        if (ServiceLocator3.getState().getMode() == 2 && Global.imeService.candidateView != null) {
            addView(candView, candParams);
        }

        // Added last, so it draws above the scroll view and the cand view.
        addView(heterotypeView);

        if (DraggableManager.isCompactMode() || !DraggableManager.isCollapsed()) {
            candView.setVisibility(View.VISIBLE);
        } else {
            candView.setVisibility(View.INVISIBLE);
        }

        // The helper moves this layout itself, not a child.
        dragHelper = new DraggableScrollHelper(getContext(), this, new DragHelperCallback());
        dragHelper.setMinHeight(manager.getMinHeight());
    }

    private BaseDraggableScrollView createScrollView(Context context) {
        return SkinCompatHelper.isSimpleMode() ?
                new SimpleDraggableScrollView(context, draggableManager) : new DraggableScrollView(context, draggableManager);
    }

    /**
     * A y between 0 and the cand view's bottom counts as inside. With an unlaid cand view at
     * density 3, y in 0..120 qualifies.
     */
    private boolean isInCandZone(int y) {
        return y <= (candView.getBottom() == 0 ? defaultCandHeight : candView.getBottom()) && y >= 0;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // A second finger makes this layout take the gesture at once, unless a long press is
        // already active.
        if (!longPressed && event.getPointerCount() > 1) return true;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = event.getPointerId(0);
                lastTouchY = (int) event.getY();
                // In compact mode the helper never sees the DOWN, and onTouchEvent also stops
                // forwarding.
                if (!DraggableManager.isCompactMode()) {
                    dragHelper.processTouchEvent(event);
                }
                if (isInCandZone(lastTouchY)) {
                    inDragZone = true;
                } else {
                    inDragZone = false;
                }
                inHandleArea = isInHandleArea((int) event.getX(), lastTouchY);
                longPressed = false;
                postDelayed(longPressRunnable, android.view.ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Once dragging, or while the scroll view is in a long click, later moves are not
                // re-examined.
                if (dragging || scrollView.isLongClick()) break;
                int pointerIndex = event.findPointerIndex(mActivePointerId);
                if (pointerIndex == -1) break;
                int y = (int) event.getY(pointerIndex);
                int dy = y - lastTouchY;
                if (inHandleArea && Math.abs(dy) > mTouchSlop) {
                    inHandleArea = false;
                }
                if (inDragZone) {
                    // While collapsed, a drag starts only on a downward move past the slop;
                    // otherwise it starts only on an upward one. With a slop of 24, dy = +30
                    // starts a drag while collapsed and dy = -30 does not.
                    if ((DraggableManager.isCollapsed() && dy > mTouchSlop)
                            || (!DraggableManager.isCollapsed() && (dy < -mTouchSlop))) {
                        removeCallbacks(longPressRunnable);
                        // lastTouchY is moved to y even when this test fails, so a later MOVE
                        // tests the zone against that newer point.
                        if (isInCandZone(lastTouchY)) { // need to check again
                            // The helper handles MOVE events only in the DRAGGING state, so this
                            // must be set before events are forwarded.
                            dragHelper.setState(DraggableScrollHelper.DraggableState.STATE_DRAGGING);
                            dragging = true;
                        }
                        lastTouchY = y;
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = -1;
                dragging = false;
                removeCallbacks(longPressRunnable);
                // A tap on the handle, with no movement past the slop, animates the panel to its
                // lower resting top when collapsed.
                if (inHandleArea && event.getAction() == MotionEvent.ACTION_UP && DraggableManager.isCollapsed()) {
                    dragHelper.animateToClosed();
                    inHandleArea = false;
                }
                break;
        }
        // Touches above the cand view's offset strip are also intercepted, so they reach
        // onTouchEvent instead of the children.
        return dragging || isInTopArea(lastTouchY);
    }

    /**
     * Shows or hides the scroll content and permission tip, then either lets a draggable scroll
     * view restore itself or has the helper jump to the matching resting top with a zero-length
     * scroll.
     */
    public void setCollapsed(boolean collapse) {
        if (longPressed) {
            return;
        }
        if (collapse) {
            scrollView.setScrollState(ViewGroup.GONE);
            if (permissionTipView != null) {
                permissionTipView.setVisibility(GONE);
            }
        } else {
            if (permissionTipView != null) {
                permissionTipView.setVisibility(VISIBLE);
            }
            scrollView.setScrollState(ViewGroup.VISIBLE);
        }
        if (scrollView != null) {
            if (scrollView.isDraggable()) {
                scrollView.restoreState();
            } else if (dragHelper != null) {
                dragHelper.animateToState(collapse);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events reach the helper only during a drag that is not a long press and not in compact
        // mode.
        if (!longPressed && !DraggableManager.isCompactMode() && dragging) {
            dragHelper.processTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                dragging = false;
                removeCallbacks(longPressRunnable);
                int pointerIndex = event.findPointerIndex(mActivePointerId);
                if (pointerIndex != -1) {
                    int y = (int) event.getY(pointerIndex);
                    // A release in the top strip dismisses the keymap popup if it is showing.
                    if (isInTopArea(y)) {
                        if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
                            Global.keymapPopupView.dismiss();
                        }
                    }
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this layout.
        return true;
    }

    @Override
    public boolean onLongClick(View v) {
        longPressed = true;
        // Returning false leaves the long click unconsumed.
        return false;
    }

    /**
     * HeterotypeView gets the candidate height and DraggableCandView gets getBaseWidth as its
     * height. Any other child gets the parent's full specs, and the scroll view's measured height
     * then sets the expanded height. For example, a scroll height of 800, a cand offset of 100 and
     * a mode-sel height of 0 give 900.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int candSpec = getChildMeasureSpec(widthMeasureSpec, 0, widthMeasureSpec);

        int candSpec2 = getChildMeasureSpec(heightMeasureSpec, 0, draggableManager.getBaseWidth());

        int candSpec3 = getChildMeasureSpec(heightMeasureSpec, 0, DraggableManager.getCandHeight());
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof HeterotypeView) {
                child.measure(candSpec, candSpec3);
            } else if (child instanceof DraggableCandView) {
                child.measure(candSpec, candSpec2);
            } else {
                child.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        // The drag range spans the screen height minus the top panel and padding.
        maxDragOffset = Global.totalHeight - topOffset;

        draggableManager.setMaxHeight(scrollView.getMeasuredHeight() + DraggableManager.getCandOffset() - scrollView.getModeSelViewHeight());
        dragHelper.setExpandedHeight(scrollView.getMeasuredHeight() + DraggableManager.getCandOffset() - scrollView.getModeSelViewHeight());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        // The top margin is written straight into the layout params without requesting a layout,
        // so it applies on the parent's next layout pass.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

        // When collapsed outside compact mode, the top margin is set so the view spans the maximum
        // height up from the bottom of totalHeight.
        if (!DraggableManager.isCompactMode() && DraggableManager.isCollapsed()) {
            lp.topMargin = Global.totalHeight - DraggableManager.getMaxHeight();
        } else {
            lp.topMargin = draggableManager.getTopMargin();
        }
    }

    /**
     * The children are stacked from the top. The cand view sits at candOffset + extraHeight with a
     * height of getBaseWidth, and the permission tip sits under it with a height of
     * getMenuIconSize. The draggable scroll view fills the space from candOffset down to the
     * bottom.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof HeterotypeView) {
                // When expanded, the left edge starts at -keyboardLeft; note that both width and
                // getCandHeight are passed as right and bottom coordinates, not as sizes.
                int startX = DraggableManager.isCollapsed() ? 0 : -Global.keyboardLeft;
                int startY = draggableManager.getExtraHeight();
                int width = DraggableManager.isCollapsed() ? Global.keyboardWidthDefault : (r - l);
                child.layout(startX, startY, width, DraggableManager.getCandHeight());
            } else if (child instanceof DraggableCandView) {

                child.layout(0, DraggableManager.getCandOffset() + draggableManager.getExtraHeight(), r - l,
                        DraggableManager.getCandOffset() + draggableManager.getBaseWidth () + draggableManager.getExtraHeight());

            } else if (child instanceof PermissionTipView) {
                child.layout(0, DraggableManager.getCandOffset() + draggableManager.getBaseWidth()  + draggableManager.getExtraHeight(), r - l,
                        DraggableManager.getCandOffset() + draggableManager.getBaseWidth() + draggableManager.getExtraHeight() + DraggableManager.getMenuIconSize());

            } else if (child instanceof BaseDraggableScrollView) {
                child.layout(0, DraggableManager.getCandOffset(), r - l, b - t);

            } else if (child instanceof ScrollView) {
                // A plain ScrollView child gets bounds only under the same keymap or corpus
                // condition that added it; it sits below the cand view with a height of
                // inputHeight.
                if (Global.isKeymapSwitchable() || GameKeyboardManager.getInstance().isCorpusActive()) {
                    child.layout(0, DraggableManager.getCandOffset() + draggableManager.getBaseWidth() + draggableManager.getExtraHeight(), r - l,
                            DraggableManager.getCandOffset() + draggableManager.getBaseWidth() + draggableManager.getExtraHeight() + Global.inputHeight);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof DraggableCandView) {
            // A click on the cand view ends any drag flag left set.
            dragging = false;
        }
    }

    /**
     * The handle is a strip 20 dp wide centred on the default keyboard width, reaching down to
     * just past the cand offset. With a width of 1080 and density 3, x must lie within 510..570.
     */
    private boolean isInHandleArea(int x, int y) {
        if (x >= (Global.keyboardWidthDefault >> 1) - 10 * Global.getDensity() && x <= (Global.keyboardWidthDefault >> 1) + 10 * Global.getDensity()
                && y <= (DraggableGridView.basePadding + DraggableManager.getKeyboardGap()) + DraggableManager.getCandOffset() + 10 * Global.getDensity()) {
            return true;
        }
        return false;
    }

    public boolean isScrollingAtTop() {
        return scrollView != null ? scrollView.isModeSelShowing() : false;
    }

    private boolean isInTopArea(int y) {
        // The top area is everything above the cand offset plus the extra height.
        return y < DraggableManager.getCandOffset() + draggableManager.getExtraHeight();
    }

    @SuppressLint("NewApi")
    public void postFrame(Runnable runnable) {
        // postOnAnimation runs on the next display frame from API 16; older versions approximate
        // one 60 Hz frame with a 16 ms delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.postOnAnimation(runnable);
        } else {
            postDelayed(runnable, 16);
        }
    }

    /**
     * Supplies the drag range and settles the collapsed state once the helper's scroll ends.
     */
    class DragHelperCallback extends DraggableScrollHelper.Callback {

        @Override
        public int getDragRange(View child) {
            return maxDragOffset;
        }

        @Override
        public void onStateChanged(DraggableScrollHelper.DraggableState state) {
        }

        @Override
        public void onScrollFinished(int finalX, int finalY) {
            // Only a finished OPENING or CLOSING animation changes state; a scroll that ends in
            // another state is ignored here.
            if (dragHelper.getState() == DraggableScrollHelper.DraggableState.STATE_OPENING || dragHelper.getState() == DraggableScrollHelper.DraggableState.STATE_CLOSING) {
                dragHelper.abort();
                // Landing on the lower resting top records the panel as not collapsed and shows
                // the cand view. Any other end point records it as collapsed and hides the cand
                // view.
                if (finalY == DraggableManager.getAvailableHeight() - minHeight) {
                    dragHelper.setState(DraggableScrollHelper.DraggableState.STATE_CLOSED);
                    DraggableManager.setCollapsed(false);
                    candView.showWithVisibility(VISIBLE);
                } else {
                    dragHelper.setState(DraggableScrollHelper.DraggableState.STATE_OPENED);
                    DraggableManager.setCollapsed(true);
                    candView.showWithVisibility(View.INVISIBLE);
                }
                // Mode selection is shown exactly when the panel ends collapsed.
                scrollView.setModeSelShown(DraggableManager.isCollapsed());
                if (Global.keymapPopupView != null) {
                    Global.keymapPopupView.postInvalidate();
                }
            }
        }
    }

    /**
     * True while the helper animates toward either resting top.
     */
    public boolean isAnimating() {
        return dragHelper.getState() == DraggableScrollHelper.DraggableState.STATE_OPENING
                || dragHelper.getState() == DraggableScrollHelper.DraggableState.STATE_CLOSING;
    }

    public void updateVisibility(boolean isShow) {
        setVisibility(isShow ? VISIBLE : GONE);
    }

    public void onDestory() {
        scrollView.onDestory();
        candView.onDestroy();
    }


    @Override
    public void update(int type) {

    }
    /**
     * After a scroll ends with the panel not collapsed in mini-map mode, this restores the
     * narrower mini-map params, undoing the full-width layout the helper applies during a drag.
     */
    @Override
    public void onFinishScroll() {
        if (!DraggableManager.isCollapsed() && Global.miniMapMode > 0) {
            DraggableManager.fullWidthLayout = false;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            lp.leftMargin = Global.keyboardLeft;
            lp.topMargin = draggableManager.getTopMargin();
            lp.width = Global.screenWidth - Global.keyboardLeft;
            lp.bottomMargin = MiniMapManager.getBottom();
            setLayoutParams(lp);
        }
    }


}
