/*
 * Scrollable menu panel that stacks a background-filled container holding a DraggableGridView and,
 * while mode selection is shown, a TipLayout bar below it. Dragging an icon in the grid reorders
 * the icon list and reports the move to the DraggableManager. After drawing, the view erases
 * everything from a cut line downward with a CLEAR paint, so only the part above that line stays
 * visible. The manager drives this through update and onFinishScroll, which switch the erasing on
 * or off and move the cut line. While not collapsed, the scroll position is pushed back to at
 * least reservedPadding.
 */
package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.editor.popupdelegate.logomenu.IMenuIcon;
import com.baidu.input.pub.Global;

import java.util.List;

public class SimpleDraggableScrollView extends BaseDraggableScrollView {

    private LinearLayout contentLayout;
    private RelativeLayout gridContainer;

    private DraggableGridView gridView;
    private TipLayout tipLayout;
    /**
     * Latest Global.topOffset, read again on each draw to place the cut line.
     */
    private int value;
    /**
     * Only left and right are kept from onMeasure; onDraw overwrites top and uses the content
     * height as the bottom.
     */
    private Rect clipRect = new Rect();
    private Paint clearPaint;
    /**
     * Cleared by update(0) and set by any other value; when false, nothing is erased.
     */
    private boolean clipEnabled = true;
    /**
     * Subtracted from the cut line; onFinishScroll sets it to topOffset when collapsed and to 0
     * otherwise.
     */
    private int offset;
    /**
     * Icon list from the manager, reordered here by onRearrange.
     */
    private List<IMenuIcon> icons;

    public SimpleDraggableScrollView(Context context, DraggableManager manager) {
        super(context, manager);

        clearPaint = new ImeBasePaint();
        // CLEAR makes drawPaint zero every pixel inside the current clip, turning it transparent.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        icons = draggableManager.getMenuIcons();
        value = Global.topOffset;

        this.contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        gridContainer = new RelativeLayout(context);
        gridView = new DraggableGridView(context, draggableManager);
        gridContainer.addView(gridView);

        try {
            // 背景
            if (draggableManager.backgroundDrawable != null) {
                gridContainer.setBackgroundDrawable(draggableManager.backgroundDrawable);
            } else {
                gridContainer.setBackgroundColor(draggableManager.getMainParams().getBackgroundColor());
            }
        } catch (Exception e) {
            gridContainer.setBackgroundColor(draggableManager.getBackColor());
        }


        contentLayout.addView(gridContainer);
        addView(contentLayout);

        // Registers for onFinishScroll so offset follows the collapsed state once scrolling
        // finishes.
        draggableManager.addScrollFinishListener(this);

        gridView.setOnRearrangeListener(new IRearrangeListener() {
            @Override
            public void onRearrange(int from, int to) {
                // Moves are ignored when either index is outside the list; otherwise the icon is
                // removed and reinserted at to, e.g. [A,B,C,D] with from 0 and to 2 becomes
                // [B,C,A,D].
                if (from < icons.size() && to < icons.size()) {
                    IMenuIcon icon = icons.remove(from);
                    if (from < to) {
                        icons.add(to, icon);
                    } else {
                        icons.add(to, icon);
                    }
                    draggableManager.setLogoPosition(from, to);
                    // 刷新处理不了会被冲掉的地方
                    if (from < DraggableManager.getMenuOffset() || to < DraggableManager.getMenuOffset()) {
                        Global.imeService.candidateView.candHandler.relayoutMenu();
                        Global.imeService.candidateView.postInvalidate();
                    }
                }
            }
        });
    }

    /**
     * Creates the bar lazily on first show and reuses it afterwards.
     */
    private void ensureTipLayout() {
        if (tipLayout == null) {
            tipLayout = new TipLayout(getContext(), draggableManager);
        }
    }

    @Override
    public void setModeSelShown(boolean shown) {
        if (gridView != null) {
            gridView.onStateChange(shown);
        }
        if (shown) {
            ensureTipLayout();
            int barHeight = DraggableManager.getBarHeight();
            // Adding only when the bar has no parent avoids adding it twice, which the framework
            // rejects; it goes below the grid container at bar height.
            if (tipLayout.getParent() == null) {
                contentLayout.addView(tipLayout, LinearLayout.LayoutParams.MATCH_PARENT, barHeight);
            }
        } else {
            // Removes the bar only when contentLayout is its parent.
            if (tipLayout != null && tipLayout.getParent() == contentLayout) {
                contentLayout.removeView(tipLayout);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The grid is measured again with this view's specs so its height is current for the
        // menu-state branch below.
        if (gridView != null) {
            gridView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        int contentHeight = contentLayout.getMeasuredHeight();
        // With the menu state on, height is the grid plus the bar, e.g. 400 + 48 = 448, whatever
        // the content layout measured; otherwise the content layout's height is used.
        if (DraggableManager.isMenuStateOn()) {
            contentHeight = gridView.getMeasuredHeight() + DraggableManager.getBarHeight();
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        this.setMeasuredDimension(width, contentHeight);

        clipRect.set(0, Global.clipTop, View.MeasureSpec.getSize(widthMeasureSpec), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // When not collapsed, a scroll position under reservedPadding is moved up to it after each
        // layout.
        if (!DraggableManager.isCollapsed() && getScrollY() < DraggableManager.reservedPadding) {
            scrollTo(0, DraggableManager.reservedPadding);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        value = Global.topOffset;
        if (clipEnabled) {
            clipRect.top = 0;
            // Cut line in content coordinates: e.g. scrollY 30, topOffset 100, offset 0 erases
            // from y 130 down to the content height; when collapsed, offset equals topOffset and
            // the line sits at scrollY.
            clipRect.top = getScrollY() + value - offset;
            canvas.clipRect(clipRect.left, clipRect.top, clipRect.right, contentLayout.getMeasuredHeight());
            canvas.drawPaint(clearPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a long click the scroll view never intercepts, so move events reach the grid for
        // dragging instead of scrolling the panel.
        return gridView.isLongClick() ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // While expanded, any scroll that lands under reservedPadding is undone right away.
        if (!DraggableManager.isCollapsed() && t < DraggableManager.reservedPadding) {
            scrollTo(0, DraggableManager.reservedPadding);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean isLongClick() {
        return gridView.isLongClick();
    }

    @Override
    public void update(int updateWhat) {
        if (updateWhat == 0) {
            clipEnabled = false;
        } else {
            clipEnabled = true;
        }
        // Redraws at once so the new erase setting takes effect.
        invalidate();
    }

    @Override
    public void onFinishScroll() {
        // 在关闭动画中收起键盘处理
        if (DraggableManager.isCollapsed()) {
            offset = Global.topOffset;
        } else {
            offset = 0;
        }
    }

    @Override
    public void restoreState() {
    }

    /**
     * Fixed answers for this variant: never draggable, selector never reported as showing,
     * selector height 0; restoreState, the listener setter and setScrollState do nothing.
     */
    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public boolean isModeSelShowing() {
        return false;
    }

    @Override
    public void setOnModeSelShowListner(DraggableScrollView.OnModeSelShowListner onModeSelShowListner) {
    }

    @Override
    public void setScrollState(int scrollState) {
    }

    @Override
    public int getModeSelViewHeight() {
        return 0;
    }

    @Override
    public void onDestory() {
        gridView.onDestory();
    }
}
