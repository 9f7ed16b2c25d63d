/*
 * Lays out, draws and scrolls a single row or column of text items, and turns taps on it into key
 * codes and selection changes. setup or applyParam must run first: it sizes the cells, the list
 * rectangle and the static cell bitmaps that every instance paints from. setItemsForMode or
 * setItemList then loads the strings. drawList places a pool of visibleCount+1 Cell objects around
 * scrollOffset, and touch and hover lookups hit-test those cell rectangles. Touch moves,
 * startFling, stepFling and animateScroll all change scrollOffset: negative values scroll forward
 * through the items, and positive values mean the list was pulled past its start.
 */
package com.baidu.input.ime;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.baidu.StatsReporter;
import com.baidu.input.accessibility.AccessibilityHelper;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.emojis.EmojiPicsDrawer;
import com.baidu.input.emotion.data.manager.emoji.AbsEmojiPicsManager;
import com.baidu.input.ime.list.ListState;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.ListParam;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.ThemeLoader;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.ime.render.util.RenderUtils;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StringUtil;
import com.baidu.util.GraphicsLibrary;

public class SubList {
    /**
     * Scales the last touch delta into a fling distance in startFling: distance = 0.4 * |delta| /
     * seconds.
     */
    private static final double GRAVITY = 0.4D;
    /**
     * Divisor that turns a remaining fling or bounce distance into a per-step velocity, so each
     * step covers about an eighth of what is left.
     */
    private static final int FLING_FACTOR = 8;

    /**
     * Gates updateHighlight, drawHighlight and consumeRedraw; when false, no scroll indicator is
     * drawn and no redraw is reported.
     */
    protected boolean enabled = true;
    protected boolean moved;

    /**
     * Set by setItemsForMode: 0 for the states that also carry alternate items, 2 as the fallback,
     * 3, 4 and 5 for the other states; handleKey and matchesMode branch on it.
     */
    public int listMode;
    public StyleParam overlayStyle;
    public StyleParam pressedStyle;

    /**
     * Hit area used by containsPoint: one cell across and contentLength along the scroll axis,
     * starting at originX/originY.
     */
    public Rect listRect;

    protected int lastX;
    protected int lastY;
    protected int touchX;
    protected int touchY;

    public int orientation;

    public int textSize;

    public ListParam listParam;

    protected Paint paint;

    /**
     * Copy of the rectangle of the cell that touchIndexAt last hit; setTouchPoint and handleKey's
     * default branch read it, and focusAt nulls it when the hit is not a valid item.
     */
    protected Rect touchedRect;
    private Rect clipRect;

    /**
     * Same array object as listParam.margins (left, top, right, bottom), so the writes in
     * applyParam's full-width branch change the ListParam too.
     */
    private int[] padding;
    private Rect highlightRect = new Rect();
    protected int prevX;
    protected int prevY;

    private int totalLength;
    protected int contentLength;
    private int contentWidth;
    private int contentHeight;
    protected int mCellWidth;
    protected int mCellHeight;
    /**
     * Set only in the full-width layout branch of applyParam: cell height plus top and bottom
     * padding.
     */
    public int height;

    private int backgroundColor;
    public int textColor;
    private int focusTextColor;

    private int itemCount;
    /**
     * Pixel scroll position along the scroll axis: 0 shows the first item at the origin,
     * -stepTotal shows the second item first, and a positive value means the list has been dragged
     * past its start.
     */
    protected int scrollOffset = 0;
    protected int maxOffset;

    /**
     * scrolling is the current state; wasScrolling holds the previous one so consumeRedraw can
     * detect the frame where scrolling stops.
     */
    private boolean scrolling;
    private boolean wasScrolling;
    /**
     * Set by drawList each frame: overScrollTop when scrollOffset > 0, overScrollBottom when
     * isAtEnd reports the end was passed; layoutCells and animateScroll read them.
     */
    private boolean overScrollTop;
    private boolean overScrollBottom;

    /**
     * Pixels from the last touch move to the lift point; its sign picks the fling direction in
     * stepFling.
     */
    private int flingDelta;
    /**
     * Minimum fling distance worth animating: one sixteenth of a cell along the scroll axis.
     */
    private int flingThreshold;
    /**
     * Distance still to travel in the current fling; stepFling reduces it by scrollVelocity each
     * step.
     */
    private double flingDistance;

    private boolean scrollable;
    private boolean needsRedraw = false;

    /**
     * Scroll indicator span in pixels along the content axis; base values are the unscrolled
     * position and the highlight values are shifted by the current scroll.
     */
    private float baseStart;
    private float baseEnd;
    private float highlightStart;
    private float highlightEnd;

    private int originX;
    private int originY;

    private int visibleCount;
    /**
     * Which edge the scroll indicator sits on: 0 top, 1 bottom, 2 left, 3 right with inset; chosen
     * in applyParam from orientation and itemSpacing.
     */
    private int highlightEdge;

    /**
     * Vertical shift from setOffset, added to the cell and indicator rectangles only when
     * layoutType > 1.
     */
    private int pixelOffset;

    private int highlightOffset;

    private int edgeInset;
    private int edgeMargin;

    /**
     * Index of the item that will be committed, -1 for none; focusIndexValue is the item under the
     * finger, also -1 for none.
     */
    private int selectedIndexValue = -1;

    private int focusIndexValue = -1;

    public void setCenterOnTouch(boolean centerOnTouch) {
        this.centerOnTouch = centerOnTouch;
    }

    private Cell hoverCell;

    /**
     * Pixels moved per fling or bounce step; stepX/stepY are one cell along the scroll axis and 0
     * across it, so stepTotal is the cell size along the scroll axis.
     */
    private int scrollVelocity;
    private int stepX;
    private int stepY;
    private int stepTotal;

    private ListState listState;
    /**
     * Reused drawing slots, one more than visibleCount so a partly scrolled-in cell can be drawn
     * at each end; each holds the index and label it last showed.
     */
    protected Cell[] cells;
    protected boolean centerOnTouch;
    /**
     * Displayed strings, padded with nulls to at least visibleCount entries; altItems has the same
     * indices and feeds getSelectedAltItem.
     */
    protected String[] items;
    protected String[] altItems;

    public SubList() {
        // Needs Global.imeService and its input event handler to exist before any SubList is
        // constructed.
        listState = Global.imeService.inputEventHandler.getListState();
    }

    /**
     * Applies the parameters with the global theme loader and theme type, without forcing a bitmap
     * redraw.
     */
    public final void setup(ListParam param) {
        applyParam(param, KeymapLoader.themeLoader, KeymapLoader.themeType, false, false);
    }

