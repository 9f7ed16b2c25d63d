/*
 * Shows candidates in a scrollable grid inside a popup panel. It loads them from candState one
 * page at a time and lays them out so that wide candidates span several cells. Two PageInfo
 * buffers hold the page at the top of the view and the page below it. scrollBy turns swipe
 * distances into a page number plus a pixel offset, and it swaps or reloads the buffers when the
 * page changes. Page start indices are learned as pages load, so pages must be loaded in order
 * from page 0, and loadStyles must run before onLayoutReady so that bounds, cell sizes and page
 * arrays exist. Drawing, hit testing, taps and accessibility hover all map points through the same
 * bounds and pixel offset onto the two buffers.
 */
package com.baidu.input.ime.keymap.more;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.baidu.ServiceLocator3;
import com.baidu.input.accessibility.AccessibilityHelper;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.emojis.EmojiPicsDrawer;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;
import com.baidu.StatsReporter;

import java.util.ArrayList;

/**
 * Subclasses must supply dispatchWordEvent and can override hooks such as onInit,
 * onScrollStateChanged, computeCellSize and layoutPage.
 */
public abstract class KeyMapCand extends KeyMap
{

    /**
     * Global candidate index at which each page starts, with entry i for page i. loadPage appends
     * the start of page i+1 only after page i has been laid out, so the list grows strictly in
     * page order.
     */
    private ArrayList<Integer> pageStarts;
    /**
     * Total scroll distance in pixels. It is kept at zero or below, and a more negative value
     * means the content has moved further up toward later candidates.
     */
    private int scrollOffset;
    /**
     * Distance into the current page, from 0 up to the bounds height minus one; zero means the
     * current page sits exactly at the top of the view.
     */
    private int pixelOffset;
    /**
     * Value of scrollOffset before the last scrollBy; updateIndicator compares it with
     * scrollOffset to tell the scroll direction.
     */
    private int prevScrollOffset;
    /**
     * Thumb geometry in pixels relative to bounds.top. The prev values keep the previous frame's
     * ends so the thumb can be held from moving backwards.
     */
    private float indicatorBaseTop;
    private float indicatorSize;
    private float indicatorTop;
    private float prevIndicatorTop;
    private float indicatorBottom;
    private float prevIndicatorBottom;
    /**
     * Holds a row count: all candidate rows in resetIndicator, and the rows beyond the two loaded
     * pages in updateIndicator.
     */
    private int pageCount;
    private int currentPage;
    /**
     * Largest allowed value of -scrollOffset, or -1 while neither loaded page is the last one.
     */
    private int maxScrollOffset;
    private CandLayout candLayout;
    /**
     * Cell index of the last hit found by getCandAtTouch, paired with pressedPage (0 for curPage,
     * 1 for nextPage). Both are -1 for no hit and are reset whenever a page loads.
     */
    private int pressedIndex;
    private int pressedPage;
    protected byte type;
    protected short textSize;
    private int textColor;
    private int pressedTextColor;
    /**
     * Cells in a full page, rowCount times colCount; it sizes the cellRects arrays.
     */
    protected int pageCellCount;
    private StyleParam normalStyle;
    private StyleParam leftLineStyle;
    private StyleParam topLineStyle;
    /**
     * Shared by all instances; resetSubList builds it together with indicatorWidth only while it
     * is null.
     */
    public static NinePatch indicatorDrawable;
    private static int indicatorWidth;
    protected Rect bounds;
    protected int rowCount;
    protected int colCount;
    protected int mCellWidth;
    protected int mCellHeight;
    protected int highlightIndex;
    protected boolean fixedSelect;
    protected CoreString hoverString;
    /**
     * Background of one plain cell, shared by every instance. loadStyles rebuilds it when the cell
     * size changes or invalidateCache has been called.
     */
    private static Bitmap cacheBitmap;
    private static Canvas cacheCanvas;
    private static boolean cacheValid;
    private int[] touchPoint;
    private PageInfo curPage;
    private PageInfo nextPage;
    protected Paint candPaint;
    private Paint mLinePaint;
    private Rect lineRect;
    /**
     * Set by scrolling or by setNeedsRefresh; drawPopup recomputes and draws the indicator only
     * while it is true.
     */
    private boolean needsRefresh;
    private Rect indicatorRect;
    /**
     * Column spans of one layout row, as written by candLayout.getRowSpans, with room for eight
     * spans.
     */
    private byte cellSpans[];
    /**
     * Highest global candidate index already fed to candLayout, so re-laying a page never adds a
     * candidate twice. onLayoutReady sets it to -100, which means none yet.
     */
    private int layoutMaxIndex;

    /**
     * The defaults of one column and two rows hold until computeCellSize reads more.gridSize. The
     * page arrays stay unallocated until loadStyles runs.
     */
    public KeyMapCand()
    {
        pageStarts = new ArrayList<>();
        currentPage = 0;
        touchPoint = new int[2];
        curPage = new PageInfo();
        nextPage = new PageInfo();
        candPaint = new ImeBasePaint();
        mLinePaint = new ImeBasePaint();
        lineRect = new Rect();
        needsRefresh = false;
        indicatorRect = new Rect();
        cellSpans = new byte[8];
        colCount = 1;
        rowCount = 2;
    }

    public final void setType(byte byte0)
    {
        type = byte0;
    }

    /**
     * Returns 0 until loadStyles has found the candidate area key.
     */
    public final int getBoundsHeight()
    {
        return bounds != null ? bounds.height() : 0;
    }

