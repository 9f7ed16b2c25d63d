/*
 * Shows cloud suggestion words in a horizontal strip that the user can scroll and tap. setServices
 * lays the words out left to right as SugWord cells and records their total width. draw clips to
 * the view bounds, advances the Scroller through computeScroll and paints each word shifted by
 * scrollX. onTouchEvent tells a tap (press and lift on the same word) from a horizontal drag or
 * fling. A tap is wrapped in a SugCallbackCommand, which is posted 50 ms after scrolling has
 * stopped. One static lock guards the word list during layout, drawing, hit testing and lookup.
 */
package com.baidu.input.ime.cloudinput.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.pub.Global;
import com.baidu.ActionLogger;

import java.util.ArrayList;
import java.util.List;

public class SugView extends View {

    // 静态变量

    public  static        float  scale = 0.9F;

    /**
     * Static, so every SugView instance shares this single monitor over its own words list.
     */
    private static final Object lock = new Object();

    // 候选文字绘制参数
    private Paint paint;
    /**
     * Copies paint's settings when created; setCandParam then gives it the normal text colour and
     * a fifth of paint's alpha.
     */
    private Paint textPaintNM;
    private Rect  bounds;
    /**
     * Copy of bounds; it is the content area used for layout height, the drawing origin and the
     * keep-in-view checks.
     */
    private Rect  innerBounds;

    private SugBarView.SugViewParams sugParams;

    // 联想单词列表
    private ISugCallback                        callback;
    private List<SugWord>                       words;
    /**
     * Index of the card word currently toggled on, or -1; only card words (isCard2Click) ever get
     * stored here.
     */
    private int                                 selectedIndex;
    // 嵌入式卡片状态
    private boolean                             card2Toggled = false;
    // 等待分发的点击命令
    private SugCallbackCommand                  pendingClick;

    // 滚动状态
    private byte    scrollState = 0;
    // 滚动控制对象
    private Scroller mScroller;
    
    /**
     * Set once a move passes the slop horizontally; while it is set, the lift is treated as the
     * end of a scroll rather than a tap.
     */
    private boolean mIsBeingDragged;
    // 触摸轨迹控制
    private int     mTouchSlop;
    private int     mFlingDistance;
    private int     mMinimumVelocity;
    private int     mMaximumVelocity;
    
    //轨迹速度采样
    private VelocityTracker mVelocityTracker;

    /**
     * Horizontal offset added to word positions: 0 shows the first word at the left edge, negative
     * values shift content left.
     */
    private int scrollX;
    /**
     * Right edge of the last laid-out word, measured from 0 rather than from innerBounds.left.
     */
    private int contentWidth;

    private int downX;
    private int lastX;
    private int lastY;
    
    /**
     * Word under the finger at ACTION_DOWN, or -1 when the touch missed every word.
     */
    private int pressIdx;
    /**
     * When set, word index 0 gets only one gap (no left padding) in both measure and drawText.
     */
    private     boolean firstWordInset;

    public SugView(Context context, Rect pBounds, int serviceLen) {
        super(context);
        scale = 0.9F;
        paint = new ImeBasePaint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        
        // 非选中状态下的字体颜色应该与选中状态下的相同，只是强度等级不同
        textPaintNM = new ImeBasePaint();
        textPaintNM.set(paint);
        
        bounds = pBounds;
        innerBounds = new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom);
        words = new ArrayList<SugWord>();

        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Half the paging slop, scaled: a slop of 32 gives (16 * 0.9) cast to int = 14 px.
        mTouchSlop = (int)((configuration.getScaledPagingTouchSlop()>>1) * scale);
        // Minimum fling speed in px/s; at density 2 this is 400 * 2 * 0.9 = 720.
        mMinimumVelocity = (int) (400.0f * Global.getDensity() * scale);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // Minimum finger travel from the down point before a fling is allowed; at density 2 it is
        // 45 px.
        mFlingDistance = (int)(25.0f * Global.getDensity() * scale);
        
        mScroller = new Scroller(context);
        