    public final void applyParam(ListParam param, ThemeLoader themeLoader, byte layer, boolean compatible, boolean forceAfterpaint) {
        // Indicator margins scale with screen density, so they keep the same physical size across
        // devices.
        this.edgeMargin = (int) (Global.getDensity() * 3.93F);
        this.edgeInset = (int) (Global.getDensity() * 2.424F);

        this.pixelOffset = 0;
        this.listParam = param;
        // Number of cells shown at once; most later sizes (content length, cell pool, page size)
        // derive from it.
        this.visibleCount = this.listParam.columnCount;
        this.padding = this.listParam.margins;
        this.mCellWidth = this.listParam.itemSize[0];
        this.mCellHeight = this.listParam.itemSize[1];

        // Must run before the highlightOffset line below, which reads the textSize set here; on
        // keyboard type 2 it also reads mCellWidth before the sideInset reduction below.
        applyTheme(themeLoader, layer, forceAfterpaint);
        // Layout types 0 and 1 take orientation and position from the parameters; types 2 and 3
        // always use a horizontal strip that spans the screen width.
        if (this.listParam.layoutType < 2) {
            this.orientation = this.listParam.itemGap;
            this.originX = this.listParam.listOffset[0];
            this.originY = this.listParam.listOffset[1];
        } else {
            if (Global.sideInset != 0) {
                // Shrinks each cell so the side insets on both edges fit, e.g. sideInset 20 with 6
                // cells gives 40 / 6 + 1 = 7 pixels off each cell.
                int decrease = ((Global.sideInset << 1) / this.visibleCount + 1);
                this.mCellWidth -= decrease;
            }
            this.orientation = 1;
            this.originX = Global.coolDownShort;
            this.originY = this.padding[1];
            this.padding[0] = 0;
            // The right padding takes whatever screen width the cells leave, so the clip rectangle
            // reaches the screen edge.
            this.padding[2] = (Global.screenWidth - this.mCellWidth * this.visibleCount);
            this.height = (this.mCellHeight + this.padding[1] + this.padding[3]);
        }
        // Orientation 0 stacks cells vertically; any other value lays them out horizontally.
        if (this.orientation == 0) {
            this.contentWidth = this.mCellWidth;
            this.contentHeight = (this.mCellHeight * this.visibleCount);
            this.contentLength = this.contentHeight;
            if (this.listParam.itemSpacing == 0) {
                this.highlightEdge = 3;
            } else {
                this.highlightEdge = 2;
            }
            this.stepX = 0;
            this.stepY = this.mCellHeight;
        } else {
            this.contentWidth = (this.mCellWidth * this.visibleCount);
            this.contentHeight = this.mCellHeight;
            this.contentLength = this.contentWidth;
            if (this.listParam.itemSpacing == 0) {
                this.highlightEdge = 1;
            } else {
                this.highlightEdge = 0;
            }
            this.stepX = this.mCellWidth;
            this.stepY = 0;
        }

        // Because one of stepX and stepY is zero, stepTotal is simply the cell size along the
        // scroll axis.
        this.stepTotal = (this.stepX + this.stepY);

        // One extra slot so that when scrolling leaves a partial cell at each end, visibleCount+1
        // cells can be drawn.
        this.cells = new Cell[this.visibleCount + 1];
        for (int i = 0; i < this.visibleCount + 1; i++) {
            this.cells[i] = new Cell();
            this.cells[i].rect = new Rect();
        }

        // Baseline shift from a cell's vertical centre to where drawCellText puts its text: half
        // the text size minus one pixel unit.
        this.highlightOffset = (this.textSize >> 1) - Global.pixelUnit;

        if (this.orientation == 0) {
            this.listRect = new Rect(this.originX, this.originY, this.originX + this.mCellWidth, this.originY + this.contentLength);

            this.flingThreshold = (this.mCellHeight >> 4);
        } else {
            this.listRect = new Rect(this.originX, this.originY, this.originX + this.contentLength, this.originY + this.mCellHeight);

            this.flingThreshold = (this.mCellWidth >> 4);
        }

        this.paint = new ImeBasePaint();
        this.paint.setTypeface(AcgfontUtils.getTypeface());
        this.paint.setAntiAlias(true);
        this.paint.setTextAlign(Paint.Align.CENTER);

        int width = 0;
        int height = 0;
        // The cell bitmaps are static and shared by all instances; they are only recreated when
        // their size differs from this list's cell size.
        if (normalCellBitmap != null) {
            width = normalCellBitmap.getWidth();
            height = normalCellBitmap.getHeight();
        }
        if ((height != this.mCellHeight) || (width != this.mCellWidth)) {
            // New bitmaps take the larger of the old and the required size in each dimension, so
            // cells of another list still fit.
            int bmpHeight = height > this.mCellHeight ? height : this.mCellHeight;
            int bmpWidth = width > this.mCellWidth ? width : this.mCellWidth;
            normalCellBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
            normalCellBitmap.eraseColor(Color.TRANSPARENT);
            pressedCellBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
            pressedCellBitmap.eraseColor(Color.TRANSPARENT);
            // Clearing the cached state forces the redraw below whenever pressType is nonzero,
            // since the new bitmaps start transparent.
            cachedStyleState = 0;
        }

        // pressType -1 means a separator-line theme, a positive value means a pressed style
        // exists, and 0 means nothing is drawn into the bitmaps.
        short pressType = 0;
        int strokeColor = 0;
        if ((layer > 1) && (themeLoader.hasFlag(65536))) {
            strokeColor = themeLoader.shiftColorD;
            pressType = -1;
        } else if (this.pressedStyle != null) {
            pressType = this.listParam.lineHeight;
        }
        // Repaints the shared bitmaps only when the style or cell size changed since the last
        // repaint, or when the caller forces it.
        if ((pressType != cachedStyleState) || (cachedCellWidth != this.mCellWidth) || (cachedCellHeight != this.mCellHeight) || (compatible)) {

            cachedStyleState = pressType;
            cachedCellWidth = this.mCellWidth;
            cachedCellHeight = this.mCellHeight;

            normalCellBitmap.eraseColor(Color.TRANSPARENT);
            pressedCellBitmap.eraseColor(Color.TRANSPARENT);
            Rect rc = new Rect(0, 0, this.mCellWidth, this.mCellHeight);
            Canvas cvs = new Canvas();
            cvs.setBitmap(normalCellBitmap);

            // Separator theme: the normal bitmap gets a half-alpha line on the leading edge (top
            // for vertical lists, left for horizontal) and the pressed bitmap is filled with the
            // background colour.
            if (pressType < 0) {
                this.paint.setColor(strokeColor);
                this.paint.setAlpha(Color.alpha(strokeColor) >> 1);
                if (this.orientation == 0) {
                    cvs.drawLine(rc.left + Global.pixelUnit, rc.top, rc.right - Global.pixelUnit, rc.top, this.paint);
                } else {
                    cvs.drawLine(rc.left, rc.top + Global.pixelUnit, rc.left, rc.bottom - Global.pixelUnit, this.paint);
                }
                // Restores full alpha before the pressed fill, which reuses the same Paint with a
                // new colour.
                this.paint.setAlpha(Color.alpha(strokeColor));
                cvs.setBitmap(pressedCellBitmap);
                this.paint.setColor(this.backgroundColor);
                cvs.drawRect(rc, this.paint);
            } else if (pressType > 0) {
                // Paints both states of the pressed style, one into each bitmap; a nonzero layer
                // selects the alternate variant.
                this.pressedStyle.drawState(cvs, this.paint, rc, FacadeState.NORMAL, layer != 0 ? (byte) 1 : (byte) 0);
                cvs.setBitmap(pressedCellBitmap);
                this.pressedStyle.drawState(cvs, this.paint, rc, FacadeState.PRESSED, layer != 0 ? (byte) 1 : (byte) 0);
            }
        }
        // Clip area is the content box widened by the padding on all four sides; drawList and
        // drawHighlight clip and clamp to it.
        this.clipRect = new Rect(this.originX - this.padding[0], this.originY - this.padding[1],
                this.originX + this.contentWidth + this.padding[2], this.originY + this.contentHeight + this.padding[3]);
        // The indicator nine-patch is created once, from this first list's text colour, and shared
        // by all instances afterwards.
        if (highlightPatch == null) {
            highlightPatch = KeymapLoader.createNinePatch(this.textColor);
            highlightSize = KeymapLoader.getMaxLevel();
        }
    }