    /**
     * Only the difference l - j is used. A negative value moves the content up, toward later
     * candidates.
     */
    @Override
    protected final void onSwipe(int i, int j, int k, int l)
    {
        scrollBy(l - j);
    }

    /**
     * Clamps i to one page height so that currentPage changes by at most one, which lets a single
     * buffer swap keep curPage and nextPage consecutive. Example with height 200: scrollOffset
     * -150 plus i = -100 gives -250, so currentPage is 1 and pixelOffset is 50. The old nextPage
     * (page 1) becomes curPage, and the old curPage buffer is reloaded as page 2.
     */
    public final void scrollBy(int i)
    {
        if(i > 0 && i > bounds.height())
            i = bounds.height();
        else if(i < 0 && -i > bounds.height())
            i = -bounds.height();
        needsRefresh = true;
        prevScrollOffset = scrollOffset;
        scrollOffset += i;
        // Stops at the known end. featureFlags[8] is set while the scroll sits at that end and is
        // cleared further down otherwise, while featureFlags[7] tracks scrollOffset being zero.
        if(-scrollOffset >= maxScrollOffset && maxScrollOffset != -1)
        {
            scrollOffset = -maxScrollOffset;
            Global.featureFlags[8] = true;
        }
        // Content cannot move below its first row, so positive offsets are reset to zero.
        if(scrollOffset > 0)
            scrollOffset = 0;
        if(scrollOffset == 0)
            Global.featureFlags[7] = true;
        if(scrollOffset < 0)
            Global.featureFlags[7] = false;
        // Clears the end flag whenever the end is unknown or not yet reached.
        if(maxScrollOffset == -1 || maxScrollOffset != -1 && -scrollOffset < maxScrollOffset)
            Global.featureFlags[8] = false;
        int j = currentPage;
        // Integer division and remainder split the distance: for -scrollOffset 450 and height 200
        // this gives page 2 with 50 pixels hidden above the view.
        currentPage = -scrollOffset / bounds.height();
        pixelOffset = -scrollOffset % bounds.height();
        if(j != currentPage)
        {
            // Moving forward: the buffer that showed the next page now shows the current one, and
            // the freed buffer is refilled with the page after it.
            if(j < currentPage)
            {
                PageInfo pageinfo = curPage;
                curPage = nextPage;
                nextPage = pageinfo;
                loadPage(nextPage, currentPage + 1);
            } else
            {
                // Moving back: the old current page becomes the next page, and the other buffer is
                // refilled with the new current page.
                PageInfo pageinfo1 = nextPage;
                nextPage = curPage;
                curPage = pageinfo1;
                loadPage(curPage, currentPage);
            }
            // Page boundaries changed, so the scroll limit is recomputed from the freshly loaded
            // buffers.
            updateMaxScroll();
        }
    }

    /**
     * Derives the scroll limit from which buffer holds the last candidates. If curPage is the last
     * page, the view stops with it at the top: pageIndex 3 at height 200 gives 600. If nextPage is
     * last and has cells, the limit lines its last row's bottom up with the view's bottom: curPage
     * 1, height 200 and a last bottom of 100 give 400 - 100 = 300. Otherwise the end is unknown
     * and the limit is -1.
     */
    private final void updateMaxScroll()
    {
        if(curPage.empty)
            maxScrollOffset = curPage.pageIndex * bounds.height();
        else
        if(!curPage.empty && nextPage.empty && nextPage.cellCount > 0)
            maxScrollOffset = (curPage.pageIndex + 1) * bounds.height() - (bounds.height() - nextPage.cellRects[nextPage.cellCount - 1].bottom);
        else
            maxScrollOffset = -1;
    }

    /**
     * Draws inside a clip to bounds. Preference 218 chooses between the TypefaceUtils typeface (1)
     * and the default typeface (0) for candidate text, so a changed setting takes effect on the
     * next draw.
     */
    @Override
    protected final void drawPopup(Canvas canvas, int i)
    {
        canvas.save();
        canvas.clipRect(bounds);
        int j = PreferenceManager.defaultPreference.getInt(218, 0);
        Typeface typeface = TypefaceUtils.getInstance().getTypeface();
        if(j == 1 && candPaint != null && candPaint.getTypeface() != typeface)
            candPaint.setTypeface(typeface);
        if(candPaint != null && j == 0)
            candPaint.setTypeface(null);
        drawPages(canvas);
        // The indicator is skipped when page 0 is also the last page, that is, when the whole list
        // fits without scrolling.
        if(needsRefresh && (!curPage.empty || curPage.pageIndex != 0))
        {
            updateIndicator();
            drawIndicator(canvas);
        }
        canvas.restore();
    }

