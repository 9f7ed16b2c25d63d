/*
 * Horizontal pager that lays its children side by side and moves between them by animating its own
 * scroll offset with a Scroller. All touches are handled in dispatchTouchEvent: dragging scrolls
 * the content, a release snaps to a page with fling and wrap-around handling, and a tap without a
 * drag reports a click. Auto-scroll uses a Handler whose delayed messages carry scrollToken;
 * bumping the token voids queued steps. In cyclic mode dispatchDraw shows page 0 after the last
 * page and the last page before page 0, and the first/last snaps jump across that seam.
 */
package com.baidu.input.layout.store.boutique;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public class BannerLayout extends ViewGroup
{

    private Scroller scroller;
    /**
     * Page the view has settled on or is animating toward; dispatchDraw falls back to plain
     * drawing when it is out of range.
     */
    private int currentScreen = 0;
    /**
     * Is -1 only before the first auto-scroll step; after that it is the page the next step or
     * snap aims at.
     */
    private int targetScreen = -1;
    private boolean isDragging = false;
    private boolean isAutoScrolling = false;
    /**
     * Milliseconds between auto-scroll steps; each step's animation itself runs for 1500 ms.
     */
    private int scrollInterval = 5000;
    /**
     * Each queued message's what is the token value at posting time, so incrementing the token
     * makes every queued step stale.
     */
    private int scrollToken = 0;

    private boolean isForward = true;

    private OnItemClickListener itemClickListener;
    private OnViewChangeListener viewChangeListener;

    private VelocityTracker mVelocityTracker;
    private float mLastMotionX;
    private float mLastMotionY;
    private boolean cyclic = true;//循环方式
    /**
     * Scroll position in page widths, kept by onScrollChanged; e.g. scrollX 150 on a 100-px-wide
     * view gives 1.5.
     */
    private float pageOffset = 0;

    public interface OnViewChangeListener
    {
        void onViewChanged(int currentScreen);
    }

    public interface OnItemClickListener
    {
        public void onItemClick(int pos, View view);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            // Messages from an older token, or those arriving after auto-scroll stopped, are
            // dropped without re-posting, which ends that chain.
            if(isAutoScrolling && scrollToken == msg.what)
            {
                // The first step goes from page 0 to 1; later steps advance modulo the child
                // count, e.g. with three pages 1, 2, then 0, and page 0 is reached through
                // snapToFirstScreen so the last page slides on into the first.
                if(targetScreen == -1 && currentScreen == 0) targetScreen = 1;
                else
                {
                    currentScreen = targetScreen;
                    int size = getChildCount();
                    // With no children the chain stops here, because nothing is re-posted.
                    if(size == 0) return;
                    targetScreen = (targetScreen + 1) % size;
                }
                if(targetScreen == 0) snapToFirstScreen();
                else snapToScreen(targetScreen);
                if(isAutoScrolling) handler.sendEmptyMessageDelayed(scrollToken, scrollInterval);
            }
        }
    };

    private void initScroller(Context context)
    {
        // A decelerate factor of 4 makes every snap start fast and slow sharply near the end.
        scroller = new Scroller(context, new DecelerateInterpolator(4F));
    }

    public BannerLayout(Context context)
    {
        super(context);
        initScroller(context);
    }

    public BannerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initScroller(context);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initScroller(context);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Each child is measured with the pager's own specs, so a page can be as wide as the
        // pager; the height is the tallest child's, capped at the size in the height spec.
        int maxHeight = -1;
        int childCount = getChildCount();
        for(int i = 0; i < childCount; i++)
        {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
            maxHeight = Math.max(maxHeight, getChildAt(i).getMeasuredHeight());
        }
        int height = Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Children are placed left to right at their measured widths from x 0, so with equal
        // widths page i starts at i times the width; GONE children take no space.
        int childLeft = 0;
        int childCount = getChildCount();
        for(int i = 0; i < childCount; i++)
        {
            final View child = getChildAt(i);
            if(child.getVisibility() != View.GONE)
            {
                final int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override protected void dispatchDraw(Canvas canvas)
    {
        if(!cyclic || currentScreen >= getChildCount() || currentScreen < 0)
        {
            super.dispatchDraw(canvas);
            return;
        }
        final long drawingTime = getDrawingTime();
        final int screenWidth = getWidth();
        final float position = (float)getScrollX() / screenWidth;
        final int countX = getChildCount();
        final int leftX;
        final int thisX;
        final int rightX;
        // At most two pages are drawn, chosen from scrollX in page widths. When the position is
        // negative, the last page is shifted left by the whole strip width so it sits just left of
        // page 0, and page 0 is drawn normally. Otherwise the page at floor(position) and the next
        // one are drawn; when the next is page 0 after the last page, it is shifted right by the
        // strip width. E.g. three 100-px pages at scrollX 250 draw pages 2 and 0, with page 0 at x
        // 300.
        if(position < 0)
        {
            leftX = 0;
            thisX = countX - 1;
            rightX = 0;
        }
        else
        {
            // leftX only records which case was taken: 0 means the wrapped-left case.
            leftX = 1;
            thisX = Math.min((int)position, countX - 1);
            rightX = (thisX + 1) % countX;
        }
        if(isValidChild(thisX))
        {
            if(rightX == 0 && (leftX == 0))
            {
                final int width = countX * screenWidth;
                canvas.translate(-width, 0);
                drawChild(canvas, getChildAt(thisX), drawingTime);
                canvas.translate(width, 0);
            }
            else drawChild(canvas, getChildAt(thisX), drawingTime);
        }
        // When scrollX sits exactly on a page boundary, only that page is visible, so the right
        // neighbour is skipped.
        if(position != thisX && isValidChild(rightX))
        {
            if(rightX == 0 && (leftX != 0))
            {
                final int width = countX * screenWidth;
                canvas.translate(width, 0);
                drawChild(canvas, getChildAt(rightX), drawingTime);
                canvas.translate(-width, 0);
            }
            else drawChild(canvas, getChildAt(rightX), drawingTime);
        }
    }

    private boolean isValidChild(int index)
    {
        return index >= 0 && index < getChildCount();
    }

    public void computeScroll()
    {
        // While an animation runs, each frame moves the scroll offset and asks for another frame;
        // once the animation finishes, no more frames are requested.
        if(scroller.computeScrollOffset())
        {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override public boolean dispatchTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final float x = event.getX();
        final int width = getWidth();
        // With no children the event is not consumed; otherwise every event returns true, so
        // children never receive touches and clicks are detected here instead.
        if(getChildCount() == 0) return false;
        if(mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
        switch(action)
        {
        case MotionEvent.ACTION_DOWN:
            // Touch-down stops auto-scroll at once: the flag stops re-posting, and the token bump
            // makes any queued step stale.
            isAutoScrolling = false;
            scrollToken++;
            if(!scroller.isFinished())
            {
                scroller.abortAnimation();
            }
            isDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            int deltaX = (int)(mLastMotionX - x);
            setDirect(deltaX);
            // Until a drag has begun mLastMotionX stays where it was, so deltaX covers the whole
            // movement. A movement of 4 px or less does not start a drag.
            boolean move = Math.abs(deltaX) > 4;
            if(!isDragging && !move) return true;
            mLastMotionX = x;
            // At the first page while dragging backward, or at the last page while dragging
            // forward, the content moves a quarter of the finger distance, e.g. a 40 px drag
            // scrolls 10 px.
            if(((currentScreen == 0) && (deltaX < 0)) || (
                    (getChildCount() - 1 == currentScreen) && deltaX > 0))
            {
                scrollBy(deltaX / 4, 0);
            }
            else
            {
                scrollBy(deltaX, 0);
            }
            isDragging = true;
            // This is the nearest page to the current offset, e.g. scrollX 160 with width 100
            // gives 2.
            targetScreen = (getScrollX() + width / 2) / width;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A release counts as a tap only if no drag started and a click listener is set;
            // otherwise the remaining movement is applied and the view snaps.
            if(isDragging || itemClickListener == null)
            {
                scrollBy((int)(mLastMotionX - event.getX()), 0);
                if(isForward)
                {
                    // Moving forward past the last page wraps to the first. Moving backward past
                    // the first wraps to the last.
                    if((currentScreen + 1) > getChildCount() - 1
                            && getScrollX() > (getChildCount() - 1) * getWidth())
                    {
                        snapToFirstScreen();
                    }
                    else
                    {
                        snapToNearestScreen();
                    }
                }
                else
                {
                    if((currentScreen - 1) < 0 && getScrollX() < 0)
                    {
                        snapToLastScreen();
                    }
                    else
                    {
                        snapToNearestScreen();
                    }
                }
            }
            else
            {
                // Page under the finger in strip coordinates, e.g. scrollX 100 and a tap at x 30
                // on 100-px pages give page 1; the view then jumps there without animation.
                int position = (int)((getScrollX() + x) / width);
                itemClickListener.onItemClick(position, getChildAt(position));
                scrollTo(position * getWidth(), 0);
            }
            // Auto-scroll resumes after every release or cancel, and its first step comes a full
            // interval later.
            if(!isAutoScrolling) startScroll();
            break;
        }
        // Runs for every event that gets this far, so the first move is measured from the
        // touch-down point.
        mLastMotionX = event.getX();
        mLastMotionY = event.getY();
        return true;
    }

    /**
     * isForward becomes true exactly when deltaX is zero or positive, that is when the finger
     * moves left and the offset grows; the release code uses it to choose the wrapping snap.
     */
    private void setDirect(int deltaX)
    {
        if(getScrollX() <= 0 && deltaX < 0)
        {
            isForward = false;
        }
        else if(getScrollX() >= ((getChildCount() - 1) * getWidth()) && deltaX > 0)
        {
            isForward = true;
        }
        else
        {
            if(deltaX >= 0)
            {
                isForward = true;
            }
            else
            {
                isForward = false;
            }
        }
    }

    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert)
    {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);

        // Skipped until the view has a size, which avoids dividing by a zero width.
        if(getWidth() > 0 && getHeight() > 0)
        {
            pageOffset = (float)horiz / (float)getWidth();
        }
    }

    private void snapToScreen(int whichScreen)
    {
        // Indices past the end are clamped to the last page.
        if(whichScreen >= getChildCount())
        {
            whichScreen = getChildCount() - 1;
        }
        // Auto-scroll animates to the requested page over 1500 ms. After a touch the argument is
        // not used: the target is pageOffset rounded to the nearest page, adjusted by any fling
        // below.
        if(isAutoScrolling)
        {
            currentScreen = whichScreen;
            final int newX = whichScreen * getWidth();
            final int delta = newX - getScrollX();
            scroller.startScroll(getScrollX(), 0, delta, 0, 1500);
            invalidate();
            if(viewChangeListener != null)
            {
                viewChangeListener.onViewChanged(currentScreen);
            }
        }
        else
        {
            int wx = Math.round(pageOffset) * getWidth();
            int left = 0;
            int right = (getChildCount() - 1) * getWidth() - left;
            if(mVelocityTracker != null)
            {
                mVelocityTracker.computeCurrentVelocity(1000);
                float xVelocity = mVelocityTracker.getXVelocity();
                // A horizontal speed above 160 dp per second counts as a fling; the Scroller
                // simulates it within the page range only to read where it would stop.
                if(Math.abs(xVelocity) > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources()
                        .getDisplayMetrics()))
                {
                    scroller.fling(getScrollX(), 0, (int)(-xVelocity), 0, left, right, 0, 0);
                    float offset = (float)scroller.getFinalX() / (float)getWidth();
                    // The landing point is clamped to the pages on either side of the current
                    // offset, e.g. pageOffset 1.3 and a fling ending at 2.8 give 2, so one fling
                    // moves at most one page.
                    int startIndex = pageOffset > 0 ? (int)Math.floor(pageOffset) : 0;
                    int endIndex = pageOffset < (getChildCount() - 1) ? (int)Math.ceil(pageOffset) : (getChildCount() -
                            1);
                    if(offset > endIndex)
                    {
                        offset = endIndex;
                    }
                    if(offset < startIndex)
                    {
                        offset = startIndex;
                    }
                    wx = Math.round(offset) * getWidth();
                    scroller.abortAnimation();
                }
                // The tracker is released after each snap, and the next touch obtains a new one.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            // The 400 ms settle animation starts from the current offset, and currentScreen and
            // targetScreen take the chosen page at once rather than when the animation ends.
            scroller.startScroll(getScrollX(), getScrollY(), wx - getScrollX(), 0, 400);
            currentScreen = wx / getWidth();
            if(viewChangeListener != null)
            {
                viewChangeListener.onViewChanged(currentScreen);
            }
            postInvalidate();
            targetScreen = currentScreen;
        }
    }

    private void snapToNearestScreen()
    {
        int x = getScrollX();
        int width = getWidth();
        int half = width / 2;
        // Adding half a width rounds to the nearest page, e.g. scrollX 160 on 100-px pages gives 2
        // and 140 gives 1.
        int n = (x + half) / width;
        snapToScreen(n);
    }

    /**
     * The first step is posted scrollInterval ms later, carrying the current token.
     */
    public void startScroll()
    {
        isAutoScrolling = true;
        handler.sendEmptyMessageDelayed(scrollToken, scrollInterval);
    }

    public boolean isScrolling()
    {
        return isAutoScrolling;
    }

    public void stopScroll()
    {
        isAutoScrolling = false;
        // Bumping the token leaves the queued step in place but makes the handler ignore it.
        scrollToken++;
    }

    @Override protected void finalize() throws Throwable
    {
        super.finalize();
    }

    public OnItemClickListener getOnItemClickListener()
    {
        return itemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnViewChangeListener(OnViewChangeListener onViewChangeListener)
    {
        this.viewChangeListener = onViewChangeListener;
    }

    protected void snapToFirstScreen()
    {
        targetScreen = 0;
        // Already at offset 0: no animation runs and no change is reported.
        if(getScrollX() != 0)
        {
            if(viewChangeListener != null) viewChangeListener.onViewChanged(targetScreen);
            // If the offset is in the first half of the seam past the last page, where page 0 is
            // drawn on the right, it moves back by the strip width to the matching spot left of
            // page 0. The view looks the same, and the animation then continues forward. E.g.
            // three 100-px pages at scrollX 230 jump to -70 and animate +70 to 0; at the last page
            // itself, 200 becomes -100.
            if(getScrollX() > ((getChildCount() - 1) * getWidth()) - 1
                    && getScrollX() < (getChildCount() * getWidth()) - getWidth() / 2) scrollTo(
                    getScrollX() -
                            getChildCount() * getWidth(), 0);
            final int delta = 0 - getScrollX();
            int duration = 400;
            if(isAutoScrolling)
                duration = 1500;
            // Auto-scroll wraps over 1500 ms, and a touch release over 400 ms.
            scroller.startScroll(getScrollX(), 0, delta, 0, duration);
            currentScreen = targetScreen;
            invalidate();
        }
    }

    protected void snapToLastScreen()
    {
        int count = getChildCount();
        targetScreen = count - 1;
        if(viewChangeListener != null) viewChangeListener.onViewChanged(targetScreen);
        // Mirror of snapToFirstScreen: an offset less than half a page left of page 0 moves right
        // by the strip width, e.g. three 100-px pages at -30 become 270 and then animate -70 to
        // the last page at 200.
        if(getScrollX() < 0 && getScrollX() > 0 - getWidth() / 2)
            scrollTo(
                    getWidth() * count + getScrollX(), 0);
        final int delta = 0 - (getScrollX() - (count - 1) * getWidth());
        int duration = 400;
        if(isAutoScrolling)
            duration = 1500;
        scroller.startScroll(getScrollX(), 0, delta, 0, duration);
        currentScreen = targetScreen;
        invalidate();
    }

    /**
     * Drops every pending auto-scroll step and then the handler itself.
     */
    public void onDestory()
    {
        if(handler != null) handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
