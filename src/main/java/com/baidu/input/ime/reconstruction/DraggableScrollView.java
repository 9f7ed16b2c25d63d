/*
 * A scroll container that stacks an icon grid (with an optional permission tip bar) above a
 * UserModeGuideView inside one vertical LinearLayout, and turns over-scroll past the guide view
 * into a mode-selection expand or collapse. scrollLimit is recomputed from guideView's top in
 * onMeasure, onScrollChanged and onTouchEvent. onTouchEvent damps drags inside a snapDistance band
 * past that limit and decides on release whether to spring back or expand. The Handler then steps
 * the scroll by scrollStep every 16 ms. While it runs, animating blocks touch input and the scroll
 * clamps. onDraw erases the candidate and expanded regions to transparent with a CLEAR paint,
 * using clip rects set in onMeasure.
 */
package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.editor.popupdelegate.guide.UserModeGuideView;
import com.baidu.input.ime.editor.popupdelegate.logomenu.IMenuIcon;
import com.baidu.input.ime.logoanim.LogoAnimManager;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.pub.Global;
import com.baidu.ActionLogger;

import java.util.List;

public class DraggableScrollView extends BaseDraggableScrollView {
    /**
     * Region erased while candShown: the bottom comes from onMeasure, and the top is recomputed in
     * every onDraw from the scroll position.
     */
    private Rect candClipRect = new Rect();
    private Rect modeSelRect;// 模式选择区
    private boolean candShown = true;
    /**
     * Set by onFinishScroll to Global.topOffset when collapsed, else 0, and subtracted from the
     * top of the erased candidate region.
     */
    private int offset;
    /**
     * Y of the previous touch event, so each MOVE computes the finger delta since the last event.
     */
    private float mLastY;
    private Rect fullRect;
    private Paint grayPaint;// 背景切灰
    private ColorMatrix grayMatrix;
    private Paint dividerPaint;// 分割线
    private Paint brightPaint;
    private List<IMenuIcon> menuIcons;// 所有图标
    private LinearLayout contentLayout;
    private RelativeLayout topLayout;
    private boolean touchHandled = false;
    private Paint backPaint;
    private DraggableGridView gridView;
    private OnModeSelShowListner modeSelListener;
    private int value;
    /**
     * Set only when the expand animation finishes; while true onDraw also erases expandClipRect.
     */
    private boolean expanded = false;
    private Rect expandClipRect = new Rect();
    private UserModeGuideView guideView;
    private PermissionTipView notiBar;

    /**
     * Scroll Y at which the guide view's top, less the bar height, meets the view's bottom:
     * guideView.getTop() + barHeight - getHeight(). For example 600 + 40 - 500 gives 140.
     */
    private int scrollLimit = 0;
    private int targetScroll = 0;
    private int currentScroll = 0;
    /**
     * onScrollChanged clamps the scroll back to scrollLimit only when neither touching nor
     * animating is set, so drags and animations may overshoot.
     */
    private boolean touching = false;
    private boolean animating = false;
    private int mTouchSlop;
    /**
     * Width of the damped over-scroll band past scrollLimit; at density 2 it is 60 px.
     */
    private int snapDistance = (int) (30 * Global.getDensity());
    private static final int scrollStep = (int) (40 * Global.getDensity());
    /**
     * Gets a CLEAR xfermode in the constructor, so drawPaint turns everything inside the current
     * clip transparent.
     */
    private Paint clearPaint = new ImeBasePaint();