    /**
     * Cell rectangles are stored relative to their page's top-left, so each one is shifted into
     * screen space here. When scrolled, curPage moves up by pixelOffset and nextPage sits one page
     * height lower; otherwise only curPage is drawn at bounds. After the last page's real cells,
     * the remaining grid slots get empty backgrounds so the grid looks complete.
     */
    private final void drawPages(Canvas canvas)
    {
        Rect rect = new Rect();
        if(pixelOffset > 0)
        {
            int curCount = curPage.cellCount;

            boolean pressed;
            for(int index = 0; index < curCount; index++)
            {
                rect.set(curPage.cellRects[index]);
                rect.offset(bounds.left, bounds.top - pixelOffset);
                // Cells wholly above the view are skipped, but later ones in the page may still be
                // visible.
                if(rect.bottom <= bounds.top)
                    continue;
                if(ImePref.highlightPressed && index == pressedIndex && pressedPage == 0)
                    pressed = true;
                else
                    pressed = false;
                drawCell(canvas, rect, pressed);
                if(pressed)
                    candPaint.setColor(pressedTextColor);
                else
                    candPaint.setColor(textColor);
                drawCandidate(canvas, rect, curPage.cells[index]);
            }

            int nextCount = nextPage.cellCount;

            for(int index = 0; index < nextCount; index++)
            {
                rect.set(nextPage.cellRects[index]);
                rect.offset(bounds.left, bounds.top + bounds.height() - pixelOffset);
                // Cells come in row order, so the first one starting at or below the bottom edge
                // ends the loop.
                if(rect.top >= bounds.bottom)
                    break;
                if(ImePref.highlightPressed && index == pressedIndex && pressedPage == 1)
                    pressed = true;
                else
                    pressed = false;
                drawCell(canvas, rect, pressed);
                if(pressed)
                    candPaint.setColor(pressedTextColor);
                else
                    candPaint.setColor(textColor);
                drawCandidate(canvas, rect, nextPage.cells[index]);
            }

            if(nextPage.empty)
            {
                // When the last page has no cells, filling starts at the top-left slot.
                // nextCellRect returns null after the page's last slot, which ends the loop.
                for(Rect slot = nextPage.cellCount > 0 ? nextCellRect(nextPage.cellRects[nextPage.cellCount - 1]) : new Rect(0, 0, mCellWidth, mCellHeight); slot != null; slot = nextCellRect(slot))
                {
                    rect.set(slot);
                    rect.offset(bounds.left, bounds.top + bounds.height() - pixelOffset);
                    if(rect.top >= bounds.bottom)
                        return;
                    drawCell(canvas, rect, false);
                }

            }
            return;
        }
        // Unscrolled case: the current page fills the view exactly, so no cell is shifted or
        // skipped.
        int j = curPage.cellCount;
        int k = 0;
        do
        {
            if(k >= j)
                break;
            rect.set(curPage.cellRects[k]);
            rect.offset(bounds.left, bounds.top);
            boolean pressed;
            if(ImePref.highlightPressed && k == pressedIndex && pressedPage == 0)
                pressed = true;
            else
                pressed = false;
            drawCell(canvas, rect, pressed);
            if(pressed)
                candPaint.setColor(pressedTextColor);
            else
                candPaint.setColor(textColor);
            drawCandidate(canvas, rect, curPage.cells[k]);
            k++;
        } while(true);
        if(curPage.empty)
        {
            for(Rect slot = curPage.cellCount > 0 ? nextCellRect(curPage.cellRects[curPage.cellCount - 1]) : new Rect(0, 0, mCellWidth, mCellHeight); slot != null; slot = nextCellRect(slot))
            {
                rect.set(slot);
                rect.offset(bounds.left, bounds.top);
                drawCell(canvas, rect, false);
            }

        }
    }

    /**
     * Skips null or unavailable strings. Emoji with flag 8 go to the emoji package manager with
     * their value and index, and other emoji go to EmojiPicsDrawer. Text is drawn centred
     * horizontally, because loadStyles sets centre alignment, with its baseline half the text size
     * below the cell centre, minus Global.textBaselineOffset.
     */
    protected void drawCandidate(Canvas canvas, Rect rect, CoreString corestring)
    {
        if(corestring == null || !corestring.isAvailable())
            return;
        if(corestring.isEmoji())
        {
            if(corestring.hasFlag((short)8))
                Global.emojiPkgManager.drawTietu(corestring.value, corestring.index, canvas, candPaint, rect, true);
            else
                EmojiPicsDrawer.getInstance().draw(corestring.index, canvas, candPaint, rect);
            return;
        }
        candPaint.setTextSize(textSize);
        canvas.drawText(corestring.value, rect.centerX(), rect.centerY() + (textSize >> 1) - Global.textBaselineOffset, candPaint);
        // Candidates with index -16 also get a one-character badge at the top-right corner: 10
        // density-scaled pixels in size, inset 5 from the corner, at alpha 102 (40 percent).
        if(corestring.index == -16)
        {
            candPaint.setAlpha(102);
            int i = (int)(10F * Global.getDensity());
            candPaint.setTextSize(i);
            String s = String.valueOf('\u82f1');
            int j = (int)(5F * Global.getDensity());
            canvas.drawText(s, rect.right - j - (i >> 1), i + rect.top + j - Global.textBaselineOffset, candPaint);
        }
    }

    /**
     * Sizes the thumb as the visible share of all rows and places it at the share already
     * scrolled. With a known end, the total height is maxScrollOffset plus one view: height 200, 2
     * rows of 100 and a limit of 300 give 500, 5 rows and a size of 400/5 = 80, never less than
     * twice indicatorWidth. Without a known end, the total is estimated from the candidates beyond
     * the loaded pages.
     */
    private final void updateIndicator()
    {
        int i;
        if(maxScrollOffset != -1)
        {
            int k = maxScrollOffset + bounds.height();
            int l = k / mCellHeight;
            float f = (float)(bounds.height() * rowCount) / (float)l;
            if(f < (float)(2 * indicatorWidth))
                f = 2 * indicatorWidth;
            indicatorSize = f;
            i = k;
        } else
        {
            int j = nextPage != null ? nextPage.cellCount : 0;
            pageCount = (candState.getCandCount() - pageStarts.get(currentPage).intValue() - curPage.cellCount - j) / colCount;
            i = bounds.height() * (currentPage + 1) + pageCount * mCellHeight;
        }
        // The thumb offset is the scrolled fraction of the total, scaled to the view:
        // -scrollOffset 250 of 500 with height 200 gives 100.
        float indicatorOffset = ((float)(1 * -scrollOffset) / (float)i) * (float)bounds.height();
        prevIndicatorTop = indicatorTop;
        prevIndicatorBottom = indicatorBottom;
        indicatorTop = indicatorBaseTop + indicatorOffset;
        indicatorBottom = indicatorOffset + indicatorSize;
        // Near the bottom, the thumb is pinned to the view's bottom edge and keeps its size.
        if(indicatorBottom >= (float)bounds.height())
        {
            indicatorBottom = bounds.height();
            indicatorTop = indicatorBottom - (indicatorSize - indicatorBaseTop);
        } else
        if(prevScrollOffset > scrollOffset && indicatorTop < prevIndicatorTop)
        {
            // While scrolling toward later candidates, a growing estimate can pull the thumb up.
            // Keeping the previous ends stops it moving against the scroll.
            indicatorTop = prevIndicatorTop;
            indicatorBottom = prevIndicatorBottom;
        }
    }

