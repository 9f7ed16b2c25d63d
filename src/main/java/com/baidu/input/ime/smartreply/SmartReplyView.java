/*
 * Draws a horizontally scrollable row of smart-reply items inside a host-supplied rectangle and
 * turns touches into scrolls, flings and clicks. setResult lays the items out left to right in
 * content coordinates. Drawing, hit testing and scrolling shift them by scrollX, which stays
 * between getMinScrollX() and 0. computeScroll runs inside draw, so repaints advance the Scroller;
 * once scrolling has finished, computeScroll commits any tapped item through a delayed main-thread
 * task. The words list is shared with setResult under LOCK, and repaints are requested through
 * SmartReplyManager.
 */
package com.baidu.input.ime.smartreply;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.baidu.StatisticsManager2;
import com.baidu.StatsReporter;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

public class SmartReplyView {

    /**
     * Guards words between setResult, which rebuilds it, and drawing or hit testing.
     */
    private static final Object LOCK = new Object();

    /*
     * Scroll states:
     * 0 idle
     * 1 dragging
     * 2 settling
     */
    private byte scrollState = 0;

    private VelocityTracker mVelocityTracker;
    private Scroller mScroller;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private int mFlingDistance;
    private int mTouchSlop;
    private boolean mIsBeingDragged;

    private List<SmartReplyWord> words;
    /**
     * Index of the item under the finger at ACTION_DOWN, or -1 when there is none.
     */
    private int pressedIndex;
    /**
     * Compared with pressedIndex so resetPressedState leaves an item pressed when the two match;
     * reset() sets both to -1.
     */
    private int previousIndex;
    /**
     * Horizontal offset of the content: 0 at the start and negative when scrolled left, clamped by
     * scrollBy.
     */
    private int scrollX;
    private SmartReplyBarView.SmartReplyViewParams params;

    /**
     * Item waiting to be clicked once scrolling stops; cleared when the click runs or by hide().
     */
    private SmartReplyWord pressedWord = null;
    private Rect drawRect = new Rect();

    private Rect bounds;
    /**
     * Copy of bounds that supplies the layout width and the draw origin.
     */
    private Rect layoutBounds = new Rect();
    /**
     * Total width of all laid-out items, which sets how far the row can scroll.
     */
    private int contentWidth;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String message = "";

    private Paint paint = new ImeBasePaint();

