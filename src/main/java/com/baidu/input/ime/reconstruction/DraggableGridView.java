/*
 * Lays out the keyboard's logo-menu icons as a draggable grid: a header row holding the first
 * menu-offset icons, then four-column body rows below it. A long press picks up an icon, and
 * dragging moves it to a new slot. initViews builds one item view per menu icon from the
 * DraggableManager, then either applies a fixed logo cell size (switchable keymap or active game
 * corpus) or shrinks margins so the grid fits the screen. onMeasure and onLayout then place each
 * child with getCoorFromIndex, which also caches the rectangles in cellRects for hit testing.
 * During a drag, dragIndex, dropIndex and childOffsets carry the state from onLongClick through
 * onTouchEvent to reorderChildren, while the manager's scroll callbacks fade and show the first
 * four children.
 */
package com.baidu.input.ime.reconstruction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.baidu.ActionLogger;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.gamekeyboard.GameKeyBoardLogoParam;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.gamekeyboard.ILogoCellSize;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.editor.popupdelegate.logomenu.IMenuIcon;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuIcon;
import com.baidu.input.ime.logoanim.LogoAnimManager;
import com.baidu.input.ime.reconstruction.factory.MenuIconFactory;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DraggableGridView extends IParentView implements View.OnClickListener,
    View.OnLongClickListener, DraggableGridItemView.IPressListener, IScrollFinishListener {

    public static float dragScaleFactor = 0.6f;

    /**
     * Duration in milliseconds shared by the lift animation in animateDragged and the
     * neighbour-shifting translations in animateGap.
     */
    public static int animDuration = 250;

    /**
     * Five scaled pixels; the fallback header top margin when no candidate offset applies, and the
     * upper bound adjustLayoutHeight puts on gridTopMargin in that case.
     */
    protected static final int basePadding = (int) (5f * Global.getScale());
    private IDragListener dragListener;
    /**
     * Static, so every instance shares it; onMeasure copies it from the first child's bitmap
     * height unless a fixed logo cell size is in use.
     */
    public static int firstBmpHeight;

    public static int firstTextTop;

    /**
     * Static cell height recorded at the end of applyLogoCellSize and adjustLayoutHeight, after
     * any shrinking.
     */
    public static int lastCellHeight;
    private int colSpacingTemp;
    /**
     * Vertical scroll offset subtracted from every body cell top in getCoorFromIndex; header cells
     * ignore it, and clampScroll bounds it.
     */
    protected int scroll = 0;
    protected float scrollDelta = 0;
    protected Handler handler = new Handler();

    /**
     * Child index currently being dragged, or -1. onLayout skips it, getChildDrawingOrder draws it
     * last, and onTouchEvent moves it with the finger.
     */
    protected int dragIndex = -1;
    protected int lastTouchX = -1;
    protected int lastTouchY = -1;
    private int cachedChildCount;
    /**
     * Cell index the drag last hovered over; stays -1 until the finger enters a cell, in which
     * case release only snaps the item back.
     */
    protected int dropIndex = -1;

    protected boolean enabled = true;
    protected boolean touchActive = false;

    protected IRearrangeListener rearrangeListener;
    protected OnClickListener clickListener;
    /**
     * One entry per child, kept the same length as the child list by the addView and removeViewAt
     * overrides; -1 means the child sits at its own index, otherwise the slot animateGap last
     * moved it to.
     */
    protected ArrayList<Integer> childOffsets = new ArrayList<Integer>();
    private AdapterView.OnItemClickListener itemClickListener;

    public int getCellHeight() {
        return mCellHeight;
    }

    /**
     * Extra item for CLICK_INDEX_INPUT_MANAGER_2, not part of menuIcons; it is inserted at child
     * position 7 only under the conditions in addInputManagerViewIfNeeded.
     */
    private DraggableGridItemView inputManagerView;
    /**
     * Set by a long click that passes the compact and collapsed checks, and cleared on ACTION_UP;
     * while set, onInterceptTouchEvent takes every touch event.
     */
    private boolean isDragging;
    private View toolIconView;

    private MainParams mainParams;

    /**
     * Height of the app name's first character in the manager's text paint plus the candidate
     * bitmap height; used to centre the header row vertically against the candidate body.
     */
    private int logoCellExtraHeight;

    /**
     * Null until applyLogoCellSize runs. When set, onLayout skips its first getLogoCellSpacing
     * children, and getTextVisibility uses that spacing as its header offset.
     */
    private ILogoCellSize logoCellSize;

    private ILogoCellSize intlLogoParam;

    private ILogoCellSize gameLogoParam;

    private DraggableManager dragManager;
    private List<IMenuIcon> menuIcons;
    private CandHandler.CandHandlerInner candHandler;

    /**
     * Initial width only; onMeasure recomputes it from the measured width so four columns, the
     * gaps and both side margins fill the row.
     */
    private int mCellWidth = (int) (48 * Global.getScale());
    private int mCellHeight = (int) (64 * Global.getScale());
    /**
     * Header-row cell size, fixed in onMeasure; getCoorFromIndex uses it for header cells and to
     * place the first body row below the header.
     */
    private int measuredCellHeight;
    private int measuredCellWidth;

    private int rowSpacing;

    /**
     * Horizontal gap between body columns, and between header cells when four columns are in use.
     */
    private int cellGap;
    private int itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom;

    private int gridTopMargin = (int) (30 * Global.getScale());
    private int gridLeftMargin = (int) (22 * Global.getScale());
    private int gridRightMargin = (int) (22 * Global.getScale());
    private int gridBottomMargin = (int) (22 * Global.getScale());

    private int columnCount;
    private int orientation2 = Configuration.ORIENTATION_PORTRAIT;

    private Rect tmpRect = new Rect();
    /**
     * Lazily filled by getCoorFromIndex and reused by getIndexAtPosition for hit testing. Its
     * length must match the child count, so onMeasure reallocates it when children are added or
     * removed.
     */
    private Rect[] cellRects;
    private Runnable longPressChecker = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * Holds the raw ACTION_DOWN point until animateDragged turns it into the finger's offset
     * inside the dragged cell, which onTouchEvent keeps constant while moving.
     */
    private int[] touchDownPosition = new int[2];
    private int mTouchSlop;
    private Paint bitmapPaint = new ImeBasePaint();
    private Paint clearPaint = new ImeBasePaint();
    private Rect layoutBounds = new Rect();
    private Matrix mMatrix = new Matrix();

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The managed constructor takes the icons and main params from the manager before init,
     * because init and initViews read dragManager, menuIcons and mainParams.
     */
    public DraggableGridView(Context context, DraggableManager manager) {
        super(context, manager);
        // candHandler stays null when the keyboard view has no candidate handler;
        // logoCellExtraHeight then stays 0, and layout falls back to basePadding instead of
        // aligning with the candidate body.
        if (Global.imeService.softKeyboardView.candHandler != null) {
            candHandler = Global.imeService.softKeyboardView.candHandler.getInnerHandler();
        }
        this.dragManager = manager;
        this.menuIcons = manager.getMenuIcons();
        // Both fixed-size logo parameters are built up front from the icon count so initViews can
        // pick either one without rebuilding.
        this.intlLogoParam = new IntlLogoParam(menuIcons.size());
        this.gameLogoParam = new GameKeyBoardLogoParam(menuIcons.size());
        this.mainParams = manager.getMainParams();
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        itemPaddingLeft = (int) (dm.density * 0);
        itemPaddingTop = (int) (dm.density * 0);
        itemPaddingRight = (int) (dm.density * 0);
        itemPaddingBottom = (int) (dm.density * 0);
        // Both branches use the same cell height and gap; only the row spacing differs, 11 scaled
        // pixels on small screens and 15 otherwise.
        if (Global.isSmallScreen) {
            this.mCellHeight = (int) (64 * Global.getScale());
            this.rowSpacing = (int) (11 * Global.getScale());
            this.cellGap = (int) (9 * Global.getScale());
        } else {
            this.mCellHeight = (int) (64 * Global.getScale());
            this.rowSpacing = (int) (15 * Global.getScale());
            this.cellGap = (int) (9 * Global.getScale());
        }

        // Makes the framework ask getChildDrawingOrder, which is how the dragged item gets drawn
        // on top of its neighbours.
        setChildrenDrawingOrderEnabled(true);

        bitmapPaint.setAlpha(255);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Registers for onFinishScroll so header visibility follows the manager's collapse and
        // expand scrolling.
        dragManager.addScrollFinishListener(this);
        mMatrix.setScale(DraggableManager.iconScale, DraggableManager.iconScale);
        Rect rect = new Rect();
        // Measures only the first character of the app name string; its bounds height feeds
        // logoCellExtraHeight below.
        dragManager.getMainParams().getTextPaint().getTextBounds(getContext().getResources().getString(R.string.app_name), 0, 1, rect);
        if (candHandler != null) {
            logoCellExtraHeight = rect.height() + candHandler.getBmpHeight();
        }
        // Runs last because building the grid relies on the cell sizes, spacing and paints set
        // above.
        initViews(context);
    }

    /**
     * Every child added through this path gets a -1 offset. Paths that insert at an index must add
     * their childOffsets entry themselves, as addInputManagerViewIfNeeded does.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        childOffsets.add(-1);
    }

    /**
     * Removes the matching offset so the entries stay aligned with child indexes.
     */
    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        childOffsets.remove(index);
    }

    /**
     * Takes the grid geometry from a fixed logo parameter set: the cell margin becomes the top
     * margin, the cell padding the bottom margin, the cell width the row spacing, and the cell
     * height the body cell height. Max height is then pinned to the keyboard height.
     */
    private void applyLogoCellSize(ILogoCellSize logoParam) {
        logoCellSize = logoParam;
        gridTopMargin = logoParam.getLogoCellMargin();
        gridBottomMargin = logoParam.getLogoCellPadding();
        rowSpacing = logoParam.getLogoCellWidth();
        mCellHeight = logoParam.getLogoCellHeight();

        columnCount = checkOrientation();
        DraggableManager.setMaxHeight(Global.keyboardHeight);
        lastCellHeight = mCellHeight;
    }

    /**
     * Fits the grid on screen. The row count is a ceiling division, so 13 items in 4 columns give
     * 3 + 1 = 4 rows, and the height is margins + 4 cells + 3 row gaps + bar height.
     */
    private void adjustLayoutHeight() {
        int padding = gridTopMargin + gridBottomMargin;
        columnCount = checkOrientation();
        int numItems = getChildCount();
        int numRows = numItems / columnCount + (numItems % columnCount == 0 ? 0 : 1);
        int curHeight = padding + mCellHeight * numRows + rowSpacing * (numRows - 1) + DraggableManager.getBarHeight();
        int maxHei = Global.screenHeight - Global.statusBarHeight - Global.navBarHeight - DraggableManager.getCandOffset();
        // Every vertical size is scaled by available/dival with integer division. For example, 400
        // needed against 300 available multiplies the margins, spacing and cell height by 3/4, so
        // rounding can leave the total a few pixels under the limit.
        if (curHeight > maxHei) {
            // shrink margins, spacing and cell height proportionally so the grid fits
            int dival = curHeight - DraggableManager.getBarHeight();
            int available = maxHei - DraggableManager.getBarHeight();
            gridTopMargin = gridTopMargin * available / dival;
            rowSpacing = rowSpacing * available / dival;
            gridBottomMargin = gridBottomMargin * available / dival;
            mCellHeight = available * mCellHeight / dival;
        }

        int topOffset = 0;
        // With a candidate offset, the header row is placed so its cells are centred on the
        // candidate body top; otherwise the top margin is held to basePadding at most.
        if (Global.topOffset > 0 && candHandler != null) {
            topOffset = -DraggableManager.extraTopMargin + candHandler.getBodyTop() - 
                    (mCellHeight - logoCellExtraHeight) / 2;
        } else {
            topOffset = basePadding;
        }
        if (gridTopMargin > topOffset) {
            gridTopMargin = topOffset;
        }

        // Recomputes the height from the adjusted values and publishes it, plus the bar height, as
        // the manager's max height.
        padding = gridTopMargin + gridBottomMargin + mCellHeight * numRows + rowSpacing * (numRows - 1);
        DraggableManager.setMaxHeight(padding + DraggableManager.getBarHeight());
        lastCellHeight = mCellHeight;
    }

    /**
     * Rebuilds every child from menuIcons. With no icons it returns before creating anything,
     * leaving cellRects null, so getCoorFromIndex then returns empty rects.
     */
    @Override
    public void initViews(Context context) {
        if (menuIcons == null || menuIcons.size() == 0) {
            return;
        }

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        removeAllViews();
        int count = DraggableManager.getMenuOffset();
        for (int i = 0; i < menuIcons.size(); i++) {
            DraggableGridItemView item = (DraggableGridItemViewFactory.create(context, menuIcons.get(i), mainParams));
            item.setLongClickable(true);
            item.setPressListener(this);
            item.setOnClickListener(this);
            item.setOnLongClickListener(this);
            item.setHapticFeedbackEnabled(false);
            // Icons before the manager's menu offset become header items drawn in the default
            // style; the rest keep the item view's own defaults.
            if (i < count) {
                item.setItemType(DraggableGridItemView.ItemType.Head);
                item.setItemDrawType(DraggableGridItemView.ItemDrawType.DEF);
            }
            // The view id is the icon's position in menuIcons; reorderChildren later resets ids to
            // the new child positions.
            item.setViewId(i);
            addView(item);

            // If several icons have the tool function, the last one built is kept.
            if (menuIcons.get(i).getMenuFunction().equals(MenuFunction.CLICK_INDEX_TOOL)) {
                toolIconView = item;
            }
        }
        // Sizing mode is chosen in priority order: switchable keymap, then active game corpus,
        // then fitting to the screen.
        if (Global.isKeymapSwitchable()) {
            applyLogoCellSize(intlLogoParam);
        } else if (GameKeyboardManager.getInstance().isCorpusActive()) {
            applyLogoCellSize(gameLogoParam);
        } else {
            adjustLayoutHeight();
        }

        // Sized to the icon count. If the input manager view is added afterwards, onMeasure
        // notices the length mismatch and reallocates.
        cellRects = new Rect[menuIcons.size()];
        initInputManagerView(context);
    }

    /**
     * Builds the standalone input manager item with the same listeners as the grid items, then
     * adds it only if addInputManagerViewIfNeeded's conditions hold.
     */
    private void initInputManagerView(Context context) {
        IMenuIcon menuIcon = MenuIconFactory.getMenuIcon(MenuFunction.CLICK_INDEX_INPUT_MANAGER_2);
        inputManagerView = DraggableGridItemViewFactory.create(context, menuIcon, mainParams);
        inputManagerView.setLongClickable(true);
        inputManagerView.setPressListener(this);
        inputManagerView.setOnClickListener(this);
        inputManagerView.setOnLongClickListener(this);
        inputManagerView.setHapticFeedbackEnabled(false);
        addInputManagerViewIfNeeded();
    }

    /**
     * Stores the listener instead of registering it on this view; onClick forwards item clicks to
     * it.
     */
    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The top edge is shifted down by the manager's keyboard gap.
        layoutBounds.left = left;
        layoutBounds.top = top + DraggableManager.getKeyboardGap();
        layoutBounds.right = right;
        layoutBounds.bottom = bottom;

        int offset = 0;
        if (logoCellSize != null) {
            offset = logoCellSize.getLogoCellSpacing();
        }

        // Child i goes into cell i - offset, so with a logo spacing of 2 the third child takes the
        // first cell. The dragged child is skipped to keep the position set by touch moves, and
        // setmViewPosition records the index that onLongClick later reads as dragIndex.
        for (int i = offset; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof DraggableGridItemView && i != dragIndex) {
                Rect r = getCoorFromIndex(i - offset);
                int visibility = getTextVisibility(i);
                ((DraggableGridItemView) child).setTextViewVisibility(visibility);
                child.layout(r.left, r.top, r.right, r.bottom);
                ((DraggableGridItemView) child).setmViewPosition(i);
            }
        }
    }

    /**
     * Inserts the input manager item only when no fixed logo size is active, the manager has no
     * MANAGER_2 entry, the MANAGER entry's index is below the menu offset (including -1 when
     * absent), and the view is not already attached.
     */
    private void addInputManagerViewIfNeeded() {
        if (Global.isKeymapSwitchable() || GameKeyboardManager.getInstance().isCorpusActive()) {
            return;
        }
        
        int indexMenuFunction = dragManager.indexOfMenuFunction(MenuFunction.CLICK_INDEX_INPUT_MANAGER_2);
        int indexPinchMenuFunc =
                dragManager.indexOfMenuFunction(MenuFunction.CLICK_INDEX_INPUT_MANAGER);
        int menuOffset = DraggableManager.getMenuOffset();
        if (indexMenuFunction < 0 && indexPinchMenuFunc < menuOffset
            && inputManagerView != null && inputManagerView.getParent() == null) {
                // The indexed addView bypasses the addView override, so the matching -1 offset is
                // inserted at the same position by hand.
                addView(inputManagerView, 7);
                childOffsets.add(7, -1);
        }
    }

    private void removeInputManagerView() {
        removeView(inputManagerView);
    }

    /**
     * When collapsed, every label shows except the one at MANAGER_2's index. When expanded, labels
     * at or past the offset show, except MANAGER_2's once MANAGER itself sits past the offset. For
     * example, with offset 4, MANAGER at 6 and MANAGER_2 at 9, index 9 and index 2 are GONE and
     * index 5 is VISIBLE.
     */
    private int getTextVisibility(int index) {
        int visibility = View.GONE;
        if (DraggableManager.isCollapsed()) {
            if (index != dragManager.indexOfMenuFunction(MenuFunction.CLICK_INDEX_INPUT_MANAGER_2)) {
                visibility = View.VISIBLE;
            }
        } else {
            int inputManager2Index = dragManager.indexOfMenuFunction(MenuFunction.CLICK_INDEX_INPUT_MANAGER_2);
            int inputManagerIndex = dragManager.indexOfMenuFunction(MenuFunction.CLICK_INDEX_INPUT_MANAGER);

            int offset = logoCellSize == null ? DraggableManager.getMenuOffset() : logoCellSize.getLogoCellSpacing();
            if (inputManagerIndex >= offset && index == inputManager2Index) {
                visibility = View.GONE;
            } else {
                if (index >= offset) {
                    visibility = View.VISIBLE;
                }
            }
        }
        return visibility;
    }

    /**
     * Moves the dragged child to the last drawing slot and shifts later ones down by one. With 5
     * children and dragIndex 1, positions 0 to 4 map to children 0, 2, 3, 4, 1.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        if (dragIndex != -1) {
            if (drawingPosition == childCount - 1) {
                return dragIndex;
            } else {
                if (drawingPosition >= dragIndex) {
                    return drawingPosition + 1;
                }
            }
        }
        return drawingPosition;
    }

    /**
     * Linear scan over the cached cell rectangles; returns the first one that contains the point,
     * or -1.
     */
    private int getIndexAtPosition(int x, int y) {
        for (int i = 0; i < cellRects.length; i++) {
            if (cellRects[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Walks right one cell width plus padding at a time from the left margin. With margin 22,
     * width 60 and padding 9, x = 100 leaves 78, then 9 after one step, giving column 1; points at
     * or left of the margin give -1.
     */
    protected int getColFromCoor(int x) {
        x -= gridLeftMargin;
        int col = 0;
        while (x > 0) {
            if (x < mCellWidth) {
                return col;
            }
            x -= (mCellWidth + padding);
            col++;
        }
        return -1;
    }

    /**
     * Same stepping as the column lookup, but downward from the top margin using the cell height.
     */
    protected int getRowFromCoor(int y) {
        y -= gridTopMargin;
        int row = 0;
        while (y > 0) {
            if (y < mCellHeight) {
                return row;
            }
            y -= (mCellHeight + padding);
            row++;
        }
        return -1;
    }

    private int getDragTargetIndex(int x, int y) {
        return getIndexAtPosition(x, y);
    }

    /**
     * Computes a cell rectangle and stores it in cellRects. Header indexes below the menu offset
     * are row 0, column = index. Body indexes count from the offset in four-column rows starting
     * at row 1, or at row 0 when there is no header. For example, with offset 4, index 9 gives
     * column 1, row 2.
     */
    @Override
    protected Rect getCoorFromIndex(int index) {

        // An out-of-range index gets a fresh empty rect that is not cached.
        if (cellRects == null || index >= cellRects.length) {
            return new Rect();
        }

        if (cellRects[index] == null) {
            cellRects[index] = new Rect();
        }

        int row;
        int col;
        int pinchMenuOffset = DraggableManager.getMenuOffset();
        if (index >= pinchMenuOffset) {
            col = (index - pinchMenuOffset) % checkOrientation();
            row = (index - pinchMenuOffset) / checkOrientation() + 1;
            if (pinchMenuOffset == 0) {
                row--;
            }
        } else {
            row = 0;
            col = index;
        }

        if (index < pinchMenuOffset) {
            int secondRowWidth = cellRects[index].width();
            // Header cells use the header-specific left margin and gap from onMeasure and are not
            // shifted by scroll.
            cellRects[index].left = col * (measuredCellWidth + columnGap) + headerLeftMargin;
            cellRects[index].top = gridTopMargin;
            cellRects[index].right = cellRects[index].left + mCellWidth;
            cellRects[index].bottom = cellRects[index].top + measuredCellHeight;
        } else {
            // Body tops start below the header (top margin + header height + row spacing) and step
            // by cell height plus row spacing per row. With no header, row -1 cancels the header
            // term when measuredCellHeight equals mCellHeight.
            cellRects[index].left = col * (mCellWidth + cellGap) + gridLeftMargin;
            cellRects[index].top = gridTopMargin + measuredCellHeight + rowSpacing
                    + (row - 1) * (mCellHeight + rowSpacing) - scroll;
            cellRects[index].right = cellRects[index].left + mCellWidth;
            cellRects[index].bottom = cellRects[index].top + mCellHeight;

        }

        return cellRects[index];
    }

    public int getIndexOf(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == view) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ignored unless enabled. The item listener receives the cell under the last touch, a null
     * parent, that index as the position, and index / columnCount as the id, so index 6 in four
     * columns reports id 1.
     */
    @Override
    public void onClick(View view) {
        if (enabled) {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
            if (itemClickListener != null) {
                if (getLastIndex() != -1) {
                    itemClickListener.onItemClick(null, getChildAt(getLastIndex()), getLastIndex(),
                            getLastIndex() / columnCount);
                }
            }
        }
    }

    /**
     * Dragging starts only when the manager is neither compact nor expanded, the item is not a
     * foot item, and it has a laid-out position. Returning true consumes the long click.
     */
    @Override
    public boolean onLongClick(View view) {
        if (!DraggableManager.isCompactMode() && DraggableManager.isCollapsed()) {
            isDragging = true;
            DraggableManager.setDragging(true);
            if (view instanceof DraggableGridItemView) {
                DraggableGridItemView draggableView = (DraggableGridItemView) view;
                if (draggableView.isNotFootItem() && enabled) {
                    int position = draggableView.getmViewPosition();
                    if (position != -1) {
                        if (dragListener != null) {
                            dragListener.onDragStarted(draggableView);
                        }
                        dragIndex = position;
                        animateDragged();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * While dragging, every event is intercepted so children stop receiving them. ACTION_UP is
     * passed to onTouchEvent here so the drop is handled even if the event never reaches it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        super.onInterceptTouchEvent(ev);

        if (isDragging) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                onTouchEvent(ev);
            }
            return true;
        }

        switch (ev.getAction()) {

        case MotionEvent.ACTION_DOWN:
            touchDownPosition[0] = (int) ev.getX();
            touchDownPosition[1] = (int) ev.getY();
            // The down point is kept for the drag offset. The posted check is cancelled once the
            // finger moves past the touch slop or lifts.
            postDelayed(longPressChecker, 100);
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - touchDownPosition[0]) > mTouchSlop
                    || Math.abs(ev.getY() - touchDownPosition[1]) > mTouchSlop) {
                removeCallbacks(longPressChecker);
            }
            break;
        case MotionEvent.ACTION_UP:
            removeCallbacks(longPressChecker);
            break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN:
            enabled = true;
            lastTouchX = (int) event.getX();
            lastTouchY = (int) event.getY();
            touchActive = true;
            break;

        // During a drag, the item follows the finger at a quarter larger size. For an 80 by 100
        // cell, finger (300, 400) and offset (30, 40), it is laid out from (260, 348) with size
        // 100 by 125.
        case MotionEvent.ACTION_MOVE: {
            int curTouchY = (int) event.getY();
            int deltaY = lastTouchY - curTouchY;
            if (dragIndex != -1) {
                int curTouchX = (int) event.getX();
                int dragLeft = curTouchX - mCellWidth * 1 / 8 - touchDownPosition[0];
                int dragTop = curTouchY - mCellHeight * 1 / 8 - touchDownPosition[1];
                getChildAt(dragIndex).layout(dragLeft, dragTop, dragLeft + mCellWidth * 5 / 4,
                        dragTop + mCellHeight * 5 / 4);
                invalidate();
                int index = getDragTargetIndex(curTouchX, curTouchY);
                // Neighbours are re-animated only when the finger enters a different cell; gaps
                // between cells return -1 and keep the previous target.
                if (dropIndex != index && index != -1) {
                    ActionLogger.getInstance().logAction(294);
                    animateGap(index);
                    dropIndex = index;
                }
            }
            lastTouchX = (int) event.getX();
            lastTouchY = (int) event.getY();
            // Keeps the last vertical step, which clampScroll zeroes when scroll hits a hard
            // limit.
            scrollDelta = deltaY;
            break;
        }

        // Ends any drag: the lift animation is cleared, then the children are reordered if a
        // target was reached, otherwise the item is snapped back to its own cell. Both indexes are
        // then reset to -1.
        case MotionEvent.ACTION_UP:
            isDragging = false;
            DraggableManager.setDragging(false);
            if (dragIndex != -1) {
                View dragged = getChildAt(dragIndex);


                dragged.clearAnimation();
                invalidate();
                if (dropIndex != -1) {
                    reorderChildren();
                } else {
                    Rect collapseRect = getCoorFromIndex(dragIndex);
                    dragged.layout(collapseRect.left, collapseRect.top, collapseRect.right, collapseRect.bottom);
                }
                if (dragged instanceof ImageView) {
                    ((ImageView) dragged).setAlpha(255);
                }
                dropIndex = -1;
                dragIndex = -1;
            }
            touchActive = false;
            break;
        }
        // Consumes events only while a drag is in progress.
        if (dragIndex != -1) {
            return true;
        }
        return false;
    }

    /**
     * Turns the stored down point into the finger's offset within the cell, then lays the item out
     * an eighth of a cell up and left at 5/4 size. It also scales it from 1 to 1.25 around the
     * point (5/8 width, 5/8 height), fading to 0.8 alpha; fill-after keeps that look until
     * ACTION_UP clears it.
     */
    protected void animateDragged() {
        View dragged = getChildAt(dragIndex);
        Rect first = getCoorFromIndex(dragIndex);
        int startLeft = first.left;
        int startTop = first.top;
        int midLeft = startLeft - mCellWidth * 1 / 8;
        int midTop = startTop - mCellHeight * 1 / 8;
        touchDownPosition[0] = touchDownPosition[0] - startLeft;
        touchDownPosition[1] = touchDownPosition[1] - startTop;
        dragged.layout(midLeft, midTop, midLeft + first.width() * 5 / 4, midTop + first.height() * 5 / 4);
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.25f, 1f, 1.25f,
                mCellWidth * 5 / 8, mCellHeight * 5 / 8);
        scaleAnimation.setDuration(animDuration);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
        alphaAnimation.setDuration(animDuration);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillEnabled(true);
        animationSet.setFillAfter(true);
        dragged.clearAnimation();
        dragged.startAnimation(animationSet);
    }

    /**
     * Shifts the children between the drag origin and the target by one slot. With dragIndex 2 and
     * target 5, children 3 to 5 move to slots 2 to 4; with dragIndex 4 and target 1, children 1 to
     * 3 move to slots 2 to 4. All other children head back to their own index.
     */
    protected void animateGap(int target) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (i == dragIndex)
                continue;
            int newPos = i;
            if (dragIndex < target && i >= dragIndex + 1 && i <= target)
                newPos--;
            else if (target < dragIndex && i >= target && i < dragIndex)
                newPos++;
            // Each translation runs from the slot the child was last animated to, relative to its
            // real layout position, so successive targets animate smoothly. Recording newPos makes
            // the next call start from there.
            int oldOffset = childOffsets.get(i) != -1 ? childOffsets.get(i) : i;
            if (oldOffset != newPos) {
                Rect fromRect = getCoorFromIndex(oldOffset);
                Rect toRect = getCoorFromIndex(newPos);
                Point point0 = new Point(fromRect.left - view.getLeft(), fromRect.top - view.getTop());
                Point point1 = new Point(toRect.left - view.getLeft(), toRect.top - view.getTop());
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                        point0.x, Animation.ABSOLUTE, point1.x, Animation.ABSOLUTE, point0.y,
                        Animation.ABSOLUTE, point1.y);
                translateAnimation.setDuration(animDuration);
                translateAnimation.setFillEnabled(true);
                translateAnimation.setFillAfter(true);
                view.clearAnimation();
                view.startAnimation(translateAnimation);
                childOffsets.set(i, newPos);
            }
        }
    }

    /**
     * Reports the original dragIndex and dropIndex first, then removes all children and bubbles
     * the dragged one to dropIndex by adjacent swaps, leaving the others in order. A dropIndex
     * equal to the list size appends it. Re-adding through addView rebuilds childOffsets with -1
     * entries, and onLayout is called directly so positions apply at once.
     */
    @SuppressLint("WrongCall")
    protected void reorderChildren() {
        if (rearrangeListener != null)
            rearrangeListener.onRearrange(dragIndex, dropIndex);
        ArrayList<View> children = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.clearAnimation();
            children.add(view);
        }
        removeAllViews();
        while (dragIndex != dropIndex) {
            if (dropIndex == children.size()) {

                children
                        .add(children.remove(dragIndex));
                dragIndex = dropIndex;
            } else if (dragIndex < dropIndex) {
                Collections.swap(children, dragIndex, dragIndex + 1);
                dragIndex++;
            } else if (dragIndex > dropIndex) {
                Collections.swap(children, dragIndex, dragIndex - 1);
                dragIndex--;
            }
        }
        childOffsets.clear();
        for (int i = 0; i < children.size(); i++) {
            ((DraggableGridItemView) children.get(i)).setId(i);
            addView(children.get(i));
        }
        onLayout(true, getLeft(), getTop(), getRight(), getBottom());
    }

    public void scrollToTop() {
        scroll = 0;
    }

    /**
     * Starts from the maximum int so clampScroll pins it to the top of the overscroll band.
     */
    public void scrollToBottom() {
        scroll = Integer.MAX_VALUE;
        clampScroll();
    }

    /**
     * Allows overscroll of half the view height past either end. Between the band and the real
     * limit, and only while no finger is down, each call pulls a third of the way back: with a
     * limit of 200, 260 becomes 240, and -30 becomes -20. Within 3 pixels it snaps exactly to the
     * limit.
     */
    protected void clampScroll() {
        int stretch = getHeight() / 2;
        int overreach = getMaxScroll();
        overreach = Math.max(overreach, 0);
        if (scroll < -stretch) {
            scroll = -stretch;
            scrollDelta = 0;
        } else if (scroll > overreach + stretch) {
            scroll = overreach + stretch;
            scrollDelta = 0;
        } else if (scroll < 0) {
            if (scroll >= -3)
                scroll = 0;
            else if (!touchActive)
                scroll -= scroll / 3;
        } else if (scroll > overreach) {
            if (scroll <= overreach + 3)
                scroll = overreach;
            else if (!touchActive)
                scroll += (overreach - scroll) / 3;
        }
    }

    /**
     * Content height is rows × cell height + (rows + 1) × padding, minus the view height. It can
     * be negative for short content; clampScroll floors it at 0.
     */
    protected int getMaxScroll() {
        int numRows = (int) Math.ceil((double) getChildCount() / columnCount);
        int height = mCellHeight * numRows + (numRows + 1) * padding;
        return height - getHeight();
    }

    /**
     * Cell under the last recorded touch point, or -1 when it falls between cells.
     */
    public int getLastIndex() {
        return getIndexAtPosition(lastTouchX, lastTouchY);
    }

    public interface IDragListener {
        void onDragStarted(View itemView);
    }

    public void setOnRearrangeListener(IRearrangeListener listener) {
        this.rearrangeListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private int headerLeftMargin;
    private int columnGap;

    /**
     * Cell width fills the row after gaps and margins. With width 1080, gap 27 and margins of 66
     * each, (1080 − 81 − 132) / 4 = 216.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int childWidth = MeasureSpec.getSize(widthMeasureSpec);
        mCellWidth = (childWidth - (checkOrientation() - 1) * cellGap - gridLeftMargin - gridRightMargin)
                / checkOrientation();

        int rowHeight = mCellHeight;
        int midMargin = gridTopMargin + gridBottomMargin;

        columnCount = checkOrientation();
        int count = getChildCount();
        if (cellRects == null || cellRects.length != count) {
            cellRects = new Rect[count];
        }
        int numRows = count / columnCount + (count % columnCount == 0 ? 0 : 1);

        measuredCellHeight = rowHeight;
        // With no fixed logo parameters, the header top margin is recomputed on every measure,
        // from the candidate body when one is offset, otherwise from basePadding plus the menu
        // icon size when the manager has extra margin.
        if (!(Global.isKeymapSwitchable() || GameKeyboardManager.getInstance().isCorpusActive())) {
            if (Global.topOffset > 0 && candHandler != null) {
                gridTopMargin = -DraggableManager.extraTopMargin + candHandler.getBodyTop() - 
                        (mCellHeight - logoCellExtraHeight) / 2;
            } else {
                gridTopMargin = basePadding + (DraggableManager
                        .hasExtraMargin ? DraggableManager.getMenuIconSize() : 0);
            }
        }
        measuredCellWidth = mCellWidth;
        // checkOrientation returns 4 here, so the header uses the body's left margin and gap. For
        // any other column count, four header cells are spaced by five equal gaps: width 1000 with
        // 200-wide cells gives 40.
        if (columnCount != 4) {
            headerLeftMargin = (childWidth - mCellWidth * 4) / 5;
            columnGap = headerLeftMargin;
        } else {
            headerLeftMargin = gridLeftMargin;
            columnGap = cellGap;
        }
        
        colSpacingTemp = (childWidth - gridLeftMargin - gridRightMargin) * 2
                / ((columnCount + 2) * columnCount);

        for (int i = 0; i < count; i++) {

            final View child = getChildAt(i);
            int pinchMenuOffset = DraggableManager.getMenuOffset();
            // Header children take the header width and body children the body width; both use the
            // body cell height.
            if (i < pinchMenuOffset) {
                child.measure(measuredCellWidth, rowHeight);
            } else {
                int height = rowHeight;
                child.measure(mCellWidth, height);
            }

        }

        // Fixed logo modes keep the keyboard height; the branch below derives the height from the
        // grid instead.
        int curHeight = Global.keyboardHeight;
        if (!(Global.isKeymapSwitchable() || GameKeyboardManager.getInstance().isCorpusActive())) {
            View child = getChildAt(0);
            if (child instanceof DraggableGridItemView) {
                firstBmpHeight = ((DraggableGridItemView) child).getBmpHeight();
                firstTextTop = ((DraggableGridItemView) child).getTextTop();
            }
            // reservedPadding is the height of the header area that can be hidden: top margin +
            // cell + row spacing, minus extra height, top offset and 10 scaled pixels. It is
            // floored at 0, forced to 0 when LogoAnimManager reports missing permissions, and is 0
            // with no header.
            if (DraggableManager.getMenuOffset() == 0) {
                DraggableManager.reservedPadding = 0;
            } else {
                DraggableManager.reservedPadding = (int) (gridTopMargin + mCellHeight + rowSpacing
                        - dragManager.getExtraHeight() - Global.topOffset - 10 * Global.getScale());
                if (DraggableManager.reservedPadding < 0) {
                    DraggableManager.reservedPadding = 0;
                }
                if ((LogoAnimManager.getInstance().hasMissingPermissions()
                        && DraggableManager.reservedPadding > 0)) {
                    DraggableManager.reservedPadding = 0;
                }
            }
            // If the content is shorter than this minimum, the bottom margin grows by the
            // difference, and nothing is reserved. For example, 820 against 900 adds 80 to the
            // bottom margin.
            int minHeight = Global.keyboardHeight + dragManager.getBaseWidth() + dragManager.getExtraHeight();

            curHeight = gridTopMargin + gridBottomMargin + mCellHeight * numRows + rowSpacing * (numRows - 1)
                    + DraggableManager.getBarHeight() - DraggableManager.reservedPadding;
            if (curHeight < minHeight) {
                gridBottomMargin = gridBottomMargin + minHeight - curHeight;
                DraggableManager.reservedPadding = 0;
            }
            midMargin = gridTopMargin + gridBottomMargin;

            // The final height leaves out the bar and reserved padding, and is both published as
            // the manager's max height and used as this view's measured height.
            curHeight = midMargin + mCellHeight * numRows + rowSpacing * (numRows - 1);
        }
        DraggableManager.setMaxHeight(curHeight);
        cachedChildCount = getChildCount();
        setMeasuredDimension(childWidth, curHeight);
    }

    public void onPressDown(MenuIcon view) {
    }

    /**
     * Releasing the press on an icon is turned into a click on it; a null icon is ignored.
     */
    public void onPressUp(MenuIcon view) {
        if (view != null) {
            view.performClick();
        }

    }

    /**
     * The column count; it is 4 in both orientations.
     */
    @Override
    protected int checkOrientation() {
        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

        }
        return 4;

    }

    /**
     * Reads the current configuration each call and caches it in orientation2.
     */
    public int getOrientation() {
        orientation2 = getResources().getConfiguration().orientation;
        return orientation2;

    }

    /**
     * Plain grid placement without gaps or header: index 5 in four columns is column 1, row 1. The
     * measured child is then centred inside that cell.
     */
    public void getChildPosition(Rect out, View child, int index) {
        int x, y;
        x = gridLeftMargin + index % columnCount * mCellWidth;
        y = gridTopMargin + index / columnCount * mCellHeight;
        x += (mCellWidth - child.getMeasuredWidth()) / 2;
        y += (mCellHeight - child.getMeasuredHeight()) / 2;
        out.set(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
    }

    /**
     * Places a grid item through its own layoutItem, so it can animate, and records the index as
     * its view position; other view types are ignored.
     */
    public void layoutItem(View child, int index, boolean animatable) {
        if (child instanceof DraggableGridItemView) {
            DraggableGridItemView gridItemView = (DraggableGridItemView) child;
            getChildPosition(tmpRect, child, index);
            gridItemView.layoutItem(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom, animatable);
            gridItemView.setmViewPosition(index);
        }
    }

    public boolean isLongClick() {
        return isDragging;
    }

    /**
     * Reads the manager's current state rather than the argument: the input manager item is
     * removed when collapsed and re-added, if the conditions allow, when expanded.
     */
    public void onStateChange(boolean collapse) {
        if (DraggableManager.isCollapsed()) {
            removeInputManagerView();
        } else {
            addInputManagerViewIfNeeded();
        }
    }

    /**
     * Header children take the requested visibility only when there are more than three children.
     * The last child's label visibility is then refreshed through getTextVisibility.
     */
    public void setCandvisibility(int visibility) {
        if (getChildCount() > 3) {
            for (int i = 0; i < DraggableManager.getMenuOffset(); i++) {
                View tmpView = getChildAt(i);
                if (tmpView.getVisibility() != visibility) {
                    tmpView.setVisibility(visibility);
                }
            }
        }
        DraggableGridItemView tmpView = (DraggableGridItemView) getChildAt(getChildCount() - 1);
        tmpView.setTextViewVisibility(getTextVisibility(getChildCount() - 1));
    }

    /**
     * Every branch turns the circle background off; the header visibility is then applied.
     */
    @Override
    public void update(int visibility) {
        if (DraggableManager.isCollapsed()) {
            if (DraggableManager.getLogoVersion() == 1) {
                dragManager.setDrawCircleBack(false);
            } else {
                dragManager.setDrawCircleBack(false);
            }
        } else {
            dragManager.setDrawCircleBack(false);
        }
        setCandvisibility(visibility);
    }

    public void onDestory() {

    }

    public View getToolIconView() {
        return toolIconView;
    }

    /**
     * When scrolling settles, the header is shown if collapsed and hidden if expanded.
     */
    @Override
    public void onFinishScroll() {
        if (DraggableManager.isCollapsed()) {
            setCandvisibility(View.VISIBLE);
        } else {
            setCandvisibility(View.INVISIBLE);
        }
    }

    /**
     * Fades the first four children by how far the drag has moved through the reserved padding.
     * With a reserved padding of 120, a distance of 60 passes (0, 0.5), and a full 120 passes
     * (255, 0). Non-positive distances act only when they equal the reserved padding.
     */
    public void onScrollToHidePos(int dragDistance) {
        if (dragDistance > 0) {
            if (dragDistance == DraggableManager.reservedPadding) {
                setCandvisibility(View.VISIBLE);
                for (int i = 0; i < 4; i++) {
                    DraggableGridItemView tmpView = (DraggableGridItemView) getChildAt(i);
                    tmpView.setFadeAlpha(255, 0);
                    tmpView.invalidate();
                }
            } else {
                setCandvisibility(View.VISIBLE);
                for (int i = 0; i < 4; i++) {
                    DraggableGridItemView tmpView = (DraggableGridItemView) getChildAt(i);
                    tmpView.setFadeAlpha(0,
                            (float) dragDistance / (float) DraggableManager.reservedPadding);
                    tmpView.invalidate();
                }
            }
        } else if (dragDistance == DraggableManager.reservedPadding) {
            for (int i = 0; i < 4; i++) {
                DraggableGridItemView tmpView = (DraggableGridItemView) getChildAt(i);
                tmpView.setFadeAlpha(255,
                        (float) dragDistance / (float) DraggableManager.reservedPadding);
                tmpView.invalidate();
            }
        }
    }

    /**
     * Hides the header when the manager is collapsed; the distance is not used.
     */
    public void onScrollToMinShowPos(int dragDistance) {
        if  (DraggableManager.isCollapsed()) {
            setCandvisibility(View.INVISIBLE);
        }
    }

    /**
     * A positive distance with no drag fades the first four children by distance over the reserved
     * padding, so 30 of 120 passes 0.25. Otherwise the header is shown, at full alpha with no
     * fraction when dragDistance is 0, and at 255 with the fraction when it is not.
     */
    public void onScrollToPos(boolean isRefresh, int dragDistance, float distance) {
        if (distance > 0) {
            if (dragDistance == 0) {
                for (int i = 0; i < 4; i++) {
                    DraggableGridItemView tmpView = (DraggableGridItemView) getChildAt(i);
                    tmpView.setFadeAlpha(0,
                            distance / (float) DraggableManager.reservedPadding);
                    tmpView.invalidate();
                }
            }
        } else {
            if (dragDistance == 0) {
                int alpha;
                alpha = 255;
                setCandvisibility(View.VISIBLE);
                for (int i = 0; i < 4; i++) {
                    DraggableGridItemView tmpView = (DraggableGridItemView) getChildAt(i);
                    tmpView.setFadeAlpha(alpha, 0);
                    tmpView.invalidate();
                }
            } else {
                setCandvisibility(View.VISIBLE);
                for (int i = 0; i < 4; i++) {
                    DraggableGridItemView tmpView = (DraggableGridItemView) getChildAt(i);
                    tmpView.setFadeAlpha(255,
                            distance / (float) DraggableManager.reservedPadding);
                    tmpView.invalidate();
                }
            }
        }
    }
}