    /**
     * Paints the thumb as a strip indicatorWidth wide along the right edge of bounds, using the
     * top and bottom computed by updateIndicator.
     */
    private final void drawIndicator(Canvas canvas)
    {
        indicatorRect.set(bounds.right - indicatorWidth, bounds.top + (int)indicatorTop, bounds.right, bounds.top + (int)indicatorBottom);
        indicatorDrawable.draw(canvas, indicatorRect);
    }

    /**
     * Fills buffer pageinfo with page i. Page 0 starts at candidate 0 and seeds pageStarts. A
     * later page needs its start recorded by loading page i-1 first; otherwise the buffer is left
     * cleared with no cells. The cells array holds one slot more than a page, so cells[cellCount]
     * is the first candidate not placed, and when it is missing the page is marked empty, meaning
     * it is the last page.
     */
    private final void loadPage(PageInfo pageinfo, int i)
    {
        if(i < 0)
            return;
        pageinfo.clear();
        pageinfo.pageIndex = i;
        int j = 0;
        if(i == 0)
            if(pageStarts.size() == 0)
                pageStarts.add(Integer.valueOf(0));
            else
                j = 0;
        else
        if(pageStarts.size() <= i)
        {
            return;
        } else
        {
            j = pageStarts.get(i).intValue();
        }
        // Mode bit 1 is always passed; bit 2 is added in extended mode.
        candState.fillCandidates(pageinfo.cells, j, 1 | (ServiceLocator3.getState().isExtendedMode() ? 2 : 0), true, inputEventHandler.getInputBarState());
        layoutPage(pageinfo, i, j);
        if(pageinfo.cells[pageinfo.cellCount] == null || !pageinfo.cells[pageinfo.cellCount].isAvailable())
            pageinfo.empty = true;
        else
            pageinfo.empty = false;
        // Loading the furthest page so far records where the next page starts: page 1 starting at
        // 7 with 6 cells appends 13 as the start of page 2.
        if(pageStarts.size() == i + 1)
            pageStarts.add(Integer.valueOf(pageStarts.get(i).intValue() + pageinfo.cellCount));
        // Old press indices may now point at a different candidate, so the press highlight is
        // dropped.
        pressedIndex = -1;
        pressedPage = -1;
    }

    /**
     * Stores the point relative to the top-left of bounds, the same frame as cellRects, for later
     * use by getCandAtTouch.
     */
    public final void setTouchPoint(int i, int j)
    {
        touchPoint[0] = i - bounds.left;
        touchPoint[1] = j - bounds.top;
    }

    public int getMaxScrollOffset()
    {
        return maxScrollOffset;
    }

    public int getScrollOffset()
    {
        return scrollOffset;
    }

    public int getCellHeight()
    {
        return mCellHeight;
    }

    public final void resetTouchPoint()
    {
        touchPoint[0] = touchPoint[1] = -1;
        pressedIndex = -1;
        pressedPage = -1;
    }

    /**
     * Looks up the current-page cell under the centre of the view's top-left cell position, moved
     * down by pixelOffset so it follows the scroll. Only curPage is searched.
     */
    public final CoreString getCandAtCenter()
    {
        int i = mCellWidth / 2;
        int j = mCellHeight / 2;
        j += pixelOffset;
        for(int k = 0; k < curPage.cellCount; k++)
            if(curPage.cellRects[k] != null && curPage.cellRects[k].contains(i, j))
                return curPage.cells[k];

        return null;
    }

    /**
     * Hit-tests the stored touchPoint. Unscrolled, it checks curPage alone. Scrolled, it checks
     * curPage with y moved down by pixelOffset, then nextPage with y moved up one page height. A
     * hit records pressedIndex and pressedPage so drawPages highlights the cell.
     */
    public final CoreString getCandAtTouch()
    {
        if(pixelOffset == 0)
        {
            for(int index = 0; index < curPage.cellCount; index++)
                if(curPage.cellRects[index] != null && curPage.cellRects[index].contains(touchPoint[0], touchPoint[1]))
                {
                    pressedIndex = index;
                    pressedPage = 0;
                    return curPage.cells[index];
                }

        } else
        {
            int i = touchPoint[1];
            i += pixelOffset;
            int k = 0;
            do
            {
                if(k >= curPage.cellCount)
                    break;
                if(curPage.cellRects[k] != null && curPage.cellRects[k].contains(touchPoint[0], i))
                {
                    pressedIndex = k;
                    pressedPage = 0;
                    return curPage.cells[k];
                }
                k++;
            } while(true);
            int j = touchPoint[1];
            j -= bounds.height();
            j += pixelOffset;
            int l = 0;
            do
            {
                if(l >= nextPage.cellCount)
                    break;
                if(nextPage.cellRects[l] != null && nextPage.cellRects[l].contains(touchPoint[0], j))
                {
                    pressedIndex = l;
                    pressedPage = 1;
                    return nextPage.cells[l];
                }
                l++;
            } while(true);
        }
        return null;
    }