    public SmartReplyView(Context context, Rect bounds) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);

        setBounds(bounds);

        words = new ArrayList<>();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // A third of the paging slop, so a horizontal drag starts after a short movement.
        mTouchSlop = configuration.getScaledPagingTouchSlop() / 3;
        // A fling needs at least 350 density-scaled pixels per second and, in onTouchEvent, a
        // total drag longer than 25 scaled pixels.
        mMinimumVelocity = (int) (350 * Global.getDensity());
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mFlingDistance = (int) (25 * Global.getDensity());
        mScroller = new Scroller(context);
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
        // Copies the coordinates instead of keeping the reference, so later edits to the passed
        // Rect change clipping through bounds but not layout.
        layoutBounds.set(this.bounds.left, this.bounds.top,
                this.bounds.right, this.bounds.bottom);
    }

    public void setParams(SmartReplyBarView.SmartReplyViewParams params) {
        this.params = params;
        // params must be set before draw, touch handling or setResult, since all the getters below
        // read it.
        paint.setTextSize(getFontSize());
    }

    private int getCandTextHL() {
        return params.getCandTextHL();
    }

    private int getCandTextNM() {
        return params.getCandTextNM();
    }

    private int getFirstGap() {
        return params.getFirstGap();
    }

    public int getFontSize() {
        return params.getFontSize();
    }

    private StyleParam getSpCandCell() {
        return params.getSpCandCell();
    }

    private int getCellW() {
        return params.getCellW();
    }

    /**
     * Clips to bounds, advances any running scroll, then draws the items at the new offset.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(bounds);
        computeScroll();
        drawWords(canvas);
        canvas.restore();
    }

    private void drawWords(Canvas canvas) {
        synchronized (LOCK) {
            int count = words.size();
            for (int i = 0; i < count; ++i) {
                SmartReplyWord word = words.get(i);
                if (word != null) {
                    word.draw(canvas, paint,
                            layoutBounds.left + scrollX, layoutBounds.top);
                }
            }
        }
    }

    /**
     * While the Scroller runs, moves scrollX to its current position and asks for another repaint,
     * so each draw drives the next frame. When it has finished, the state returns to idle and a
     * pending tap is committed.
     */
    public void computeScroll() {
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            final int dx = mScroller.getCurrX() - scrollX;
            if (dx != 0) {
                scrollBy(dx);
            }
            invalidateHost();
        } else {
            scrollState = 0;
            commitPress();
        }
    }

    /**
     * x is made relative to bounds.left while y stays in view coordinates; hit testing ignores y
     * anyway. Returns true for every event, so the whole gesture comes here.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int moveX = (int) event.getX();
        int moveY = (int) event.getY();
        int x = moveX - bounds.left;
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                scrollState = 0;
                mIsBeingDragged = false;
                downX = x;
                downY = moveY;
                // A new touch stops any fling or smooth scroll in progress.
                mScroller.forceFinished(true);
                pressedIndex = hitTestWord(x, moveY);
                setWordPressed(pressedIndex, true);
                invalidateHost();
            }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!mIsBeingDragged) {
                    final int xDiff = Math.abs(x - downX);
                    final int yDiff = Math.abs(moveY - downY);
                    // A drag starts only when horizontal travel passes the slop and exceeds
                    // vertical travel, e.g. 10 px across and 4 px down with a slop of 8. The
                    // pressed highlight is then cleared.
                    if (xDiff > mTouchSlop && xDiff > yDiff) {
                        mIsBeingDragged = true;
                        scrollState = 1;
                        resetPressedState();
                    }
                }

                if (mIsBeingDragged) {
                    // Scroll to follow the motion event
                    final int deltaX = x - lastX;
                    // lastX is updated after every event, so deltaX is the movement since the
                    // previous event, not since ACTION_DOWN.
                    scrollBy(deltaX);
                    invalidateHost();

                    if (pendingRelayout) {
                        pendingRelayout = false;
                    }
                }
            }
                break;
            case MotionEvent.ACTION_UP: {
                if (mIsBeingDragged) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity in pixels per second, capped at the system maximum.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

                    // Fling of horizontally.
                    int initialVelocity = (int) velocityTracker.getXVelocity();
                    int deltaX = x - downX;
                    // A fling needs both speed and total travel from ACTION_DOWN; the Scroller is
                    // limited to the same range that scrollBy clamps to.
                    if ((Math.abs(initialVelocity) > mMinimumVelocity)
                            && Math.abs(deltaX) > mFlingDistance) {
                        scrollState = 2;

                        int initialX = scrollX;
                        int minX = getMinScrollX();
                        int maxX = getMaxScrollX();
                        mScroller.fling(initialX, 0, initialVelocity, 0, minX, maxX, 0, 0);

                    } else {
                        mScroller.forceFinished(true);
                        scrollState = 0;
                    }
                } else {
                    // A tap counts only when the finger lifts over the same item it went down on.
                    // The click does not run here: pressedWord is stored, ensureVisible may start
                    // a scroll, and computeScroll commits the click after that scroll ends.
                    if (pressedIndex >= 0 && pressedIndex == hitTestWord(x, moveY)) {
                        SmartReplyWord word = getWordAt(pressedIndex);
                        if (word != null) {
                            if (previousIndex != pressedIndex) {
                                setWordUnpressed(previousIndex);
                                previousIndex = -1;
                            }
                            pressedWord = word;

                            ensureVisible(word);
                        }
                    }
                }
                // Runs after both drags and taps to clear the highlight; endDrag then recycles the
                // tracker and repaints, which reaches computeScroll.
                resetPressedState();
                endDrag();
            }
                break;
            case MotionEvent.ACTION_CANCEL: {
                mScroller.forceFinished(true);
                scrollState = 0;
                resetPressedState();
                endDrag();
            }
                break;
        }

        lastX = x;

        return true;
    }

    /**
     * Posts the click only when no scroll is running. After 50 ms on the main thread it checks
     * pressedWord again, since hide() may have cleared it. It then records click statistics, runs
     * the item's onClick, hides the smart-reply UI and refreshes the candidate view.
     */
    private void commitPress() {
        if (pressedWord != null) {
            if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
                final long duration = 50;
                mHandler.postDelayed(() -> {
                    if (pressedWord != null) {
                        // 追踪点击量
                        String msg = "text_" + message + "_" + pressedWord.content.getContent();
                        StatisticsManager2.getInstance().record(50239, msg);

                        String statsMsg = pressedWord.content.getContent()
                                + "|"
                                + pressedWord.content.getType();
                        Stats.get(StatsReporter.class).recordString((byte) 38,
                                (byte) 18, statsMsg);
                        pressedWord.content.onClick();
                        pressedWord = null;
                        SmartReplyManager.getInstance().hideAll();
                        Global.candState = 1;
                        Global.imeService.candidateView.update();
                    }
                }, duration);
            }
        }
    }

    /**
     * Cancels any posted click, drops the pending item, stops scrolling and returns to the start
     * of the row.
     */
    public void hide() {
        mHandler.removeCallbacksAndMessages(null);
        pressedWord = null;
        if (scrollState != SCROLL_STATE_IDLE) {
            mScroller.forceFinished(true);
        }
        scrollX = 0;
    }

    /**
     * Scrolls just far enough to bring a partly hidden item fully into view. Example: scrollX -50
     * and item left 20 place it at -30, so dx is 30 and scrollX becomes -20, putting the item at
     * 0.
     */
    private void ensureVisible(SmartReplyWord word) {
        if (word != null) {
            int dx = 0;
            if (scrollX + word.bounds.left < 0) {
                dx = -scrollX - word.bounds.left;
            } else if (scrollX + word.bounds.right > layoutBounds.width()) {
                dx = layoutBounds.width() - scrollX - word.bounds.right;
            }
            if (dx != 0) {
                // The duration in milliseconds equals the distance, capped at 250, e.g. 30 px
                // takes 30 ms.
                int duration = Math.abs(dx);
                if (duration > 250) {
                    duration = 250;
                }
                startSmoothScroll(dx, duration);
            }
        }
    }

    private void startSmoothScroll(int dx, int duration) {
        mScroller.forceFinished(true);
        mScroller.startScroll(scrollX, 0, dx, 0, duration);
    }

    private SmartReplyWord getWordAt(int index) {
        SmartReplyWord word = null;
        if (words != null) {
            if (index >= 0 && index < words.size()) {
                synchronized (LOCK) {
                    word = words.get(index);
                }
            }
        }
        return word;
    }

    /**
     * Example: width 300 and content 500 give -200, so scrollX ranges over -200..0; content
     * narrower than the view gives 0 and no scrolling.
     */
    private int getMinScrollX() {
        return Math.min(layoutBounds.width() - contentWidth, 0);
    }

    private int getMaxScrollX() {
        return 0;
    }

    /**
     * Clamps after adding, so scrolling past either end stops at the limit.
     */
    private void scrollBy(int deltaX) {
        scrollX += deltaX;
        int minX = getMinScrollX();
        int maxX = getMaxScrollX();

        if (scrollX < minX) {
            scrollX = minX;
        } else if (scrollX > maxX) {
            scrollX = maxX;
        }
    }

    /**
     * One laid-out item: bounds are in content coordinates with the top at 0, and the pressed
     * state is kept in a bit flag.
     */
    class SmartReplyWord {
        private ISmartReplyContent content;
        private int index;
        private Rect bounds = new Rect();

        private int flag;
        private int space;
        private static final int FLAG_PRESSED = 0x01;

        private SmartReplyWord(ISmartReplyContent content, int index) {
            this.content = content;
            this.index = index;
        }

        @Override
        public String toString() {
            return "SmartReplyWord{" +
                    "content=" + content +
                    ", index=" + index +
                    ", bounds=" + bounds +
                    ", drawRect=" + drawRect +
                    ", flag=" + flag +
                    ", space=" + space +
                    '}';
        }

        public boolean isPressed() {
            return (flag & FLAG_PRESSED) == FLAG_PRESSED;
        }

        public void setPressed(boolean pressed) {
            if (pressed) {
                flag |= FLAG_PRESSED;
            } else {
                flag &= ~FLAG_PRESSED;
            }
        }

        /**
         * Checks only the horizontal extent; every item spans the full row height.
         */
        public boolean contains(int x, int y) {
            return x <= bounds.right && x >= bounds.left;
        }

        public final int layout(Paint paint, int x, Rect parentBounds, int divideSpace) {
            return measure(paint, x, parentBounds, divideSpace);
        }

        public void draw(Canvas canvas, Paint paint, int offsetX, int offsetY) {
            drawCell(canvas, paint, offsetX, offsetY);
            drawText(canvas, paint, offsetX, offsetY);
        }

        private void drawCell(Canvas canvas, Paint paint, int offsetX, int offsetY) {
            if (getSpCandCell() != null) {
                drawRect.set(bounds);
                drawRect.offset(offsetX, offsetY);
                FacadeState state = isPressed() ? FacadeState.PRESSED : FacadeState.NORMAL;
                // Skin index 1 is used for any non-zero theme type, otherwise 0.
                byte skinIndex = KeymapLoader.themeType != 0 ? (byte) 1 : (byte) 0;
                getSpCandCell().drawState(canvas, paint, drawRect, state, skinIndex);
            }
        }

        /**
         * Item width is the content width plus padding on both sides, where the padding is the
         * mean of divideSpace and the cell width. Example: divideSpace 20 and cell width 10 give
         * space 15, so a 100 px content spans 130 px from x. Returns the right edge, which becomes
         * the next item's x.
         */
        public int measure(Paint paint, int x, Rect parentBounds, int divideSpace) {
            int contentWidth = 0;
            int height = parentBounds.height();
            if (content != null) {
                contentWidth = content.measureWidth(paint, height);
            }
            space = (divideSpace + getCellW()) >> 1;
            bounds.set(x, 0, x + contentWidth + (space << 1), parentBounds.height());
            return bounds.right;
        }

        private void drawText(Canvas canvas, Paint paint, int offsetX, int offsetY) {
            if (content != null) {
                int color = isPressed() ? getCandTextHL() : getCandTextNM();
                paint.setColor(color);
                content.draw(canvas, paint, offsetX, offsetY,
                        drawRect, bounds, space, getFontSize());
                // Clears any color filter the content may have left on the shared paint, so later
                // items are drawn without it.
                paint.setColorFilter(null);
            }
        }
    }

    private int lastX;
    private int downX;
    private int downY;

    private boolean pendingRelayout;

    private static final int SCROLL_STATE_IDLE = 0;

    /**
     * Converts the touch x to content coordinates by removing scrollX, then returns the first item
     * covering it, or -1.
     */
    private int hitTestWord(int x, int y) {
        int index = -1;
        synchronized (LOCK) {
            x = x - scrollX;
            int size = words.size();
            for (int i = 0; i < size; i++) {
                SmartReplyWord word = words.get(i);
                if (word != null && word.contains(x, y)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    private void setWordPressed(int index, boolean pressed) {
        SmartReplyWord word = getWordAt(index);
        if (word != null) {
            word.setPressed(pressed);
        }
    }

    /**
     * Leaves the item pressed only when pressedIndex equals previousIndex.
     */
    private void resetPressedState() {
        if (previousIndex != pressedIndex) {
            setWordUnpressed(pressedIndex);
        }
    }

    private void setWordUnpressed(int index) {
        SmartReplyWord word = getWordAt(index);
        if (word != null) {
            word.setPressed(false);
        }
    }

    /**
     * Releases the VelocityTracker, so the next event obtains a fresh one.
     */
    private void endDrag() {
        mIsBeingDragged = false;

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        invalidateHost();
    }

    /*
     * 告诉宿主刷新候选区域
     */
    private void invalidateHost() {
        SmartReplyManager.getInstance().invalidateCand();
    }

    private void reset() {
        pressedIndex = -1;
        previousIndex = -1;
    }

    //得到结果集
    public void setResult(SmartReplyResult result) {
        // An empty list leaves the current items in place, but message is still replaced.
        List<ISmartReplyContent> list = result.getVisibleContents();
        message = result.getMessage();
        if (!CollectionUtil.isEmpty(list)) {
            int size = list.size();
            synchronized (LOCK) {
                reset();
                // Each new result starts scrolled to the beginning.
                scrollX = getMaxScrollX();
                words.clear();
                int contentWidth = 0;
                for (int i = 0; i < size; i++) {
                    ISmartReplyContent content = list.get(i);
                    if (content != null && content.isVisible()) {
                        SmartReplyWord word = new SmartReplyWord(content, i);
                        contentWidth = word.layout(
                                paint, contentWidth, layoutBounds, getFirstGap() >> i);
                        words.add(word);
                    }
                }
                this.contentWidth = contentWidth;
            }

            // Set for each new non-empty result and cleared by the first drag movement after it.
            pendingRelayout = true;
        }
    }

}