        // Only whether serviceLen is positive matters here; its size is not stored.
        if (serviceLen > 0) {
        	firstWordInset = true;
        }
    }
    
    public void setSugCallback(ISugCallback pCallback) {
        callback = pCallback;
    }

    public void setDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }
    
    public void setCandParam(SugBarView.SugViewParams sugParams) {
    	this.sugParams = sugParams;
    	
        // setCandParam must run before setServices or drawing, because every style getter below
        // dereferences sugParams.
        paint.setTextSize(getFontSize());
        textPaintNM.setColor(getCandTextNM());
        // Alpha is taken from paint at this moment, so an opaque paint (255) gives 51.
        textPaintNM.setAlpha((int)(paint.getAlpha() * 0.2F));
    } 
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 字体描述
    private int getCandTextHL() {
		return sugParams.getCandTextHL();
	}
    private int getCandTextNM() {
		return sugParams.getCandTextNM();
	}
    private int getCandBackHL() {
		return sugParams.getCandBackHL();
	}
    private int getCandFirstTextHL() {
		return sugParams.getCandFirstTextHL();
	}
    private int getCandFirstTextNM() {
		return sugParams.getCandFirstTextNM();
	}
    private int getCandFirstBackHL() {
		return sugParams.getCandFirstBackHL();
	}

	/**
	 * setServices shifts this right by the word index, so each later word gets a smaller extra
	 * gap.
	 */
	private int getFirstGap() {
		return (int) (scale * sugParams.getFirstGap());
	}

	public int getFontSize() {
		return (int) (scale * sugParams.getFontSize());
	}

	private StyleParam getSpCandCell() {
		return sugParams.getSpCandCell();
	}
	
	private int getCellW() {
		return (int) (scale * sugParams.getCellW());
	}
	////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
    public void draw(Canvas canvas) {
        // Clipping replaces any inherited clip with bounds, so words scrolled outside it are not
        // painted.
        super.draw(canvas);
        
        canvas.clipRect(bounds, Region.Op.REPLACE);
        
        // Called on every frame so a running fling or scroll-into-view animation advances, and a
        // finished one releases the pending click.
        computeScroll();
        
        drawWords(canvas);
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void drawWords(Canvas canvas) {
        // Each word adds its own bounds to this origin, so scrollX shifts the whole row together.
        synchronized (lock) {
	        int         size  = words.size();
	        SugWord q;
	        int x = innerBounds.left + scrollX;
	        int y = innerBounds.top;
	        
	        for (int i=0; i<size; ++i) {
	            q = words.get(i);
	            if (q!=null) {
	                q.draw(canvas, paint, x, y);
	            }
	        }
        }
    }

    @Override
    public void computeScroll() {
        // When the scroller is idle, the state returns to none and any waiting click is posted;
        // otherwise scrollX moves by the difference to the scroller's X, clamped by scrollBy.
        if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
            scrollState = SCROLL_NONE;
            schedulePendingClick();
            return;
        }
        int             x     = mScroller.getCurrX();
        int dx = x - scrollX;
        if (dx != 0) {
            scrollBy(dx);
        }
        // Invalidating while the scroller runs asks for another frame, which calls computeScroll
        // again and keeps the animation going.
        refresh();
    } 
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        
        
        // Obtained lazily on the first event and recycled in endDrag, so each gesture gets a fresh
        // tracker.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        
        // The action is not masked, so pointer-down/up events of extra fingers match no case and
        // only update lastX and lastY.
        int encryNum  = ev.getAction();
        switch (encryNum) {
            case MotionEvent.ACTION_DOWN:
                scrollState = SCROLL_NONE;
                
                mIsBeingDragged = false;
                
                downX = x;
                // A new touch stops any running fling or animated scroll at once.
                mScroller.forceFinished(true);
                
                // pressIdx may be -1 here; setWordPressed ignores indexes outside the list.
                pressIdx = indexAt(x, y);
                setWordPressed(pressIdx, true);
                
                refresh();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    // Differences are taken from the previous event, not from downX, so a slow
                    // drag whose steps each stay under the slop never starts a scroll.
                    int xDiff = Math.abs(x - lastX);
                    int yDiff = Math.abs(y - lastY);
                    
                    // 滑动范围大于滑动阈值、水平方向滑动范围大于竖直方向滑动范围，才认定是水平滑动
                    if (xDiff > mTouchSlop && xDiff > yDiff) {
                        mIsBeingDragged = true;
                        
                        scrollState = SCROLL_HORIZON;
                        // Dropping the press highlight keeps a drag from leaving a word looking
                        // tapped; a selected card word keeps its highlight.
                        releasePressed();
                    }
                }
                
                if (mIsBeingDragged) {
                    // The strip follows the finger by the per-event delta, clamped to the scroll
                    // range.
                    scrollBy(x-lastX);
                    refresh();
                    // Logs once per set of services, since setServices sets the flag again and
                    // this clears it.
                    if (needsLogOnUpdate) {
                        ActionLogger.getInstance().logAction(266);
                        needsLogOnUpdate = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP: {
            		if (mIsBeingDragged) {
	                // Units of 1000 give px per second, capped at the system maximum fling
	                // velocity.
	                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
	                int initialVelocity = (int) mVelocityTracker.getXVelocity();
	                // Example at density 2: velocity -900 against a minimum of 720, and 60 px
	                // travelled against 45, gives a leftward fling from scrollX, bounded by the
	                // scroll range.
	                if ((Math.abs(initialVelocity) > mMinimumVelocity) && //速度是否达标
	                            Math.abs(x-downX) > mFlingDistance) {     //距离是否达标
	                    scrollState = SCROLL_FLING;
	                    final int startX   = scrollX;
	                    final int minY     = 0;
	                    final int maxY     = 0;
	                    final int startY     = 0;
                        final int minX   = getMinScrollX();
                        final int maxX     = getMaxScrollX();
	                    final int velocityX = initialVelocity;
	                    final int velocityY = 0;
	                    mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	                } else {
	                	mScroller.forceFinished(true);
	                    scrollState = SCROLL_NONE;
	                }
            		}
            		// 滑动动作优先级高于点击动作
            		else {
	            		// A tap needs the lift to land on the same word as the press; a tap on no
	            		// word does nothing.
	            		int liftIdx = indexAt(x, y);
	            		// 弹起时，有可能两次选中同一个选项，那就是取消选择
	            		if (pressIdx >= 0 && pressIdx == liftIdx) {
		                SugWord qword = getWord(pressIdx);
		                if (qword!=null) {
		                    // Tapping a different word first clears the previous card selection
		                    // and its highlight.
		                    if (selectedIndex != pressIdx) {
		                        // 原选中项应该取消选择
		                        resetWordPressed(selectedIndex);
		                        selectedIndex = -1;
		                        card2Toggled = false;
		                    }
		                
		                    // 翻转嵌入卡片按钮状态
		                    if (qword.cloudData.isCard2Click()) {
		                        card2Toggled = !card2Toggled;
		                        if (card2Toggled) {
		                            selectedIndex = pressIdx;
		                        } else {
		                            selectedIndex = -1;
		                        }
		                        setWordPressed(pressIdx, card2Toggled);
		                    }
		
		                    // 触发点击事件
		                    if (callback!=null) {
		                        // Index, card state and callback are captured now, so later taps
		                        // or scrolling do not change what this click reports.
		                        pendingClick = new SugCallbackCommand(qword.cloudData, pressIdx, card2Toggled, callback);
		                        // Called before scrollIntoView, so if nothing is scrolling it
		                        // posts now and fires after 50 ms even if that scroll then starts;
		                        // the null check in the runnable stops a later post from clicking
		                        // twice.
		                        schedulePendingClick();
		                    }
		                
		                    scrollIntoView(qword);
		                }
	            		}
            		}
                // Clears the tap highlight unless the pressed word is now the selected card.
                releasePressed();
                
                endDrag();
            }   break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture stops scrolling and dispatches nothing, but any click
                // already waiting stays queued.
                mScroller.forceFinished(true);
                scrollState = SCROLL_NONE;
                
                releasePressed();
                
                endDrag();
                break;
        }
        // Stored for every handled event, because the next move measures its drag from these.
        lastX = x;
        lastY = y;
        return true;
    }
    
    /**
     * Called from a tap and from computeScroll, so a click made during a scroll waits until the
     * scroll ends.
     */
    private void schedulePendingClick() {
        // 只当pendingClick不为空且Scroller已经停止滚动了，才进行点击事件的分发
        if (pendingClick!=null && (mScroller.isFinished() || !mScroller.computeScrollOffset())) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because another posted runnable may already have sent and
                    // cleared this command.
                    if (pendingClick!=null) {
                        pendingClick.click();
                        pendingClick = null;
                    }
                }
            }, 50);
        }
    }
    
    /**
     * 重置当前选中项。
     */
    public final void clearSelection() {
        // Does nothing when no card is selected, so no redraw is asked for.
        if (selectedIndex >= 0) {
            resetWordPressed(selectedIndex);
            selectedIndex = -1;
            card2Toggled = false;
            
            refresh();
        }
    }
    
    public int getSelectedSugIdx() {
        return selectedIndex;
    }
    
    /**
     * An index equal to the current selection is ignored. Because card2Toggled was just cleared, a
     * card word toggles to true and becomes selected and pressed. Other words stay unselected and
     * are only scrolled into view: with an animation in right-to-left layouts, and by an immediate
     * jump otherwise.
     */
    public final void selectWord(int index, boolean pIsRTLLayout) {
        if (index >= 0 && selectedIndex != index) {
            // 选中项归位
            resetWordPressed(selectedIndex);
            selectedIndex = -1;
            card2Toggled = false;
            
            SugWord qword = getWord(index);
            if (qword!=null) {
                // 翻转嵌入卡片按钮状态
                if (qword.cloudData.isCard2Click()) {
                    card2Toggled = !card2Toggled;
                    if (card2Toggled) {
                        selectedIndex = index;
                    } else {
                        selectedIndex = -1;
                    }
                    setWordPressed(index, card2Toggled);
                } else {
                    setWordPressed(index, false);
                }
                
                if (pIsRTLLayout) {
                    scrollIntoView(qword);
                } else {
                    clampIntoView(qword);
                }
            }

            refresh();
        }
    }
    
    /**
     * Values stored in scrollState: idle, finger drag, and fling.
     */
    private static final int SCROLL_NONE = 0;
    private static final int SCROLL_HORIZON = 1;
    private static final int SCROLL_FLING = 2;
    
    /**
     * Example: innerBounds 0..300, scrollX -100 and a word at 50..150 put its left edge at -50, so
     * by = 0 + 100 - 50 = 50. That animates 50 px over 50 ms, with the duration in ms equal to the
     * distance and capped at 250.
     */
    private void scrollIntoView(SugWord qword) {
        if (qword!=null) {
            int by = 0;
            
            if (scrollX + qword.bounds.left < innerBounds.left) {
                by = innerBounds.left - scrollX - qword.bounds.left;
            } else if (scrollX + qword.bounds.right > innerBounds.right) {
                by = innerBounds.right - scrollX - qword.bounds.right;
            }

            if (by != 0) {
                int duration = Math.abs(by);
                final int MAX = 250;
                startScrollTo(by, duration <= MAX ? duration : MAX);
            }
        }
    }
    
    /**
     * Assigns scrollX directly so the word's edge meets the content edge, with no animation and no
     * clamp to the scroll range.
     */
    private void clampIntoView(SugWord qword) {
        if (qword!=null) {
            
            if (scrollX + qword.bounds.left < innerBounds.left) {
                scrollX = innerBounds.left - qword.bounds.left;
            } else if (scrollX + qword.bounds.right > innerBounds.right) {
                scrollX = innerBounds.right - qword.bounds.right;
            }
        }
    }
    
    /**
     * dx is a distance from the current scrollX, not a target position.
     */
    private void startScrollTo(int dx, int duration) {
        mScroller.forceFinished(true);
        mScroller.startScroll(scrollX, 0, dx, 0, duration);
    }
    
    private SugWord getWord(int pIndex) {
        SugWord ret = null;
        // Out-of-range indexes, including -1, return null, so callers can pass pressIdx or
        // selectedIndex without checking them first.
        if (words != null && pIndex >=0 && pIndex<words.size()) {
            synchronized (lock) {
                ret = words.get(pIndex);
            }
        }
        return ret;
    }
    
    /**
     * Content 500 wide in a 300-wide area gives -200; content narrower than the area gives 0, so
     * it cannot scroll.
     */
    private int getMinScrollX() {
        return Math.min(innerBounds.width() - contentWidth, 0);
    }
    
    private int getMaxScrollX() {
        return 0;
    }
    
    /**
     * Every drag and animation step goes through this clamp to [getMinScrollX, 0].
     */
    private void scrollBy(int by) {
        scrollX += by;
        
        int     minX    = getMinScrollX();
        int     maxX    = getMaxScrollX();
        if (scrollX < minX) {
            scrollX = minX;
        } else if (scrollX > maxX) {
            scrollX = maxX;
        }
    }
    
    @Override
    public void invalidate() {
        super.invalidate();
    }
    
    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }
    
    private void refresh() {
        invalidate();
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 关于候选单词的部分
    
    private void reset() {
        card2Toggled = false;
        pressIdx = -1;
        selectedIndex = -1;
    }
    
    public void setServices(CloudOutputService[] pServices) {
        // A null or empty array leaves the current words and scroll position unchanged.
        if (!CollectionUtil.isEmpty(pServices)) {
            int     size    = pServices.length;
	        synchronized (lock) {
	            // 重置状态
	            reset();
	            // New content always starts scrolled back to its first word.
	            scrollX = getMaxScrollX();
	            words.clear();
	            
	            int x = 0;
	            SugWord     qword;
	            for (int idx=0; idx<size; ++idx) {
	                if (pServices[idx]!=null) {
	                    qword = new SugWord(pServices[idx], idx);
	                    // Gaps halve with the array index: a first gap of 40 gives 40, 20, 10 and
	                    // so on. The index counts null entries too, so it can differ from the
	                    // word's position in the list.
	                    x = qword.layout(paint, x, innerBounds, getFirstGap() >> idx);
	                    words.add(qword);
	                }
	            }
	            // Total layout width, which getMinScrollX compares with the visible width.
	            contentWidth = x;
	        }
            // Marks the new content so the next drag is logged once.
            needsLogOnUpdate = true;
        }
    }
    
    public interface OnDismissListener {
    }

    public interface ISugCallback {
        /**
         * idx is the word's position in the list at the tap; btnToggled is the card state after
         * the tap.
         */
        public void onSugClick(CloudOutputService selectedCloudData, int idx, boolean btnToggled);
    }

    private OnDismissListener dismissListener;
    
    /**
     * Removes scrollX to get layout coordinates; y is not checked, and the first word that matches
     * wins.
     */
    private int indexAt(int x, int y) {
        synchronized (lock) {
            int idx = -1;
            int screenX = x - scrollX;
            int size = words.size();
            for (int i=0; i<size; ++i) {
                SugWord word = words.get(i);
                if (word != null) {
                    if (word.contains(screenX, y)) {
                        idx = i;
                        break;
                    }
                }
            }
            return idx;
        }
    }
    
    private void setWordPressed(int idx, boolean isPressed) {
        SugWord word = getWord(idx);
        if (word!=null) {
            word.setPressed(isPressed);
        }
    }
    
    /**
     * A selected card word keeps its pressed look after the finger lifts.
     */
    private void releasePressed() {
        if (selectedIndex != pressIdx) {
            resetWordPressed(pressIdx);
        }
    }
    
    private void resetWordPressed(int idx) {
        SugWord word = getWord(idx);
        if (word!=null) {
            word.setPressed(false);
        }
    }
    
    private void endDrag() {
        // Clearing the drag flag and recycling the tracker ends the gesture so the next
        // ACTION_DOWN starts fresh.
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        refresh();
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 等待分发的点击事件
    class SugCallbackCommand {
        /**
         * All fields are final, so a queued command reports exactly what was tapped.
         */
        private final CloudOutputService service;
        private final int        index;
        private final boolean    toggled;
        private final ISugCallback callback;
        
        public SugCallbackCommand(CloudOutputService service, int indx, boolean toggled, ISugCallback callback) {
            this.service = service;
            index = indx;
            this.toggled = toggled;
            this.callback = callback;
        }
        
        public void click() {
            if (callback!=null) {
                callback.onSugClick(service, index, toggled);
            }
        }
    }
    
    // 候选文字
    class SugWord {
        private CloudOutputService cloudData;
        private Rect        bounds;
        private Rect        drawRect;
        private int         index;
        /**
         * Bit 0 holds the pressed state; other bits are left untouched.
         */
        private int         flag;
        private int         gap;
        
        private SugWord(CloudOutputService pOutService, int pIndex) {
            bounds = new Rect();
            drawRect = new Rect();
            
            cloudData = pOutService;
            index = pIndex;
        }
        
        @Override
        public String toString() {
            return "SugWord{" +
                    "cloudData=" + cloudData +
                    ", index=" + index +
                    ", bounds=" + bounds +
                    ", drawRect=" + drawRect +
                    ", flag=" + flag +
                    ", space=" + gap +
                    '}';
        }
        
        public boolean isPressed() {
            return (flag & 1) == 1;
        }
        
        public void setPressed(boolean value) {
            if (value) {
                flag |= 1;
            } else {
                flag &= ~1;
            }
        }
        
        public boolean contains(int x, int y) {
            // Only x is tested, inclusive at both ends, so a point on a shared edge matches the
            // earlier word.
            return (x <= bounds.right && x >= bounds.left);
        }
        
        public final int layout(Paint paint, int left, Rect area, int spaceWidth) {
            return measure(paint, left, area, spaceWidth);
        }
        
        public void draw(Canvas canvas, Paint paint, int dx, int dy) {
            drawCell(canvas, paint, dx, dy);
            drawText(canvas, paint, dx, dy);
        }
        
        private void drawCell(Canvas canvas, Paint paint, int dx, int dy) {
        	// Draws nothing without a cell style. The pressed highlight is skipped for type 7
        	// services; it uses the style's pressed image when the highlight colour is 0, and a
        	// solid rectangle otherwise.
        	if (getSpCandCell() != null) {
        		drawRect.set(bounds);
        		drawRect.offset(dx, dy);
        		// The last argument is 1 when KeymapLoader.themeType is non-zero, else 0.
        		getSpCandCell().drawState(canvas, paint, drawRect, FacadeState.NORMAL, KeymapLoader.themeType != 0 ? (byte) 1 : (byte) 0);
        		
        		if (isPressed() && (cloudData == null || cloudData.type != 7)) {
        		    if (getCandFirstBackHL() == 0) {
        		    	if (getSpCandCell() != null) {
        		    		getSpCandCell().drawState(canvas, paint, drawRect, FacadeState.PRESSED, (byte) 0);
        		    	}
        		    } else {
        		        paint.setColor(getCandFirstBackHL());
        		        canvas.drawRect(drawRect, paint);
        		    }
        		}
        	}
        }
        
        /**
         * Example: scaled cell width 20 and spaceWidth 10 give gap 15, so 60 px of text ends at
         * left + 90, or left + 75 for an inset first word. The cell fills the area's height from y
         * 0.
         */
        public int measure(Paint pPaint, int left, Rect area, int spaceWidth) {
            int     text_width = 0;
            if (cloudData != null) {
                text_width = cloudData.getDrawingAreaWidth(pPaint, area);
            }
            
            // 字偏移
            gap = (getCellW() + spaceWidth) >> 1;
            int right = left + text_width + gap * 2;
            if (firstWordInset && (index == 0)) {
                right = left + text_width + gap;
            }
            
            bounds.set(left, 0, right, area.height());
            return bounds.right;
        }
        
        private void drawText(Canvas canvas, Paint paint, int dx, int dy) {
            if (cloudData != null) {
                // Every word starts with the normal text colour; cloudData.draw also gets the
                // pressed state to change it.
                paint.setColor(FrontUtils.scaleAlpha(SugView.this.getCandTextNM(), 1.0f));
                drawRect.set(bounds);
                // drawRect becomes the text area: the gap is removed from both sides, except no
                // left gap for an inset first word.
                if (!firstWordInset || (index > 0)) {
                	drawRect.left += gap;
                }
                drawRect.right -= gap;
                drawRect.offset(dx, dy);
                
                int x = dx + gap + bounds.left;
                if (firstWordInset && (index == 0)) {
                    x = dx + bounds.left;
                }
                // Centres the text vertically: font 30 in a 60-high cell puts the baseline at 45
                // minus the global offset.
                int y = dy + ((getFontSize() + bounds.height())>>1) - Global.textBaselineOffset;
                
                cloudData.draw(canvas, x, y, drawRect, paint, isPressed(), SugView.this.getCandTextNM());
                
                // 清理颜色过滤器，避免影响后续绘制的Cell
                paint.setColorFilter(null);
            }
        }
    }
    
    /**
     * Set by setServices and cleared on the first drag frame after it, so each set of content logs
     * one scroll action.
     */
    private boolean     needsLogOnUpdate;
    
}