    /**
     * Themes with themeType above 1 and flag 0x1000000 draw flat cells. A pressed cell is a filled
     * keyColorB rectangle, with its alpha lowered to 204 when fully opaque; any other cell is a
     * keyColorA outline. The paint is left in fill style afterwards because drawCandidate draws
     * text with it. Other themes draw the normalStyle state, then one-pixel lines on both side
     * edges from leftLineStyle and on the top and bottom edges from topLineStyle.
     */
    private final void drawCellBackground(Canvas canvas, Rect rect, boolean flag)
    {
        if(KeymapLoader.themeType > 1 && KeymapLoader.themeLoader.hasFlag(0x1000000))
        {
            if(flag)
            {
                candPaint.setStyle(android.graphics.Paint.Style.FILL);
                candPaint.setColor(KeymapLoader.themeLoader.keyColorB);
                if(Color.alpha(candPaint.getColor()) == 255)
                    candPaint.setAlpha(204);
            } else
            {
                candPaint.setStyle(android.graphics.Paint.Style.STROKE);
                candPaint.setColor(KeymapLoader.themeLoader.keyColorA);
            }
            canvas.drawRect(rect, candPaint);
            candPaint.setStyle(android.graphics.Paint.Style.FILL);
        } else
        {
            if(normalStyle != null)
            {
                FacadeState facadestate = flag ? FacadeState.PRESSED : FacadeState.NORMAL;
                normalStyle.drawState(canvas, candPaint, rect, facadestate, flag || KeymapLoader.themeType == 0 ? (byte)0 : (byte)1);
            }
            if(leftLineStyle != null)
            {
                mLinePaint.setColor(leftLineStyle.normalColor);
                lineRect.set(rect.left, rect.top, rect.left + 1, rect.bottom);
                canvas.drawRect(lineRect, mLinePaint);
                lineRect.set(rect.right - 1, rect.top, rect.right, rect.bottom);
                canvas.drawRect(lineRect, mLinePaint);
            }
            if(topLineStyle != null)
            {
                mLinePaint.setColor(topLineStyle.normalColor);
                lineRect.set(rect.left, rect.top, rect.right, rect.top + 1);
                canvas.drawRect(lineRect, mLinePaint);
                lineRect.set(rect.left, rect.bottom - 1, rect.right, rect.bottom);
                canvas.drawRect(lineRect, mLinePaint);
            }
        }
    }

    /**
     * Returns the grid slot after rect in reading order, relative to the page origin, or null past
     * the last row. The edges are compared with colCount and rowCount added. With width 300 and
     * three columns of 100, right 200 gives 203 < 300 and a slot from 200 to 300, while right 300
     * wraps to x 0 on the next row.
     */
    protected final Rect nextCellRect(Rect rect)
    {
        if(rect.right + colCount < bounds.width())
            return new Rect(rect.right, rect.top, rect.right + mCellWidth, rect.bottom);
        if(rect.bottom + rowCount < bounds.height())
            return new Rect(0, rect.bottom, mCellWidth, rect.bottom + mCellHeight);
        else
            return null;
    }

    /**
     * Records an elapsed-time entry and the chosen candidate's word info under stats id 10. Null
     * candidates record nothing.
     */
    private final void reportCandStats(CoreString corestring, int i, int j)
    {
        if(corestring != null)
        {
            String s = corestring.getWordInfo();
            Stats.of(StatsReporter.class).recordElapsed((byte)10);
            Stats.of(StatsReporter.class).recordString((byte)10, (byte)18, s);
        }
    }

    /**
     * Handles a tap at screen point (i, j) by finding the cell under it, with the same page
     * mapping as getCandAt. A hit sets outputAction.code to 0xe0000 combined with the cell index
     * plus 65; + binds tighter than |, so index 2 gives 0xe0043. The index is within its page
     * buffer, not global. The candidate becomes candState's current string and is committed
     * automatically unless fixedSelect is set.
     */
    @Override
    protected final void onUppercaseKey(int i, int j)
    {
        if(!bounds.contains(i, j))
            return;
        pressedIndex = -1;
        pressedPage = -1;
        i -= bounds.left;
        if(pixelOffset == 0)
        {
            j -= bounds.top;
            int hitIndex = -1;
            int index = 0;
            do
            {
                if(index >= curPage.cellCount)
                    break;
                if(curPage.cellRects[index] != null && curPage.cellRects[index].contains(i, j))
                {
                    hitIndex = index;
                    break;
                }
                index++;
            } while(true);
            if(hitIndex != -1)
            {
                outputAction.code = 0xe0000 | hitIndex + 65;
                candState.setCurrentString(curPage.cells[hitIndex]);
                outputAction.autoCommit = !fixedSelect;
                reportCandStats(curPage.cells[hitIndex], curPage.pageIndex, hitIndex);
            }
            return;
        }
        int k = j - bounds.top;
        k += pixelOffset;
        int hitIndex = -1;
        int index = 0;
        do
        {
            if(index >= curPage.cellCount)
                break;
            if(curPage.cellRects[index] != null && curPage.cellRects[index].contains(i, k))
            {
                hitIndex = index;
                break;
            }
            index++;
        } while(true);
        if(hitIndex != -1)
        {
            outputAction.code = hitIndex + 65 | 0xe0000;
            candState.setCurrentString(curPage.cells[hitIndex]);
            outputAction.autoCommit = !fixedSelect;
            reportCandStats(curPage.cells[hitIndex], curPage.pageIndex, hitIndex);
            return;
        }
        // bounds.bottom equals bounds.top plus the height, so this moves y into nextPage's frame.
        int l = j - bounds.bottom;
        l += pixelOffset;
        int nextHitIndex = -1;
        int nextIndex = 0;
        do
        {
            if(nextIndex >= nextPage.cellCount)
                break;
            if(nextPage.cellRects[nextIndex] != null && nextPage.cellRects[nextIndex].contains(i, l))
            {
                nextHitIndex = nextIndex;
                break;
            }
            nextIndex++;
        } while(true);
        if(nextHitIndex != -1)
        {
            outputAction.code = nextHitIndex + 65 | 0xe0000;
            candState.setCurrentString(nextPage.cells[nextHitIndex]);
            outputAction.autoCommit = !fixedSelect;
            reportCandStats(nextPage.cells[nextHitIndex], nextPage.pageIndex, nextHitIndex);
        }
    }