    /**
     * Moves the list and clip rectangles down by dunits and records dunits for the cell and
     * indicator rectangles drawn in layouts above type 1.
     */
    public final void setOffset(int dunits) {
        if (this.listRect != null) {
            this.listRect.offset(0, dunits);
        }

        if (this.clipRect != null) {
            this.clipRect.offset(0, dunits);
        }

        this.pixelOffset = dunits;
    }

    public final boolean isScrolling() {
        return this.scrolling;
    }

    /**
     * A list that cannot scroll has no indicator to show, so requests to redraw it are dropped.
     */
    public final void setNeedsRedraw(boolean needsRedraw) {
        this.needsRedraw = needsRedraw;
        if (!this.scrollable) {
            this.needsRedraw = false;
        }
    }

    /**
     * Clears selection, focus and the scrolling flag, but keeps the items and scrollOffset.
     */
    public void reset() {
        this.selectedIndexValue = -1;
        this.focusIndexValue = -1;
        this.scrolling = false;
    }

    public final int getFocusIndex() {
        return this.focusIndexValue;
    }

    /**
     * Makes the committed selection the focused item as well, so drawCell shows it as pressed.
     */
    public final void commitFocus() {
        this.focusIndexValue = this.selectedIndexValue;
    }

    public int getSelectedIndex() {
        return this.selectedIndexValue;
    }

    public void setSelectedIndex(int selection) {
        this.selectedIndexValue = selection;
    }

    public final void clearSelected() {
        this.selectedIndexValue = -1;
    }

    public final void clearFocus() {
        this.focusIndexValue = -1;
    }

    public final void selectIndex(int index) {
        this.selectedIndexValue = index;
    }

    /**
     * Tells whether there are more item slots than visible cells; items is padded to visibleCount,
     * so this equals itemCount > visibleCount whenever items came from setItemList.
     */
    public final boolean hasOverflow() {
        return (this.items != null) && (this.items.length > this.visibleCount);
    }

    @TargetApi(14)
    public boolean dispatchHoverEvent(AccessibilityHelper.ISubListEventDispatcher subListEventDispatcher, MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        for (int i = 0; i < this.cells.length; i++) {
            Cell cell = this.cells[i];
            if (cell.rect.contains(x, y)) {
                switch (action) {
                    case MotionEvent.ACTION_HOVER_MOVE:
                        if (cell == this.hoverCell) {
                            subListEventDispatcher.dispatchSubListEvent(this, cell, action);
                            break;
                        }
                        subListEventDispatcher.dispatchSubListEvent(this, this.hoverCell, MotionEvent.ACTION_HOVER_EXIT);
                        this.hoverCell = cell;
                        subListEventDispatcher.dispatchSubListEvent(this, cell, MotionEvent.ACTION_HOVER_ENTER);
                        subListEventDispatcher.dispatchSubListEvent(this, cell, MotionEvent.ACTION_HOVER_MOVE);
                        break;
                    case MotionEvent.ACTION_HOVER_ENTER:
                        this.hoverCell = cell;
                        subListEventDispatcher.dispatchSubListEvent(this, cell, action);
                        break;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        this.hoverCell = null;
                        subListEventDispatcher.dispatchSubListEvent(this, cell, action);
                        break;
                    default:
                        break;
                }
            }
        }
        return true;
    }

    public final boolean isValidIndex(int i) {
        // Valid range is 0 to itemCount - 1; itemCount counts real items plus any marker item, not
        // the null padding.
        return (this.itemCount > i) && (i > -1);
    }

    public final boolean containsPoint(int x, int y) {
        return this.listRect.contains(x, y);
    }

    /**
     * Picks listMode from the input state, then loads the items; only the states 36 and 37 also
     * fill the alternate list and may append a marker item.
     */
    public final void setItemsForMode(InputStatMac state, String[] items) {
        boolean altItemMode = false;

        byte wordState = state.inputType;

        // Input type 2 or the global alternate-list flag forces mode 5 before any other state is
        // checked.
        if ((state.inputType != 2) && (!Global.isAlternateList)) {
            if (wordState == 50) {
                this.listMode = 4;
            } else if (state.primaryMode == 16) {
                this.listMode = 3;
            } else if ((wordState == 36) || (wordState == 37)) {
                this.listMode = 0;
                // Alternate items stay on unless the state suppresses them; setAltItemList then
                // decides on its own from the feature flag.
                altItemMode = !state.isAltItemsSuppressed();
                setAltItemList(items, altItemMode);
                setItemList(items, altItemMode);
                return;
            } else {
                this.listMode = 2;
            }

        } else {
            this.listMode = 5;
        }

        setItemList(items, altItemMode);
    }

    /**
     * Copies the items into a padded array, updates the counts, scroll limits and indicator, and
     * resets the scroll position when the content differs from the current items.
     */
    public final void setItemList(String[] inputItems, boolean altItemMode) {
        // With feature flag 58 off no marker item is ever appended, whatever the caller asked.
        if (!Global.featureFlags[58]) {
            altItemMode = false;
        }

        boolean listChanged = false;

        // Starts as changed when either list exists; the comparison below clears that only when
        // both exist with equal length and equal elements (two nulls count as equal).
        if ((inputItems != null) || (this.items != null)) {
            listChanged = true;
        }

        if ((inputItems != null) && (this.items != null)) {
            listChanged = (inputItems.length != this.items.length);
            for (int i = 0; (i < inputItems.length) && (!listChanged); i++) {
                if (((inputItems[i] == null) && (this.items[i] == null)) || ((inputItems[i] != null) && (this.items[i] != null) && (inputItems[i].equals(this.items[i]))))
                    continue;
                listChanged = true;
            }

        }

        // A null input leaves a list of visibleCount empty slots, which drawCell paints as
        // background only.
        if (inputItems == null) {
            this.items = new String[this.visibleCount];
            this.itemCount = 0;
            this.scrollable = false;
            this.totalLength = 0;
        } else {
            this.itemCount = inputItems.length;

            // The marker item counts toward itemCount, so it can be selected, scrolled to and
            // counted for scrollability.
            if (altItemMode) {
                this.itemCount += 1;
            }
            // Padding to at least visibleCount keeps every cell index drawn on an unscrolled list
            // inside the array.
            int itemsLength = this.itemCount < this.visibleCount ? this.visibleCount : this.itemCount;

            this.items = new String[itemsLength];

            int size = this.itemCount;
            if (altItemMode)
                size--;
            int i = 0;
            while (i < size) {
                this.items[i] = inputItems[i];
                i++;
            }
            if (altItemMode) {
                // The marker string is drawn as a bitmap instead of text by drawCellText.
                this.items[i] = "F106";
            }
            this.scrollable = (this.itemCount > this.visibleCount);
            // Full scrollable length in pixels, e.g. 12 items of 50 px give 600; updateHighlight
            // divides by it.
            this.totalLength = (this.orientation == 0 ? this.itemCount * this.mCellHeight : this.itemCount * this.mCellWidth);
        }

        if ((this.scrollable) && (highlightPatch != null)) {
            this.highlightStart = this.baseStart = 0.0F;

            // Indicator length is the visible share of the content, e.g. contentLength 250 with 5
            // of 20 items visible gives a 62.5 px thumb.
            this.highlightEnd = this.baseEnd = (1.0F * this.contentLength * this.visibleCount / this.itemCount);
        }
        if (!this.scrollable) {
            this.wasScrolling = false;
            this.scrolling = false;
        }
        // Only a real content change moves the list back to the start or to the selected item.
        if (listChanged)
            resetScrollOffset();
    }