    /**
     * Message 0 scrolls down to targetScroll (expand), 1 scrolls up to scrollLimit (collapse) and
     * 2 scrolls down to scrollLimit. Each one re-posts itself every 16 ms until one more step
     * would reach the end, then jumps to the end exactly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            animating = true;
            // Recomputed on every frame, so the animation follows the guide view if it is laid out
            // again.
            targetScroll = guideView.getTop() - draggableManager.getExtraHeight();
            switch (msg.what) {
                case 0:
                    draggableManager.setLogoHidden(true);

                    // Example: with currentScroll 100, step 80 and target 300, the view goes to
                    // 180 and then 260; since 340 is not below 300, it lands on 300.
                    if ((currentScroll + scrollStep) < targetScroll) {
                        scrollTo(0, currentScroll + scrollStep);
                        currentScroll += scrollStep;
                        handler.sendEmptyMessageDelayed(0, 16);
                    } else {
                        // The listener hears about the change once, only when the animation ends.
                        if (modeSelListener != null) {
                            modeSelListener.onModeSelShow();
                        }

                        candShown = false;
                        expanded = true;

                        scrollTo(0, targetScroll);

                        animating = false;
                        ActionLogger.getInstance().logAction(342);
                    }
                    break;
                case 1:
                    draggableManager.setLogoHidden(false);

                    if ((currentScroll - scrollStep) > scrollLimit) {
                        scrollTo(0, currentScroll - scrollStep);
                        currentScroll -= scrollStep;
                        handler.sendEmptyMessageDelayed(1, 16);
                    } else {
                        if (modeSelListener != null) {
                            modeSelListener.onModeSelHide();
                        }

                        candShown = true;
                        expanded = false;

                        scrollTo(0, scrollLimit);

                        animating = false;
                    }
                    break;
                case 2: //scroll to bottom
                    // Uses <= unlike case 1, so a step that lands exactly on scrollLimit is still
                    // animated before the final snap.
                    if ((currentScroll + scrollStep) <= scrollLimit) {
                        scrollTo(0, currentScroll + scrollStep);
                        currentScroll += scrollStep;
                        handler.sendEmptyMessageDelayed(2, 16);
                    } else {
                        if (modeSelListener != null) {
                            modeSelListener.onModeSelHide();
                        }

                        candShown = true;
                        expanded = false;

                        scrollTo(0, scrollLimit);

                        animating = false;
                    }
                    break;
            }
        }

    };

    public DraggableScrollView(Context context, DraggableManager draggableManager) {
        super(context, draggableManager);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        grayPaint = new ImeBasePaint();
        grayMatrix = new ColorMatrix();
        grayMatrix.set(new float[]{
                1, 0, 0, 0, -12,
                0, 1, 0, 0, -12,
                0, 0, 1, 0, -12,
                0, 0, 0, 1, 0});
        grayPaint.setColorFilter(new ColorMatrixColorFilter(grayMatrix));

        dividerPaint = new ImeBasePaint();
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(0xCC1F2D40);

        brightPaint = new ImeBasePaint();
        brightPaint.setAntiAlias(true);
        brightPaint.setFilterBitmap(true);
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[] { 1, 0, 0, 0, 10, 0, 1, 0, 0, 10, 0, 0, 1, 0,
                10, 0, 0, 0, 1, 0 });
        brightPaint.setColorFilter(new ColorMatrixColorFilter(matrix));

        fullRect = new Rect();
        modeSelRect = new Rect();

        fullRect.set(0, 0, Global.keyboardWidth, Global.keymapHeight);
        backPaint = new ImeBasePaint();
        backPaint.setColor(draggableManager.getBackColor());
        backPaint.setStyle(Paint.Style.FILL);

        // Shared list from the manager, reordered in place by the rearrange listener below.
        menuIcons = draggableManager.getMenuIcons();

        //DraggableGridView & UserModeGuideView
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        topLayout = new RelativeLayout(context);
        gridView = new DraggableGridView(context, draggableManager);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        topLayout.addView(gridView);

        // Uses the manager's drawable if there is one, else the main params colour; any exception
        // falls back to getBackColor.
        try {
            if (draggableManager.backgroundDrawable != null) {
                topLayout.setBackgroundDrawable(draggableManager.backgroundDrawable);
            } else {
                topLayout.setBackgroundColor(draggableManager.getMainParams().getBackgroundColor());
            }
        } catch (Exception e) {
            topLayout.setBackgroundColor(draggableManager.getBackColor());
        }

        value = Global.topOffset;

        // The tip bar exists only while permissions are missing. It sits below the extra height
        // plus base width.
        if (LogoAnimManager.getInstance().hasMissingPermissions()) {
            notiBar = new PermissionTipView(getContext(), draggableManager.getMainParams());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, draggableManager.getExtraHeight() + draggableManager.getBaseWidth(), 0, 0);
            topLayout.addView(notiBar, params);
        }

        contentLayout.addView(topLayout);
        // Registers for onFinishScroll, which keeps offset in step with the collapsed state.
        draggableManager.addScrollFinishListener(this);
        addView(contentLayout);

        guideView = new UserModeGuideView(context, this, draggableManager);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Global.keymapHeight + Global.candBarHeight);
        // The guide view's height is keymapHeight + candBarHeight, reduced by
        // MiniMapManager.getBottom() in mini-map mode.
        contentLayout.addView(guideView, Global.isMiniMapMode() ?
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        Global.keymapHeight + Global.candBarHeight - MiniMapManager.getBottom()) : params);

        gridView.setOnRearrangeListener(new IRearrangeListener() {
            @Override
            public void onRearrange(int from, int to) {
                // Indexes outside the list are ignored. remove then add moves the icon: from 1 to
                // 3 turns [A,B,C,D,E] into [A,C,D,B,E].
                if ((from < menuIcons.size()) && (to < menuIcons.size())) {
                    IMenuIcon _item = menuIcons.remove(from);

                    if (from < to) {
                        menuIcons.add(to, _item);
                    } else {
                        menuIcons.add(to, _item);
                    }

                    draggableManager.setLogoPosition(from, to);

                    // The candidate bar menu is relaid out only when either index falls inside the
                    // first getMenuOffset entries.
                    if ((from < DraggableManager.getMenuOffset())
                            || (to < DraggableManager.getMenuOffset())) {
                        Global.imeService.softKeyboardView.candHandler.relayoutMenu();
                        Global.imeService.softKeyboardView.postInvalidate();
                    }
                }
            }
        });
    }

    @Override
    public void setModeSelShown(boolean menuState) {
        guideView.onStateChange(menuState);

        if (gridView != null) {
            gridView.onStateChange(menuState);
        }

        // Entering the menu state resets the scroll to the top.
        if (menuState) {
            scrollTo(0, 0);
        }
    }

    @Override
    public void restoreState() {
    }

    @Override
    public void update(int swType) {
        // A swType of 0 stops the candidate-region erase; any other value turns it back on.
        if (swType == 0) {
            candShown = false;
        } else {
            candShown = true;
        }

        invalidate();
    }

    @Override
    public int getModeSelViewHeight() {
        // Zero in menu state; otherwise the guide view's measured height less one bar height,
        // which sizes modeSelRect.
        return DraggableManager.isMenuStateOn() ? 0 : (guideView.getMeasuredHeight() - DraggableManager.getBarHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (gridView != null) {
            gridView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int hideHeight = guideView.getMeasuredHeight();
        // By default the view is as tall as all of its content; in menu state it is only the grid
        // plus one bar, and hideHeight drops to 0.
        int expandHeight = contentLayout.getMeasuredHeight();

        if (DraggableManager.isMenuStateOn()) {
            hideHeight = 0;
            expandHeight = gridView.getMeasuredHeight() + DraggableManager.getBarHeight();
        }

        int candHeight = hideHeight + gridView.getMeasuredHeight() + DraggableManager.getBarHeight();
        expandClipRect.set(0, draggableManager.getExtraHeight(), MeasureSpec.getSize(widthMeasureSpec), expandHeight);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                expandHeight);
        // Uses getHeight(), so this is the size from the last layout, not the height just
        // measured.
        scrollLimit = guideView.getTop() + DraggableManager.getBarHeight() - getHeight();
        candClipRect.set(0, Global.candBarHeight , MeasureSpec.getSize(widthMeasureSpec),
                candHeight);
        // The bottom strip of the content, getModeSelViewHeight tall, which onDraw fills with
        // backPaint.
        modeSelRect.set(0, contentLayout.getMeasuredHeight()
                - getModeSelViewHeight(), width, expandHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // While not collapsed, layout never leaves the scroll above reservedPadding.
        if (!DraggableManager.isCollapsed() && (getScrollY() < DraggableManager.reservedPadding)) {
            scrollTo(0, DraggableManager.reservedPadding);
        }
    }

    /**
     * 在子Views内拖动图标时不滚动
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (gridView.isLongClick()) {
            return false;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Returns before any erase, background fill or tip-bar visibility update.
        if (Global.isKeymapSwitchable()) {
            return;
        }

        value = Global.topOffset;

        if (candShown) {
            candClipRect.top = 0;
            fullRect.top = 0;
            fullRect.top = fullRect.bottom - DraggableManager.getBarHeight()
                    * fullRect.height() / candClipRect.height();
            // Example: with scrollY 140, topOffset 100 and offset 0, everything from y 240 to the
            // content bottom is erased.
            candClipRect.top = getScrollY() + value - offset;

            canvas.clipRect(candClipRect.left, candClipRect.top,
                    candClipRect.right, contentLayout.getMeasuredHeight());
            canvas.drawPaint(clearPaint);
        }

        // Canvas clips intersect and are not restored, so when both flags are set only the overlap
        // is erased again. The fill and line drawn after this are limited to the same clip.
        if (expanded) {
            expandClipRect.top = getScrollY() + draggableManager.getExtraHeight();

            canvas.clipRect(expandClipRect);
            canvas.drawPaint(clearPaint);
        }

        canvas.drawRect(modeSelRect, backPaint);

        // The smart-reply flag is consumed once: it is cleared, then the scroll-to-bottom
        // animation starts.
        if (SmartReplyManager.getInstance().isGuideFlag()) {
            SmartReplyManager.getInstance().setGuideFlag(false);
            scrollToBottom();
        }

        canvas.drawLine(candClipRect.left, 0, candClipRect.right, 0,
                dividerPaint);

        if (notiBar != null) {
            if (DraggableManager.isCollapsed()) {
                notiBar.setVisibility(View.GONE);
            } else {
                notiBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFinishScroll() {
        // Remembers the top offset only while collapsed, which moves the erased candidate region
        // down by that amount.
        offset = DraggableManager.isCollapsed() ? Global.topOffset : 0;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (!Global.isKeymapSwitchable()) {
            scrollLimit = guideView.getTop() + DraggableManager.getBarHeight() - getHeight();

            // Outside a touch or animation, the scroll may not pass scrollLimit. While collapsed
            // it may not pass it even during a touch. Otherwise, when not collapsed, a scroll
            // starting above reservedPadding is pushed down to it.
            if (getScrollY() > scrollLimit && !touching && !animating) {
                scrollTo(0, scrollLimit);
            } else if (getScrollY() > scrollLimit && DraggableManager.isCollapsed()) {
                scrollTo(0, scrollLimit);
            } else if (DraggableManager.reservedPadding < scrollLimit &&  !DraggableManager.isCollapsed()
                     && oldt < DraggableManager.reservedPadding) {
                scrollTo(0, DraggableManager.reservedPadding);
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean isLongClick() {
        return gridView.isLongClick();
    }

    public void setHideCand(boolean hideCand) {
        candShown = !hideCand;
    }

    @Override
    public void setOnModeSelShowListner(OnModeSelShowListner modeSelShowListner) {
        modeSelListener = modeSelShowListner;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed while an animation runs, so a drag cannot fight the Handler.
        if (animating) {
            return true;
        }

        boolean intercept = false;
        scrollLimit = guideView.getTop() + DraggableManager.getBarHeight() - getHeight();
        currentScroll = getScrollY();

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touching = true;

            // Inside the band the view moves a quarter of the finger delta. A delta of 10 moves 2
            // px. A delta of 3 rounds to 0, so it moves 1 px in the finger's direction instead. A
            // zero delta gives NaN, which casts to 0.
            if (currentScroll >= scrollLimit && currentScroll < scrollLimit + snapDistance) {//限制滑动后最大值
                int distance = (int) ((mLastY - event.getY()) / 4);

                scrollBy(0, distance == 0 ? (int) ((mLastY - event.getY()) / Math.abs(mLastY - event.getY())) : distance);
                intercept = true;
            } else if (currentScroll >= scrollLimit + snapDistance) {
                showModeSel();
                intercept = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {//松手后自动吸顶
            // On release, strictly inside the band springs back to scrollLimit; at or past the
            // band's end expands. At or above the limit, the base class keeps the event.
            if (currentScroll > scrollLimit && currentScroll < scrollLimit + snapDistance) {
                hideModeSel();
                intercept = true;
            } else if (currentScroll >= scrollLimit + snapDistance) {
                showModeSel();
                intercept = true;
            }

            touching = false;
        }

        // Updated for every action, including DOWN, so the first MOVE measures from the touch-down
        // point.
        mLastY = event.getY();

        if (!intercept) {
            touchHandled = super.onTouchEvent(event);

            return touchHandled;
        } else {
            return true;
        }
    }

    /**
     * 设置引导视图内容的可见状态
     *
     * @param flag 状态值
     */
    @Override
    public void setScrollState(int flag) {
        guideView.setContentVisible(flag);
    }

    /**
     * 隐藏模式选择状态
     */
    public void hideModeSel() {
        // animating is set before posting, so touches are blocked before the first frame runs.
        animating = true;
        guideView.setState(0);
        handler.sendEmptyMessage(1);
    }

    /**
     * 显示模式选择状态icon
     */
    public void showModeSel() {
        animating = true;
        guideView.setState(1);
        handler.sendEmptyMessage(0);
    }

    /**
     * 隐藏模式选择状态icon
     */
    public void scrollToBottom() {
        animating = true;
        guideView.setState(0);
        handler.sendEmptyMessage(2);
    }

    /**
     * 销毁清理
     */
    @Override
    public void onDestory() {
        gridView.onDestory();
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public boolean isModeSelShowing() {
        return false;
    }

    /**
     * onModeSelShow fires after an expand finishes; onModeSelHide fires after a collapse or a
     * scroll-to-bottom finishes.
     */
    public static interface OnModeSelShowListner {
        void onModeSelShow();
        void onModeSelHide();
    }
}