    /**
     * Rebuilds paging from scratch. It creates a new CandLayout sized by the column count and cell
     * width, and resets layoutMaxIndex so every candidate is measured again. It clears scroll
     * state, then loads pages 0 and 1 in that order so that page 1's start exists when it is
     * needed. Only then can updateMaxScroll compare both buffers. The end flag follows whether
     * page 0 already holds the whole list.
     */
    protected void onLayoutReady()
    {
        if(more != null)
        {
            candLayout = CandLayout.create((byte)more.gridSize[1], mCellWidth, (byte)0);
            layoutMaxIndex = -100;
            resetState();
            loadPage(curPage, currentPage);
            loadPage(nextPage, currentPage + 1);
            updateMaxScroll();
            Global.featureFlags[7] = true;
            if(curPage.empty)
                Global.featureFlags[8] = true;
            else
                Global.featureFlags[8] = false;
            resetIndicator();
        }
    }

    /**
     * Reads the background, line and text styles from the root stylesheet using the ids in more,
     * and theme colours override the text colours when the theme sets flag 0x2000000. A scan of
     * the keys finds the highlight key and the candidate area key. The area key's Rect object
     * itself becomes bounds, so trimming it here also changes that key's bounds. The method then
     * sizes the page arrays and refreshes the shared background bitmap.
     */
    protected void loadStyles()
    {
        normalStyle = KeymapLoader.rootCss.getStyle(more.bgStyleId);
        topLineStyle = KeymapLoader.rootCss.getStyle(more.hLineStyleId);
        leftLineStyle = KeymapLoader.rootCss.getStyle(more.vLineStyleId);
        StyleParam styleparam = KeymapLoader.rootCss.getStyle(more.textStyleId);
        if(styleparam != null)
        {
            textSize = styleparam.textSize;
            textColor = styleparam.normalColor;
            pressedTextColor = styleparam.pressedColor;
        } else
        {
            textSize = 0;
        }
        if(KeymapLoader.themeType > 1 && KeymapLoader.themeLoader.hasFlag(0x2000000))
        {
            textColor = KeymapLoader.themeLoader.textColor;
            pressedTextColor = KeymapLoader.themeLoader.keyColorD;
        }
        candPaint.setTextSize(textSize);
        candPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        candPaint.setAntiAlias(true);
        for(byte byte0 = 1; byte0 <= panel.keyCount; byte0++)
        {
            if(keys[byte0] == null)
                continue;
            switch(keys[byte0].textValueId)
            {
            case 983044: 
                highlightIndex = byte0;
                break;

            case 983095: 
                // Bounds are cut to whole cells: width 301 with 3 columns gives cells of 100 and a
                // right edge at left + 300, so paging and indicator maths see exact multiples.
                bounds = keys[byte0].keyBounds;
                computeCellSize();
                bounds.right = bounds.left + mCellWidth * colCount;
                bounds.bottom = bounds.top + mCellHeight * rowCount;
                break;
            }
        }

        uppercaseEnabled = true;
        // The extra slot in each cells array holds the first candidate beyond a full page, which
        // loadPage checks to decide whether the page is the last.
        curPage.cellRects = new Rect[pageCellCount];
        curPage.cells = new CoreString[pageCellCount + 1];
        nextPage.cellRects = new Rect[pageCellCount];
        nextPage.cells = new CoreString[pageCellCount + 1];
        int i = 0;
        int j = 0;
        if(cacheBitmap != null)
        {
            int k = cacheBitmap.getWidth();
            i = cacheBitmap.getHeight();
            j = k;
        }
        // The shared bitmap is rebuilt only when its size no longer matches the cell size and both
        // dimensions are positive.
        if((j != mCellWidth || i != mCellHeight) && mCellWidth > 0 && mCellHeight > 0)
        {
            cacheBitmap = Bitmap.createBitmap(mCellWidth, mCellHeight, android.graphics.Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
            cacheValid = false;
        }
        if(!cacheValid)
        {
            cacheBitmap.eraseColor(0);
            Rect rect = new Rect(0, 0, mCellWidth, mCellHeight);
            drawCellBackground(cacheCanvas, rect, false);
            cacheValid = true;
        }
    }

    /**
     * Affects every instance because the cache is static; the next loadStyles on any instance
     * redraws it.
     */
    public static final void invalidateCache()
    {
        cacheValid = false;
    }

    @Override
    public final boolean isSecondaryTouch(int i, int j)
    {
        return bounds != null ? bounds.contains(i, j) : false;
    }

    /**
     * A slot counts as free when it is null or not marked occupied; layoutPage stops measuring at
     * the first free slot.
     */
    protected final boolean isCandFree(CoreString corestring)
    {
        return corestring == null || !corestring.isOccupted();
    }

    @Override
    protected final void resetSubList()
    {
        // loadStyles runs first to set styles, bounds and textColor. The indicator drawable built
        // from textColor below is static and created only while null, so later instances reuse it.
        loadStyles();
        setSubListItems(listState.getItems());
        resetTouchPoint();
        onInit();
        if(indicatorDrawable == null)
        {
            indicatorDrawable = KeymapLoader.createNinePatch(textColor);
            indicatorWidth = KeymapLoader.getMaxLevel();
        }
    }

    /**
     * Forgets all page starts and the scroll position; maxScrollOffset goes back to -1 until the
     * pages are reloaded.
     */
    private final void resetState()
    {
        pageStarts.clear();
        scrollOffset = 0;
        pixelOffset = 0;
        maxScrollOffset = -1;
        currentPage = 0;
    }

    /**
     * Sizes the thumb from the total row count, candidates divided by columns. Height 200, 2 rows
     * and 20 candidates in 4 columns give 5 rows and a size of 400/5 = 80, raised to twice
     * indicatorWidth if smaller. The thumb starts at the top.
     */
    public final void resetIndicator()
    {
        pageCount = candState.getCandCount() / colCount;
        indicatorTop = 0.0F;
        indicatorBaseTop = 0.0F;
        float f = (float)(bounds.height() * rowCount) / (float)(candState.getCandCount() / colCount);
        if(f < (float)(2 * indicatorWidth))
            f = 2 * indicatorWidth;
        indicatorBottom = f;
        indicatorSize = f;
    }

    public final void setNeedsRefresh(boolean flag)
    {
        needsRefresh = flag;
    }

    public final boolean isFirstPageEmpty()
    {
        return curPage.empty;
    }

    public final boolean isAtEdge()
    {
        // True when the thumb touches the top or the bottom of the view.
        return indicatorTop == 0.0F || indicatorBottom == (float)bounds.height();
    }

    /**
     * Only plain cells of exactly one cell's size use the cached bitmap; pressed cells and wider
     * span cells are drawn directly. While the cache is invalid, a plain cell gets no background
     * at all.
     */
    private final void drawCell(Canvas canvas, Rect rect, boolean flag)
    {
        if(flag || rect.width() != mCellWidth || rect.height() != mCellHeight)
            drawCellBackground(canvas, rect, flag);
        else
        if(cacheValid)
            canvas.drawBitmap(cacheBitmap, null, rect, null);
    }

    protected void onInit()
    {
    }

    /**
     * The grid comes from more.gridSize as rows, then columns. The product is cast to byte, so it
     * must stay below 128. Cell sizes use integer division, which leaves any remainder unused
     * until loadStyles trims bounds.
     */
    protected void computeCellSize()
    {
        rowCount = more.gridSize[0];
        colCount = more.gridSize[1];
        pageCellCount = (byte)(rowCount * colCount);
        mCellWidth = bounds.width() / colCount;
        mCellHeight = bounds.height() / rowCount;
    }

    /**
     * Measures candidates and turns CandLayout rows into cell rectangles for page i, starting at
     * global index j. Measuring runs only for the furthest loaded page. It feeds widths to
     * candLayout until the layout holds one row beyond this page, which is enough to fix where the
     * page ends. Rectangles are then built for each of the page's rows from the layout's spans.
     */
    protected void layoutPage(PageInfo pageinfo, int i, int j)
    {
        if(pageStarts.size() == i + 1)
        {
            candPaint.setTextSize(textSize);
            // the width is carried over for cells whose index is -27
            int l = 0;
            int k = 0;
            do
            {
                if(k >= pageCellCount)
                    break;
                // The first free slot ends the filled part of the page.
                if(isCandFree(pageinfo.cells[k]))
                    break;
                // Emoji take the frame width. Text takes its measured width plus two icon widths
                // when flag 1 is set, when it is a contract associate, or when it needs the cloud
                // cache mark. Cloud result index -18 uses the width reported by the cloud service
                // instead. Unavailable entries count as width 1.
                if(pageinfo.cells[k].isEmoji())
                    l = EmojiPicsDrawer.getInstance().getFrameWidth();
                else
                if(-27 != pageinfo.cells[k].index)
                    if(pageinfo.cells[k].isAvailable())
                    {
                        String s = pageinfo.cells[k].value;
                        l = (int)candPaint.measureText(s);
                        if(pageinfo.cells[k].hasFlag((short)1) || pageinfo.cells[k].isContractAssociate())
                        {
                            int iconWidth = KeymapLoader.getBitmap((byte)7).getWidth();
                            l += iconWidth << 1;
                        } else
                        if(-18 == pageinfo.cells[k].index)
                        {
                            CloudOutputService cloudoutputservice = CloudDataManager.getInstance().getResult();
                            if(cloudoutputservice != null)
                                l = cloudoutputservice.getDrawingAreaWidth(candPaint, bounds);
                        } else
                        if(pageinfo.cells[k].need2MarkCloudCache())
                        {
                            int iconWidth = KeymapLoader.getBitmap((byte)0).getWidth();
                            l += iconWidth << 1;
                        }
                    } else
                    {
                        l = 1;
                    }
                // Re-laying a page adds nothing already added: with candidates up to 12 known,
                // laying out from j = 10 skips k 0 to 2.
                if(layoutMaxIndex < j + k)
                {
                    layoutMaxIndex = j + k;
                    candLayout.addItem(l);
                }
                // Stops once the rows through page i plus one exist: page 0 with 2 rows stops at 3
                // layout rows.
                if(candLayout.getRowCount() == (i + 1) * rowCount + 1)
                    break;
                k++;
            } while(true);
        }
        for(int row = 0; row < more.gridSize[0]; row++)
        {
            // Layout rows are global, so row r of page i is layout row r + rows * i. getRowSpans
            // returns the span count and writes each span's width in columns into cellSpans.
            int spanCount = candLayout.getRowSpans(row + more.gridSize[0] * i, cellSpans);
            if(spanCount > more.gridSize[1])
                spanCount = more.gridSize[1];
            int x = 0;
            for(int cellIndex = 0; cellIndex < spanCount; cellIndex++)
            {
                Rect rect = new Rect();
                rect.left = x;
                rect.top = mCellHeight * row;
                // Each cell is as wide as its span: a span of 2 with a cell width of 100 gives a
                // 200-pixel cell.
                x = rect.left + mCellWidth * cellSpans[cellIndex];
                rect.right = x;
                rect.bottom = rect.top + mCellHeight;
                // Rectangles beyond the array are dropped, so cellCount never exceeds
                // pageCellCount.
                if(pageinfo.cellCount < pageinfo.cellRects.length)
                    pageinfo.cellRects[pageinfo.cellCount++] = rect;
            }

        }

    }

    /**
     * Empty hook for subclasses.
     */
    public void onScrollStateChanged(boolean flag)
    {
    }

    /**
     * Turns accessibility hover events into word events for the candidate under the pointer, with
     * hoverString remembering the candidate last entered. A point off every cell sends nothing,
     * but an exit still clears hoverString.
     */
    @Override
    @TargetApi(14)
    protected void dispatchWordHover(AccessibilityHelper.IWordEventDispatcher iwordeventdispatcher, MotionEvent motionevent)
    {
        int i = motionevent.getAction();
        CoreString corestring = getCandAt((int)motionevent.getX(), (int)motionevent.getY());
        switch(i)
        {
        // Moving onto another candidate sends an exit for the old one and an enter for the new one
        // before the move.
        case MotionEvent.ACTION_HOVER_ENTER:
            if(corestring != null)
            {
                hoverString = corestring;
                dispatchWordEvent(iwordeventdispatcher, corestring, i);
            }
            break;

        case MotionEvent.ACTION_HOVER_MOVE:
            if(corestring != null)
                if(hoverString == corestring)
                {
                    dispatchWordEvent(iwordeventdispatcher, corestring, i);
                } else
                {
                    dispatchWordEvent(iwordeventdispatcher, hoverString, MotionEvent.ACTION_HOVER_EXIT);
                    hoverString = corestring;
                    dispatchWordEvent(iwordeventdispatcher, corestring, MotionEvent.ACTION_HOVER_ENTER);
                    dispatchWordEvent(iwordeventdispatcher, corestring, i);
                }
            break;

        case MotionEvent.ACTION_HOVER_EXIT:
            if(corestring != null)
                dispatchWordEvent(iwordeventdispatcher, corestring, i);
            hoverString = null;
            break;

        default:
            break;
        }
    }

    /**
     * Maps a screen point to a candidate with the same rules as getCandAtTouch, but without
     * recording a press. Returns null when the point is off every cell.
     */
    protected final CoreString getCandAt(int i, int j)
    {
        i -= bounds.left;
        j -= bounds.top;
        if(pixelOffset == 0)
        {
            for(int index = 0; index < curPage.cellCount; index++)
                if(curPage.cellRects[index] != null && curPage.cellRects[index].contains(i, j))
                    return curPage.cells[index];

        } else
        {
            j += pixelOffset;
            int k = 0;
            do
            {
                if(k >= curPage.cellCount)
                    break;
                if(curPage.cellRects[k] != null && curPage.cellRects[k].contains(i, j))
                    return curPage.cells[k];
                k++;
            } while(true);
            j -= bounds.height();
            int l = 0;
            do
            {
                if(l >= nextPage.cellCount)
                    break;
                if(nextPage.cellRects[l] != null && nextPage.cellRects[l].contains(i, j))
                    return nextPage.cells[l];
                l++;
            } while(true);
        }
        return null;
    }

    /**
     * Receives the candidate and the MotionEvent action to report for it.
     */
    protected abstract void dispatchWordEvent(AccessibilityHelper.IWordEventDispatcher iwordeventdispatcher, CoreString corestring, int i);

    /**
     * Static state starts empty; loadStyles and resetSubList build it on first use.
     */
    static 
    {
        indicatorDrawable = null;
        cacheBitmap = null;
        cacheCanvas = null;
        cacheValid = false;
    }

    /**
     * One page buffer. cellRects are relative to the page's top-left, cells has one slot more than
     * cellRects for the lookahead candidate, and empty marks the last page.
     */
    public static final class PageInfo
    {
        protected int pageIndex;
        protected Rect cellRects[];
        protected int cellCount;
        protected CoreString cells[];
        protected boolean empty;

        protected PageInfo()
        {
        }

        /**
         * Needs both arrays already allocated by loadStyles. pageIndex -1 marks the buffer as
         * holding no page until loadPage sets it.
         */
        public void clear()
        {
            pageIndex = -1;
            for(int i = 0; i < cellRects.length; i++)
                cellRects[i] = null;

            cellCount = 0;
            for(int j = 0; j < cells.length; j++)
                cells[j] = null;

            empty = false;
        }
    }
}