    public final void setAltItemList(String[] inputItems, boolean altItemMode) {
        // The caller's flag is replaced by feature flag 58, so the marker is appended whenever
        // that flag is on.
        altItemMode = Global.featureFlags[58];

        if (inputItems == null) {
            this.altItems = null;
        } else {
            int n = inputItems.length;
            if (altItemMode) {
                n += 1;
            }
            this.altItems = new String[n];

            // Copies every input element and, with the flag on, puts the marker in the one extra
            // slot at the end.
            int size = n - (altItemMode ? 1 : 0);
            int i = 0;
            while (i < size) {
                this.altItems[i] = inputItems[i];
                i++;
            }
            if (altItemMode) {
                this.altItems[i] = "F106";
            }
        }
    }

    /**
     * Draws background, optional overlay, the visible cells and, while scrolling or on a forced
     * redraw, the scroll indicator; dy shifts the list horizontally, and the save/restore pair
     * undoes every clip made here.
     */
    public void drawList(Canvas canvas, int dy, Rect dirty) {
        // The horizontal dy shift is applied to the shared clip rectangle only for the background
        // pass and undone right after it, so later passes see the unshifted rectangle.
        this.clipRect.offset(dy, 0);
        canvas.save();


        RenderUtils.clipToRect(canvas, dirty, this.clipRect);
        drawBackground(canvas, this.clipRect);

        if (this.listParam.layoutType == 1 && overlayStyle != null) {
            overlayStyle.drawState(canvas, this.paint, this.clipRect, FacadeState.NORMAL, (byte) (KeymapLoader.themeType != 0 ? 1 : 0));
        }

        this.clipRect.offset(-dy, 0);

        // Empty full-width lists (types 2 and 3) draw only their background; the other types
        // always lay out cells.
        if ((this.itemCount != 0) || (this.listParam.layoutType < 2)) {
            // Overscroll state is recomputed each frame from scrollOffset before layoutCells reads
            // it.
            this.overScrollTop = (this.scrollOffset > 0);
            this.overScrollBottom = isAtEnd(canvas, this.paint);
            Rect r = new Rect();

            // Pulled past the start: the cell area begins scrollOffset pixels in and is shortened
            // by the same amount, leaving a gap before the first item.
            if (this.overScrollTop) {
                if (this.orientation == 0) {
                    r.set(this.originX + dy, this.originY + this.scrollOffset, this.originX + dy + this.mCellWidth, this.originY + this.contentLength);
                } else {
                    r.set(this.originX + dy + this.scrollOffset, this.originY, this.originX + dy + this.contentLength, this.originY + this.mCellHeight);
                }
            } else if (this.overScrollBottom)
                if (this.orientation == 0) {
                    // Pulled past the end: the area is cut to what remains of the items, e.g. 10
                    // items of 50 px at scrollOffset -420 leave 80 px, and layoutCells aligns the
                    // last items to its end.
                    r.set(this.originX + dy, this.originY, this.originX + dy + this.mCellWidth, this.originY + this.items.length * this.mCellHeight + this.scrollOffset);
                } else {
                    r.set(this.originX + dy, this.originY, this.originX + dy + this.items.length * this.mCellWidth + this.scrollOffset, this.originY + this.mCellHeight);
                }
            else if (this.orientation == 0) {
                r.set(this.originX + dy, this.originY, this.originX + dy + this.mCellWidth, this.originY + this.contentLength);
            } else {
                r.set(this.originX + dy, this.originY, this.originX + dy + this.contentLength, this.originY + this.mCellHeight);
            }

            if ((this.pixelOffset != 0) && (this.listParam.layoutType > 1)) {
                r.offset(0, this.pixelOffset);
            }

            // The cell area is clipped only when there is no horizontal shift; with a shift only
            // the earlier clip rectangle applies.
            if (dy == 0) {
                RenderUtils.clipToArea(canvas, dirty, this.originX, this.originY + this.pixelOffset, this.originX + this.contentWidth, this.originY + this.contentHeight + this.pixelOffset);
            }

            layoutCells(canvas, this.paint, r);

            if (dy != 0) {
                this.wasScrolling = false;
            }

            // The indicator is drawn while scrolling, on the frame after scrolling stops, or when
            // setNeedsRedraw asked for it, and it is clipped to the padded area.
            if ((this.scrolling) || (this.needsRedraw) || (this.wasScrolling)) {
                RenderUtils.clipToRect(canvas, dirty, this.clipRect);
                updateHighlight();
                drawHighlight(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * Hook for subclasses; draws nothing here.
     */
    protected void drawBackground(Canvas cvs, Rect clip) {
    }

    /**
     * Returns true exactly once when scrolling has just stopped, and clears wasScrolling so the
     * next call returns false until scrolling happens again.
     */
    public boolean consumeRedraw() {
        boolean b = false;
        if (this.enabled) {
            this.needsRedraw = ((!this.scrolling) && (this.wasScrolling));
            if (this.needsRedraw) {
                this.wasScrolling = false;
            }
            b = this.needsRedraw;
        }
        return b;
    }

    /**
     * Moves the indicator by the scrolled share of the content, e.g. scrollOffset -300 over
     * totalLength 1000 with contentLength 250 shifts it 75 px forward.
     */
    private final void updateHighlight() {
        if (this.enabled) {
            float distance = 1.0F * this.scrollOffset / this.totalLength * this.contentLength;
            this.highlightEnd = (this.baseEnd - distance);
            this.highlightStart = (this.baseStart - distance);
        }
    }

    /**
     * Positions the nine-patch indicator on the edge chosen by highlightEdge; the thickness comes
     * from highlightSize and the extent along the axis from highlightStart and highlightEnd.
     */
    private final void drawHighlight(Canvas canvas) {
        if ((this.enabled) && (highlightPatch != null) && (this.listParam != null) && (this.highlightRect != null)) {
            switch (this.highlightEdge) {
                case 0:
                    this.highlightRect.top = (this.originY - this.padding[1]);
                    this.highlightRect.bottom = (this.highlightRect.top + highlightSize);
                    this.highlightRect.left = (this.originX + (int) this.highlightStart);
                    this.highlightRect.right = (this.originX + (int) this.highlightEnd);
                    break;
                case 2:
                    this.highlightRect.left = (this.originX - this.padding[0]);
                    this.highlightRect.right = (this.highlightRect.left + highlightSize);
                    this.highlightRect.top = (this.originY + (int) this.highlightStart);
                    this.highlightRect.bottom = (this.originY + (int) this.highlightEnd);
                    break;
                case 3:
                    // Right-edge variant sits inside the right padding, inset by edgeInset, and
                    // its ends are kept at least edgeMargin away from the clip rectangle's top and
                    // bottom.
                    this.highlightRect.right = (this.originX + this.mCellWidth + this.padding[2] - this.edgeInset);
                    this.highlightRect.left = (this.highlightRect.right - highlightSize);
                    this.highlightRect.top = (this.originY + (int) this.highlightStart);
                    this.highlightRect.bottom = (this.originY + (int) this.highlightEnd);

                    if (this.highlightRect.top < this.clipRect.top + this.edgeMargin) {
                        this.highlightRect.top = (this.clipRect.top + this.edgeMargin);
                    }

                    // The bottom is also pulled in by edgeMargin before it is clamped, so both
                    // ends of the thumb are shortened.
                    this.highlightRect.bottom = (this.originY + (int) this.highlightEnd - this.edgeMargin);
                    if (this.highlightRect.bottom > this.clipRect.bottom - this.edgeMargin) {
                        this.highlightRect.bottom = (this.clipRect.bottom - this.edgeMargin);
                    }
                    break;
                default:
                    this.highlightRect.bottom = (this.originY + this.mCellHeight + this.padding[3]);
                    this.highlightRect.top = (this.highlightRect.bottom - highlightSize);
                    this.highlightRect.left = (this.originX + (int) this.highlightStart);
                    this.highlightRect.right = (this.originX + (int) this.highlightEnd);
            }

            if ((this.pixelOffset != 0) && (this.listParam.layoutType > 1)) {
                this.highlightRect.offset(0, this.pixelOffset);
            }

            highlightPatch.draw(canvas, this.highlightRect);
        }
    }

    /**
     * Marks every cell as empty, so hit tests on cells not drawn this frame find nothing;
     * layoutCells calls it before placing cells.
     */
    private final void clearCells() {
        for (Cell cell : this.cells) {
            cell.index = -1;
            cell.rect.setEmpty();
            cell.label = null;
        }
    }

    /**
     * Binds an item index to a cell and paints it; index must be a valid position in items,
     * because the array is read without a bounds check.
     */
    private final void drawCell(Canvas canvas, Paint paint, Cell cell, int index) {
        if ((cell == null) || (this.items == null))
            return;
        // Pressed look needs no active scroll, the highlightPressed preference, and a non-null
        // item that is either selected or focused.
        boolean focused = (!this.scrolling) && (ImePref.highlightPressed) && ((index == this.selectedIndexValue) || (index == this.focusIndexValue)) && (this.items[index] != null);


        cell.label = this.items[index];
        cell.index = index;

        drawCellBackground(canvas, focused, cell, index);
        if (this.items[index] != null)
            drawCellText(canvas, cell, focused ? this.focusTextColor : this.textColor);
    }

    /**
     * Focused cells get the pressed bitmap; in separator mode the first item gets no separator
     * line; with a pressed style every cell gets the normal bitmap; in the plain state nothing is
     * drawn.
     */
    protected void drawCellBackground(Canvas canvas, boolean focused, Cell cell, int index) {
        if (focused)
            canvas.drawBitmap(pressedCellBitmap, cell.rect.left, cell.rect.top, paint);
        else if (cachedStyleState < 0) {
            if (index > 0)
                canvas.drawBitmap(normalCellBitmap, cell.rect.left, cell.rect.top, paint);
        }
        else if (cachedStyleState > 0)
            canvas.drawBitmap(normalCellBitmap, cell.rect.left, cell.rect.top, paint);
    }

    /**
     * Places cells 1 to count-1, each one step after the previous cell's rectangle, showing
     * consecutive items from first; the loop stops at the size of the cell pool.
     */
    private void drawCells(Canvas canvas, Paint paint, int count, int first) {
        for (int i = 1; (i < count) && (i < this.cells.length); i++) {
            this.cells[i].rect.set(this.cells[(i - 1)].rect);
            this.cells[i].rect.offset(this.stepX, this.stepY);
            drawCell(canvas, paint, this.cells[i], first + i);
        }
    }

    /**
     * Splits the cell area into whole steps (n) and a leftover (residual), then picks the first
     * item index and the position of cell 0 for the current scroll state.
     */
    private final void layoutCells(Canvas canvas, Paint paint, Rect rect) {
        clearCells();
        int x = rect.left;
        int y = rect.top;
        int n = (this.orientation == 0 ? rect.height() : rect.width()) / this.stepTotal;
        int residual = (this.orientation == 0 ? rect.height() : rect.width()) % this.stepTotal;
        if (this.textSize > 0) {
            // Mode 0 text is drawn 20% larger than the base size.
            if (this.listMode == 0)
                this.paint.setTextSize(this.textSize * 1.2F);
            else
                this.paint.setTextSize(this.textSize);
        }
        // Pulled past the start: item 0 sits at the start of the shortened area, followed by as
        // many items as fit.
        if (this.overScrollTop) {
            this.cells[0].rect.set(x, y, x + this.mCellWidth, y + this.mCellHeight);
            drawCell(canvas, paint, this.cells[0], 0);
            drawCells(canvas, paint, n + 1, 0);
        }
        else if (this.overScrollBottom) {
            // Past the end with a partial cell: cell 0 starts residual pixels before the area, so
            // the last item ends flush, e.g. n 1 and residual 30 with 50 px cells puts item 8 at
            // -20 and item 9 after it.
            if (residual > 0) {
                if (this.orientation == 0) {
                    this.cells[0].rect.set(x, y - this.mCellHeight + residual, x + this.mCellWidth, y + residual);
                } else {
                    this.cells[0].rect.set(x - this.mCellWidth + residual, y, x + residual, y + this.mCellHeight);
                }
                drawCell(canvas, paint, this.cells[0], this.items.length - n - 1);
                drawCells(canvas, paint, n + 1, this.items.length - n - 1);
            }
            else if (n > 0) {
                this.cells[0].rect.set(x, y, x + this.mCellWidth, y + this.mCellHeight);
                drawCell(canvas, paint, this.cells[0], this.items.length - n);
                drawCells(canvas, paint, n, this.items.length - n);
            }
        } else {
            // Normal scroll: whole steps give the first item and the remainder gives how far it is
            // pushed out of view, e.g. scrollOffset -120 with 50 px steps shows item 2 shifted 20
            // px back.
            int first = -this.scrollOffset / this.stepTotal;
            int last = -this.scrollOffset % this.stepTotal;
            if (last > 0) {
                if (this.orientation == 0) {
                    this.cells[0].rect.set(x, y - last, x + this.mCellWidth, y + this.mCellHeight - last);
                } else {
                    this.cells[0].rect.set(x - last, y, x + this.mCellWidth - last, y + this.mCellHeight);
                }
                drawCell(canvas, paint, this.cells[0], first);
                // A partly hidden first cell means a partial cell at the far end too, so one extra
                // cell is drawn.
                drawCells(canvas, paint, this.visibleCount + 1, first);
            } else {
                this.cells[0].rect.set(x, y, x + this.mCellWidth, y + this.mCellHeight);
                drawCell(canvas, paint, this.cells[0], first);
                drawCells(canvas, paint, this.visibleCount, first);
            }
        }
    }

    /**
     * Draws a cell's label: the marker string becomes a centred bitmap, strings known as emoji go
     * to the emoji drawer, and other text is shortened with "..." to fit and centred on the
     * baseline.
     */
    protected void drawCellText(Canvas canvas, Cell cell, int textColor) {
        int iShift = 0;
        // A colour of 0 means no text at all; applyTheme leaves 0 when no normal style exists.
        if (textColor == 0)
            return;
        this.paint.setColor(textColor);
        String name = cell.label;
        if (name.equals("F106")) {
            Bitmap bitmap = KeymapLoader.getBitmap((byte) 27);
            if (bitmap != null)
                canvas.drawBitmap(bitmap, cell.rect.centerX() - (bitmap.getWidth() >> 1), cell.rect.centerY() - (bitmap.getHeight() >> 1), this.paint);
        } else {
            int iY = cell.rect.centerY() + this.highlightOffset;
            int len = name.length();
            String emoji = cell.label;

            int emojiType = AbsEmojiPicsManager.getInstance().getPathIndex(emoji);
            if (emojiType > -1) {
                EmojiPicsDrawer.getInstance().draw(emojiType, canvas, this.paint, cell.rect);
            } else {
                float width = this.paint.measureText(cell.label);
                if (width > this.mCellWidth) {
                    // Shorten the label until it fits the cell, ending it with "..."
                    for (int n = (int) (len * (width - this.mCellWidth) / width); len - n >= 0; n++) {
                        name = StringUtil.safeSubstring(cell.label, 0, len - n) + "...";
                        if (!(this.paint.measureText(name) > this.mCellWidth)) {
                            break;
                        }
                    }
                }

                // A single character is shifted sideways by the typeface's scaled-width correction
                // for that character.
                if (name.length() == 1) iShift = TypefaceUtils.getScaledWidth(textSize, name.charAt(0));

                canvas.drawText(name, cell.rect.centerX() + iShift, iY, this.paint);
            }
        }
    }

    /**
     * Reports the end was passed once the forward scroll exceeds the hidden items' length by more
     * than maxOffset, e.g. 6 hidden 50 px items at scrollOffset -320 give -20, compared with
     * maxOffset.
     */
    private final boolean isAtEnd(Canvas canvas, Paint paint) {
        boolean b = false;
        if (this.scrollOffset < 0) {
            int n = this.items.length - this.visibleCount;
            if (n < 0)
                n = 0;
            b = n * this.stepTotal + this.scrollOffset < this.maxOffset;
        }
        return b;
    }

    /**
     * Starts a touch: clears the move and fling history, then focuses the item under the point; a
     * hit on an empty slot or no hit keeps focus unchanged and drops touchedRect.
     */
    public final void focusAt(int x, int y) {
        resetTouchState();
        int index = touchIndexAt(x, y);
        if ((index <= -1) || (index >= this.items.length)) {
            this.touchedRect = null;
        } else {
            this.focusIndexValue = index;
        }
    }

    private final void resetTouchState() {
        this.moved = false;
        this.flingDistance = 0.0D;
        // -1 marks the recorded positions as unset; startFling reads lastX == -1 as "no move
        // recorded" and prevX/prevY == -1 as "only one move recorded".
        this.prevX = (this.prevY = this.lastX = this.lastY = -1);
    }

    /**
     * Returns the index of the cell under the point, or -1, and records a copy of that cell's
     * rectangle for later touch handling; cells cleared this frame have empty rectangles and never
     * match.
     */
    protected int touchIndexAt(int x, int y) {
        int index = -1;
        int i = 0;
        while (i < this.cells.length) {
            if (this.cells[i].rect.contains(x, y)) {
                this.touchedRect = new Rect(this.cells[i].rect);
                index = this.cells[i].index;
                break;
            }
            i++;
        }

        return index;
    }

    /**
     * Same hit test as touchIndexAt, but leaves touchedRect alone.
     */
    public final int cellIndexAt(int x, int y) {
        int index = -1;
        int i = 0;
        while (i < this.cells.length) {
            if (this.cells[i].rect.contains(x, y)) {
                index = this.cells[i].index;
                break;
            }
            i++;
        }

        return index;
    }

    /**
     * Updates the touch point and commits the focus as the selection while the point stays inside
     * the touched cell; with centerOnTouch the point snaps to the cell centre and always stays
     * inside.
     */
    public void setTouchPoint(int x, int y) {
        if (this.touchedRect == null) {
            return;
        }

        if (this.centerOnTouch) {
            x = this.touchedRect.centerX();
            y = this.touchedRect.centerY();
        }

        this.touchX = x;
        this.touchY = y;

        // A focus of -1 also passes the upper-bound check, so a lift with no focus clears the
        // selection.
        if ((this.touchedRect.contains(x, y)) && (this.focusIndexValue < this.itemCount))
            this.selectedIndexValue = this.focusIndexValue;
    }

    public final String getSelectedItem() {
        return ((this.items != null) && (this.selectedIndexValue > -1) && (this.selectedIndexValue < this.items.length)) ? this.items[this.selectedIndexValue] : null;
    }

    public final String getSelectedAltItem() {
        return ((this.altItems != null) && (this.selectedIndexValue > -1) && (this.selectedIndexValue < this.altItems.length)) ? this.altItems[this.selectedIndexValue] : null;
    }

    /**
     * Adds the difference between the capture coordinate and the given coordinate along the scroll
     * axis to scrollOffset, and keeps the last two capture positions for startFling's velocity;
     * lists that cannot scroll ignore moves.
     */
    public void onTouchMove(int x, int y, int captureX, int captureY) {
        int contentTouchPos;
        if (this.orientation == 0) {
            contentTouchPos = captureY - y;
        } else {
            contentTouchPos = captureX - x;
        }

        if (this.scrollable) {
            this.moved = true;
            this.wasScrolling = this.scrolling;
            this.scrolling = true;
            this.scrollOffset += contentTouchPos;
            this.prevX = this.lastX;
            this.prevY = this.lastY;
            this.lastX = captureX;
            this.lastY = captureY;
        }
    }

    /**
     * One bounce-back step: shrinks a pull past the start toward 0, or pulls a list past its end
     * back until it is exactly at the end limit, each by scrollVelocity; scrolling ends once
     * neither overscroll remains.
     */
    public final void animateScroll() {
        this.wasScrolling = true;
        this.scrolling = true;
        int i;
        if (this.overScrollTop) {
            this.scrollOffset -= this.scrollVelocity;
            if (this.scrollOffset <= 0) {
                this.scrollOffset = 0;
                this.overScrollTop = false;
            }
        }

        if (this.overScrollBottom) {
            i = this.items.length - this.visibleCount;
            if (i < 0)
                i = 0;
            this.scrollOffset += this.scrollVelocity;
            if (this.scrollOffset < 0) {
                // Once a step would reach the end limit, the offset snaps to it so the bounce
                // never goes past.
                if (i * this.stepTotal + this.scrollOffset >= this.maxOffset) {
                    this.scrollOffset = (-i * this.stepTotal + this.maxOffset);
                    this.overScrollBottom = false;
                }
            } else {
                this.scrollOffset = (-i * this.stepTotal + this.maxOffset);
                this.overScrollBottom = false;
            }
        }
        if ((!this.overScrollBottom) && (!this.overScrollTop))
            this.scrolling = false;
    }

    public final boolean isBouncing() {
        return ((this.overScrollTop) || (this.overScrollBottom)) && (this.scrollVelocity != 0);
    }

    /**
     * One fling step in the direction of flingDelta; when the remaining distance drops below the
     * threshold it switches the velocity to a bounce of one eighth of any overshoot, e.g. 20 px
     * past the start gives 2 px per step.
     */
    public final void stepFling() {
        if (this.flingDelta > 0)
            this.scrollOffset += this.scrollVelocity;
        else {
            this.scrollOffset -= this.scrollVelocity;
        }
        this.flingDistance -= this.scrollVelocity;
        this.wasScrolling = this.scrolling;
        this.scrolling = (this.flingDistance >= this.flingThreshold);
        if (this.flingDistance < this.flingThreshold) {
            if (this.scrollOffset > 0) {
                this.scrollVelocity = (this.scrollOffset / FLING_FACTOR);
                // Integer division yields 0 for overshoots under 8 px, so the whole overshoot is
                // used to avoid a step that never moves.
                if (this.scrollVelocity == 0) {
                    this.scrollVelocity = this.scrollOffset;
                }
            } else {
                int n = this.items.length - this.visibleCount;
                if (n < 0) {
                    n = 0;
                }
                int ptMax = n * this.stepTotal + this.scrollOffset;

                if (ptMax < 0) {
                    this.scrollVelocity = (-ptMax / FLING_FACTOR);
                    if (this.scrollVelocity == 0)
                        this.scrollVelocity = (-ptMax);
                }
            }
        }
    }

    /**
     * Decides what happens when the finger lifts: bounce back from either overscroll, start a
     * fling from the last move's speed, or stop; flingTime is in milliseconds.
     */
    public final void startFling(long flingTime) {
        if (this.items == null)
            this.scrolling = false;
        else if (this.scrollOffset > 0) {
            this.scrollVelocity = (this.scrollOffset / FLING_FACTOR);
            if (this.scrollVelocity == 0) {
                this.scrollVelocity = this.scrollOffset;
            }
            this.wasScrolling = this.scrolling;
            this.scrolling = true;
        } else {
            int n = this.items.length - this.visibleCount;
            if (n < 0) {
                n = 0;
            }
            // Negative means the list is past its end, measured the same way as isAtEnd but
            // without maxOffset.
            int ptMax = n * this.stepTotal + this.scrollOffset;
            if (ptMax < 0) {
                this.wasScrolling = this.scrolling;
                this.scrolling = true;
                this.scrollVelocity = (-ptMax / FLING_FACTOR);
                if (this.scrollVelocity == 0)
                    this.scrollVelocity = (-ptMax);
            } else if (this.scrollable) {
                // No fling for a zero duration, for a touch with no recorded move, or when more
                // than 0.1 s passed since the last move; scrolling then continues only for an
                // active bounce.
                if (flingTime == 0L) {
                    this.wasScrolling = this.scrolling;
                    if (isBouncing())
                        this.scrolling = true;
                    else {
                        this.scrolling = false;
                    }
                } else if (this.lastX == -1) {
                    this.wasScrolling = this.scrolling;
                    if (isBouncing()) this.scrolling = true;
                    else this.scrolling = false;
                } else {
                    double t = flingTime / 1000.0D;
                    if (t > 0.1D) {
                        this.wasScrolling = this.scrolling;
                        if (isBouncing()) this.scrolling = true;
                        else this.scrolling = false;
                    } else {
                        if (this.orientation == 0) {
                            // Uses the move before the last one when available, so the delta spans
                            // up to two moves.
                            if (this.prevY == -1) this.flingDelta = (this.touchY - this.lastY);
                            else this.flingDelta = (this.touchY - this.prevY);
                        } else if (this.prevX == -1) this.flingDelta = (this.touchX - this.lastX);
                        else {
                            this.flingDelta = (this.touchX - this.prevX);
                        }

                        // e.g. a 30 px delta over 0.05 s gives 0.4 * 30 / 0.05 = 240 px, then
                        // capped at one content length.
                        this.flingDistance = (GRAVITY * Math.abs(this.flingDelta) / t);
                        if (this.flingDistance > this.contentLength) {
                            this.flingDistance = this.contentLength;
                        }
                        if (this.flingDistance >= this.flingThreshold) {
                            if (this.flingDelta > 0) {
                                // Limits the fling so it stops at most one content length past the
                                // start (for a positive delta) or past the end (otherwise).
                                if (this.scrollOffset + this.flingDistance > this.contentLength) {
                                    this.flingDistance = (this.contentLength - this.scrollOffset);
                                }
                            } else {
                                int hiddenCount = this.items.length - this.visibleCount;
                                if (hiddenCount < 0) {
                                    hiddenCount = 0;
                                }
                                int ptMax2 = hiddenCount * this.stepTotal + this.scrollOffset;
                                if (this.flingDistance - ptMax2 > this.contentLength) {
                                    this.flingDistance = (ptMax2 + this.contentLength);
                                }
                            }

                            // A limit that came out negative is replaced by the minimum distance
                            // so the fling still moves.
                            if (this.flingDistance < 0.0D) {
                                this.flingDistance = this.flingThreshold;
                            }

                            this.scrollVelocity = ((int) (this.flingDistance / FLING_FACTOR));
                            if (this.scrollVelocity == 0)
                                this.scrollVelocity = (int) this.flingDistance;
                        }
                        if (this.flingDistance < this.flingThreshold) {
                            this.wasScrolling = this.scrolling;
                            if (isBouncing()) this.scrolling = true;
                            else this.scrolling = false;
                        } else {
                            this.wasScrolling = this.scrolling;
                            this.scrolling = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * True while the current fling distance is large enough to animate.
     */
    public final boolean isFlingFast() {
        return (this.scrollable) && (this.flingDistance >= this.flingThreshold);
    }

    /**
     * Scrolls to the start, or, when the selection lies beyond the first page, so that it is the
     * last visible cell, e.g. selection 7 with 5 visible and 50 px steps gives -150, showing items
     * 3 to 7.
     */
    public final void resetScrollOffset() {
        if ((this.selectedIndexValue == -1) || (!this.scrollable))
            this.scrollOffset = 0;
        else if (this.selectedIndexValue >= this.visibleCount)
            this.scrollOffset = (-(this.selectedIndexValue - this.visibleCount + 1) * this.stepTotal);
        else
            this.scrollOffset = 0;
    }

    /**
     * Layout types 0 and 2 match word states 1 and 2; types 1 and 3 match the same states only
     * when listMode is not 0; other types never match.
     */
    public final boolean matchesMode(byte wordState) {
        boolean b = true;
        switch (this.listParam.layoutType) {
            case 0:
                b = wordState == 1;
                break;
            case 1:
                if (wordState == 1) {
                    if (this.listMode == 0) {
                        b = false;
                    }
                } else {
                    b = false;
                }
                break;
            case 2:
                b = wordState == 2;
                break;
            case 3:
                if (wordState == 2) {
                    if (this.listMode == 0) {
                        b = false;
                    }
                } else {
                    b = false;
                }
                break;
            default:
                b = false;
                break;
        }

        return b;
    }

    public boolean isMoved() {
        return moved;
    }

    /**
     * Applies a tap on the item at selection according to listMode, writing the key code into k
     * and, in some modes, the chosen item into the current core string; returns 3 for mode 4, 2
     * for mode 5 when selection >= 0, and 0 otherwise.
     */
    public final byte handleKey(int selection, boolean useAltItems, KeyAction k, boolean doubleClick) {
        CoreString coreString = Global.imeService.inputEventHandler.getCandState().getCurrentString();
        byte r = 0;
        String item = null;
        switch (this.listMode) {
            case 4:
                if (selection >= 0) {
                    // Focus is dropped when the tap ended on a different item than it started on.
                    if (this.selectedIndexValue != this.focusIndexValue) {
                        clearFocus();
                    }
                    r = 3;
                }
                break;
            case 5:
                if (selection >= 0) {
                    if (this.selectedIndexValue != this.focusIndexValue) {
                        clearFocus();
                    }
                    r = 2;
                }
                break;
            case 2:
                // Mode 2 acts only when the lift stayed on the focused item, the index is valid
                // and useAltItems is set; focus is cleared either way.
                if (this.selectedIndexValue == this.focusIndexValue) {
                    if (isValidIndex(selection)) {
                        clearFocus();
                        if (useAltItems) {
                            item = getSelectedItem();

                            if (item != null) {
                                String logText = item + "||" + (int) listState.getMode();
                                Stats.get(StatsReporter.class).recordElapsed((byte) 9);
                                Stats.get(StatsReporter.class).recordString((byte) 9, (byte) 18, logText); // 统计选中候选词状态
                            }
                            // listState keeps selection + 1 so that 0 means nothing selected; a
                            // double click on the already selected item resets it to 0 instead of
                            // setting the string again.
                            if (listState.getMode() == 1) {
                                // Items starting with this character keep their selection in list
                                // mode 1; other items also reset this list after setting the
                                // string.
                                if ((item != null) && (item.charAt(0) == '英')) {
                                    if ((listState.getSelectedIndex() == selection + 1) && (doubleClick)) {
                                        k.code = 458752;
                                        listState.setSelectedIndex(0);
                                    } else {
                                        k.code = 458752;
                                        coreString.value = item;
                                        listState.setSelectedIndex(selection + 1);
                                    }
                                } else {
                                    k.code = 458752;
                                    coreString.value = item;
                                    listState.setSelectedIndex(selection + 1);
                                    reset();
                                }

                            } else if ((listState.getSelectedIndex() == selection + 1) && (doubleClick)) {
                                k.code = 458752;
                                listState.setSelectedIndex(0);
                            } else {
                                k.code = 458752;
                                coreString.value = item;
                                listState.setSelectedIndex(selection + 1);
                            }
                        }
                    }
                }
                clearFocus();
                break;
            case 3:
                if (selection >= 0) {
                    coreString.value = getSelectedItem();
                    // The selection is ORed into the low bits of the code, e.g. selection 3 gives
                    // 0x90003.
                    k.code = (0x90000 | selection);
                    listState.setSelectedIndex(selection + 1);
                }
                reset();
                break;

            default:
                // Default modes emit 0xA0000 | selection only when there are items with length,
                // and publish the touched cell's rectangle as the status rectangle.
                if ((selection >= 0) && (totalLength > 0)) {
                    k.reset();
                    k.code = (0xA0000 | selection);

                    if (this.touchedRect != null) {
                        Global.statusRect = new Rect(this.touchedRect);
                    }

                } else {
                    reset();
                }

                break;
        }

        return r;
    }

    /**
     * Reads the overlay, pressed and normal styles named by the ListParam fields, then sets text
     * size and colours either from the theme's shift colours (when listFocus > 1 and the theme has
     * flag 131072) or from those styles.
     */
    protected final void applyTheme(ThemeLoader themeLoader, byte listFocus, boolean highLightKey) {
        this.overlayStyle = KeymapLoader.rootCss.getStyle(this.listParam.fontSize);
        this.pressedStyle = KeymapLoader.rootCss.getStyle(this.listParam.lineHeight);
        StyleParam normalStyle = KeymapLoader.rootCss.getStyle(this.listParam.borderWidth);
        if (Global.keyboardType == 2) {
            // Keyboard type 2 sizes text from the cell width, e.g. a 120 px cell gives 30 px text.
            this.textSize = (this.mCellWidth >> 2);
        } else if (normalStyle != null) {
            this.textSize = normalStyle.textSize;
        }
        if ((listFocus > 1) && (themeLoader.hasFlag(131072))) {
            this.focusTextColor = themeLoader.shiftColorC;
            this.textColor = themeLoader.shiftColorB;
            this.backgroundColor = themeLoader.shiftColorA;

            // Night mode converts the theme colours unless highLightKey is set.
            if ((ImePref.nightMode) && (!highLightKey)) {
                this.focusTextColor = GraphicsLibrary.changeToNightMode(this.focusTextColor);
                this.textColor = GraphicsLibrary.changeToNightMode(this.textColor);
                this.backgroundColor = GraphicsLibrary.changeToNightMode(this.backgroundColor);
            }
        } else {
            // Without a normal style both text colours are 0, which drawCellText treats as nothing
            // to draw.
            if (normalStyle == null) {
                this.focusTextColor = 0;
                this.textColor = 0;
            } else {
                this.focusTextColor = normalStyle.pressedColor;
                this.textColor = normalStyle.normalColor;
            }
            if (this.pressedStyle == null) {
                this.backgroundColor = 0;
            } else {
                this.backgroundColor = this.pressedStyle.pressedColor;
            }
        }
    }

    /**
     * Advances the selection by one page and wraps to 0 past the end, e.g. with 5 visible and 12
     * items: -1 to 4, then 9, then 0; returns false when all items fit.
     */
    public final boolean nextPage() {
        boolean b = false;
        if ((this.itemCount > 0) && (hasOverflow())) {
            this.selectedIndexValue += this.visibleCount;
            if (this.selectedIndexValue >= this.itemCount) {
                this.selectedIndexValue = 0;
            }
            resetScrollOffset();
            b = true;
        }
        return b;
    }

    /**
     * Moves the selection one item back for a negative direction and forward otherwise, and
     * returns false at either end without changing anything.
     */
    public final boolean moveSelection(int direction) {
        boolean b = true;
        if (direction < 0) {
            if (this.selectedIndexValue > 0) {
                this.selectedIndexValue -= 1;
                resetScrollOffset();
                return b;
            }
        } else if (this.selectedIndexValue + 1 < this.itemCount) {
            this.selectedIndexValue += 1;
            resetScrollOffset();
            return b;
        }
        return false;
    }

    /**
     * Alternate items count only in mode 0 with feature flag 58 on and items loaded, and only if
     * every alternate item passes isValidItems.
     */
    public boolean hasValidAltItems() {
        boolean b = false;
        if ((this.listMode == 0) && (Global.featureFlags[58]) && (this.items != null))
            b = isValidItems(this.altItems);
        return b;
    }

    /**
     * Rejects the list if any entry is "F" followed by a number other than 106 or 0, or starts
     * with "Z+"; entries shorter than 2 characters are skipped, text after "F" that does not parse
     * counts as 0, a null array is invalid and an empty one is valid.
     */
    public static final boolean isValidItems(String[] items) {
        boolean b = false;
        if (items != null) {
            for (String item : items) {
                if ((item == null) || (item.length() < 2)) continue;
                char firstChar = item.charAt(0);
                if (firstChar == 'F') {
                    int n = 0;
                    try {
                        n = Integer.parseInt(item.substring(1));
                    } catch (Exception e) {
                    }
                    if ((n != 106) && (n != 0)) return b;
                } else if ((firstChar == 'Z') && (item.charAt(1) == '+')) {
                    return b;
                }
            }
            b = true;
        }

        return b;
    }

    /**
     * Zeroes the cached style and size, so the next applyParam repaints the shared cell bitmaps
     * whenever the cell size is nonzero.
     */
    public static final void resetCache() {
        cachedStyleState = (cachedCellWidth = cachedCellHeight = 0);
    }

    /**
     * Shared by every SubList: the bitmaps are resized and repainted by whichever instance calls
     * applyParam.
     */
    public static Bitmap normalCellBitmap;
    public static Bitmap pressedCellBitmap;
    public static NinePatch highlightPatch;
    private static int highlightSize;

    private static int cachedStyleState;
    private static int cachedCellWidth;
    private static int cachedCellHeight;

    /**
     * A drawing slot: rect is where it was last drawn (empty after clearCells), index is the item
     * shown there (-1 when none) and label is the string drawn.
     */
    public static final class Cell {
        public Rect rect;
        public int index;
        public String label;
    }
}
