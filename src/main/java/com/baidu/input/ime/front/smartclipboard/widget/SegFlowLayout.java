/*
 * Lays out TextView children (text segments and symbols) in wrapped rows and lets the user select
 * them by tapping or dragging across them; after each change, the selected texts, in child-index
 * order, are joined and passed to a callback. Items are appended with addTextItem or
 * addSymbolItem; onMeasure groups the children into Line rows of Item records, onLayout positions
 * each row, and onTouchEvent hit-tests those Items to toggle their views' selected state.
 * mSelectItemMap, keyed by child index, is the selection state that touch handling writes and
 * dealWithSelected reads. OCR mode (isOcrIdCard) breaks rows only where newLineArray says and
 * inserts newlines into long text; it also changes the result string.
 */
package com.baidu.input.ime.front.smartclipboard.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import com.baidu.DensityUtils2;
import com.baidu.Selectable;
import com.baidu.input.R;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SegFlowLayout extends ViewGroup implements Selectable {
    /**
     * Rows built by onMeasure; cleared and rebuilt on every measure pass and read by onLayout,
     * hit-testing and makeSelectedText.
     */
    private List<Line> mLines = new ArrayList<>();
    /**
     * Pixel spacing between items in a row; mLineSpace is the pixel gap between rows.
     */
    private int mItemSpace;
    private int mLineSpace;
    private int mItemTextSize;
    /**
     * Position of ACTION_DOWN, used for the tap test on ACTION_UP and the touch-slop check on
     * ACTION_MOVE.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Position of the previous handled move, used to tell a vertical drag from a horizontal one.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Set once horizontal movement passes the touch slop and the parent has been told not to
     * intercept; drag selection only starts after this.
     */
    private boolean mDisallowedParentIntercept;
    private int mScaledTouchSlop;
    /**
     * Item hit on the previous handled move; the range fill on vertical drags starts from it.
     */
    private Item mLastTargetItem;
    SegFlowCallback segFlowCallback;
    /**
     * TreeMap so iteration in dealWithSelected follows child order, not the order of selection:
     * selecting index 5 and then 2 still yields 2 before 5.
     */
    private Map<Integer, Item> mSelectItemMap = new TreeMap<>();
    /**
     * Raw pixels, not scaled by density: a gesture that moves less than 10 px on both axes counts
     * as a tap.
     */
    private int mDownDistancePx = 10;
    /**
     * Keyed by child index; a true entry forces that child to start a new row. Missing indices
     * read as false.
     */
    SparseBooleanArray newLineArray = new SparseBooleanArray();
    /**
     * Read by addTextItem, so it must be set before items are added to change how their TextViews
     * are configured; it also switches the measure, layout and result formats.
     */
    private boolean isOcrIdCard = false;

    /**
     * This constructor skips readAttribute, so spacing, text size and touch slop stay 0 and
     * children keep the default clipping.
     */
    public SegFlowLayout(Context context) {
        super(context);
    }

    public SegFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttribute(attrs);
    }

    public SegFlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttribute(attrs);
    }

    public SegFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styleable values by position 0, 1 and 2. With null attrs, spacing and text size
     * stay 0 rather than taking the resource defaults.
     */
    private void readAttribute(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SegFlowLayout);
            mItemSpace = ta.getDimensionPixelSize(0,
                    getResources().getDimensionPixelSize(R.dimen.seg_flow_default_item_space));
            mLineSpace = ta.getDimensionPixelSize(1,
                    getResources().getDimensionPixelSize(R.dimen.seg_flow_default_line_space));
            mItemTextSize = ta.getDimensionPixelSize(2,
                    getResources().getDimensionPixelSize(R.dimen.seg_flow_default_text_size));
            ta.recycle();
        }
        // Lets children draw outside their bounds, so the translationY slide started in onLayout
        // is not cut off.
        setClipChildren(false);

        // Touch slop in pixels; onTouchEvent compares horizontal movement against it before
        // claiming the gesture.
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // Sample items shown only in the layout editor preview.
        if (isInEditMode()) {
            addTextItem("智能剪贴板", R.color.seg_flow_item_text_color, R.drawable.seg_flow_item_text);
            addTextItem("是", R.color.seg_flow_item_text_color, R.drawable.seg_flow_item_text);
            addTextItem("一个", R.color.seg_flow_item_text_color, R.drawable.seg_flow_item_text);
            addTextItem("非常", R.color.seg_flow_item_text_color, R.drawable.seg_flow_item_text);
            addTextItem("实用", R.color.seg_flow_item_text_color, R.drawable.seg_flow_item_text);
            addTextItem("的", R.color.seg_flow_item_text_color, R.drawable.seg_flow_item_text);
            addTextItem("功能", R.color.seg_flow_item_text_color, R.drawable.seg_flow_item_text);
            addTextItem("！", R.color.seg_flow_item_text_color, R.drawable.seg_flow_item_text);
        }
        // Starts with no selection, including for the preview items added above.
        mSelectItemMap.clear();
    }

    /**
     * Takes dp and truncates to pixels, e.g. 4 dp at density 2.75 gives 11.0 → 11; requestLayout
     * makes the new spacing apply on the next pass.
     */
    public void setItemSpace(int space) {
        this.mItemSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, space, getResources().getDisplayMetrics());
        requestLayout();
    }

    public void setLineSpace(int space) {
        this.mLineSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, space, getResources().getDisplayMetrics());
        requestLayout();
    }

    /**
     * Takes sp; existing TextViews are updated here and items added later pick up mItemTextSize in
     * addTextItem or addSymbolItem.
     */
    public void setItemTextSize(int size) {
        this.mItemTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            if (childView instanceof TextView) {
                ((TextView) childView).setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mItemTextSize);
            }
        }
    }

    /**
     * Keeps the caller's array itself, so later changes the caller makes to it are seen on the
     * next measure pass.
     */
    public void setNewLineArray(SparseBooleanArray array){
        this.newLineArray = array;
    }

    /**
     * Sets the OCR flag only; takes full effect on the next measure and for items added
     * afterwards.
     */
    public void isOcrIdCard(boolean b){
        this.isOcrIdCard = b;
    }

    /**
     * Appends a TextView as the next child, so its child index is its key in mSelectItemMap and
     * newLineArray.
     */
    public void addTextItem(String itemText, int textColorRes, int backgroundDrawableRes) {
        TextView textView = new TextView(getContext());
        textView.setText(itemText);
        textView.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        textView.setBackgroundResource(backgroundDrawableRes);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // In OCR mode the view stays multi-line so the newlines inserted by onMeasure show as
        // separate lines.
        if (!isOcrIdCard) {
            textView.setSingleLine();
            textView.setGravity(Gravity.CENTER);
        }
        // A size of 0 keeps the TextView's default text size.
        if (mItemTextSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemTextSize);
        }
        addView(textView);
    }

    /**
     * Always single-line and centered regardless of OCR mode; if anything here throws, the trace
     * is printed and no child is added.
     */
    public void addSymbolItem(String itemText, int textColorRes, int backgroundDrawableRes) {
        try {
            TextView textView = new TextView(getContext());
            textView.setText(itemText);
            textView.setSingleLine();
            textView.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
            textView.setBackgroundResource(backgroundDrawableRes);
            textView.setGravity(Gravity.CENTER);
            if (mItemTextSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemTextSize);
            }
            addView(textView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mLines still holds the old rows until the next measure pass rebuilds them.
     */
    public void reset() {
        // This removes children from last to first and clears mSelectItemMap.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            removeView(getChildAt(i));
        }
        mSelectItemMap.clear();
    }

    /**
     * Grows endIndex until the text from startIndex to endIndex is at least maxWidth wide, or the
     * text ends. Example with 10 px characters and maxWidth 25: widths 0, 10, 20 pass and 30
     * stops, returning 3; callers cut at end − 1 = 2, keeping the 20 px prefix.
     */
    private int getOverIndex(TextPaint textPaint, String content, int startIndex, int maxWidth) {
        int endIndex = startIndex;
        while (endIndex < content.length() && (textPaint.measureText(content, startIndex, endIndex) < maxWidth)) {
            endIndex++;
        }
        return endIndex;
    }

    /**
     * Measures every child at its natural size, groups children into rows, and sets this view's
     * height to the sum of row heights plus line spacing and padding; the width spec is passed
     * through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Starts at the full width so the first child in normal mode does not fit and opens row 0.
        int currentLineWidth = selfWidth;
        int height = 0;
        int childCount = getChildCount();

        // UNSPECIFIED so each child reports its full text width; clamping happens later in
        // onLayout.
        int childMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        Line currentLine = null;
        // Items are new objects each pass, but selection lives in the child views, so it survives
        // the rebuild.
        mLines.clear();
        if (isOcrIdCard) {
            // OCR text is wrapped against the content width minus 20 dp.
            int returnMaxWidth = (int) (selfWidth - DensityUtils2.dpToPx(20.0F));
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                childView.measure(childMeasureSpec, childMeasureSpec);
                // Item spacing is added only when the row already has some width.
                int startWidth = currentLineWidth > 0 ? currentLineWidth + mItemSpace : currentLineWidth;
                currentLineWidth = startWidth + childView.getMeasuredWidth();
                // In OCR mode rows start only at flagged indices; children before the first
                // flagged index get no row and are not placed by onLayout.
                if (newLineArray.get(i)) { //新的一行
                    currentLineWidth = childView.getMeasuredWidth();
                    height += childView.getMeasuredHeight();
                    currentLine = new Line(mLines.size()); //currentLine 即使更新了新的Line,之前的Line也会添加到了mLines中
                    mLines.add(currentLine);
                } else {
                    // The child's own paint is used so the break points match the width the text
                    // is drawn at.
                    String sub = ((TextView) childView).getText().toString();
                    TextPaint tp = ((TextView) childView).getPaint();
                    // Room left on the current row after the spacing.
                    int len = returnMaxWidth - startWidth;
                    // Text that already holds a newline, such as text split on an earlier pass, is
                    // not split again; its height is just added.
                    if (sub.contains("\n")) {
                        height += childView.getMeasuredHeight();
                    } else {
                        // Splits only when the child overflows the row and some room remains.
                        if (currentLineWidth > returnMaxWidth && len > 0) {
                            // Example: returnMaxWidth 300 and startWidth 200 give len 100. A 150
                            // px child overflows by 50 ≤ 100, so it is split in two. A 260 px
                            // child overflows by 160 > 100, so it gets three pieces, the first two
                            // each narrower than 100 px.
                            if (currentLineWidth - returnMaxWidth > len) {
                                int end1 = getOverIndex(tp, sub, 0, len);
                                String sub1 = sub.substring(0, end1 - 1);
                                int end2 = getOverIndex(tp, sub, end1 - 1, len);
                                String sub2 = sub.substring(end1 - 1, end2 - 1);
                                String sub3 = sub.substring(end2 - 1, sub.length());
                                String result = String.format("%s\n%s\n%s", sub1, sub2, sub3);
                                ((TextView) childView).setText(result);
                            } else {
                                int end1 = getOverIndex(tp, sub, 0, len);
                                String sub1 = sub.substring(0, end1 - 1);
                                String sub2 = sub.substring(end1 - 1, sub.length());
                                String result = String.format("%s\n%s", sub1, sub2);
                                ((TextView) childView).setText(result);
                            }

                            // Only half the pre-split height is added; with integer math 45 * 1 /
                            // 2 = 22.
                            height += childView.getMeasuredHeight() * 1/2;
                            // The row width restarts from the child's width as measured before the
                            // split.
                            currentLineWidth = childView.getMeasuredWidth();
                        }
                    }
                }
                // Width and height come from this pass, taken before any text change made above
                // has been measured.
                Item item = new Item(currentLine);
                item.view = childView;//加入child
                item.index = i;
                item.width = childView.getMeasuredWidth();
                item.height = childView.getMeasuredHeight();
                if (currentLine != null) {
                    currentLine.addItem(item);
                }
            }
        } else {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                child.measure(childMeasureSpec, childMeasureSpec);
                currentLineWidth = (currentLineWidth > 0 ? currentLineWidth + mItemSpace : currentLineWidth) + child.getMeasuredWidth();
                // A new row starts for the first child, on overflow, or when flagged. Example with
                // selfWidth 300 and spacing 10: widths 120 and 100 give 230, so they share a row;
                // an 80 px child then gives 320 > 300 and opens a new row. A child wider than
                // selfWidth still gets a row to itself.
                if (mLines.size() == 0 || currentLineWidth > selfWidth || newLineArray.get(i)) {
                    height += child.getMeasuredHeight();
                    currentLineWidth = child.getMeasuredWidth();
                    currentLine = new Line(mLines.size());
                    mLines.add(currentLine);
                }
                Item sumItem = new Item(currentLine);
                sumItem.view = child;
                sumItem.index = i;
                sumItem.width = child.getMeasuredWidth();
                sumItem.height = child.getMeasuredHeight();
                if (currentLine != null) {
                    currentLine.addItem(sumItem);
                }
            }
        }
        // The first and last rows with a selection give a height in selectedHeight; it does not
        // feed into the height passed below.
        Line first = findFirstSelectedLine();
        Line last = findLastSelectedLine();
        int selectedHeight = 0;
        if (first != null && last != null) {
            int selectedLineCount = last.index - first.index + 1;
            selectedHeight = (selectedLineCount) * (first.getHeight() + mLineSpace);
        }
        // Height is forced EXACTLY. Example: 3 rows of 40 px, line space 8 and padding 10 + 10
        // give 120 + 20 + 2 * 8 = 156.
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom() +
                        Math.max(0, mLines.size() - 1) * mLineSpace, MeasureSpec.EXACTLY)
        );
    }

    /**
     * Places each row from the left padding; children whose right edge would pass the screen width
     * minus 5 dp are clamped, and any child whose top moved is slid from its old position.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isOcrIdCard) {
            int top = getPaddingTop();
            // The clamp uses the display width from the app context, not this view's width.
            float maxLimitWidth = Global.getAppContext().getResources().getDisplayMetrics().widthPixels - DensityUtils2.dpToPx(5.0F);
            for (int i = 0; i < mLines.size(); i++) {
                List<Item> items = mLines.get(i).getItems();
                int left = getPaddingLeft();
                int rowHeight = 0;
                for (int j = 0; j < items.size(); j++) {
                    Item item = items.get(j);
                    // OCR rows stack: each item's top is the row top, and the row advances by its
                    // tallest item plus the line space, so multi-line items make taller rows.
                    int currentTop = top + item.height + mLineSpace;
                    if (item.height + mLineSpace > rowHeight) {
                        rowHeight = item.height + mLineSpace;
                    }
                    View child = item.view;

                    int originalTop = child.getTop();
                    int shouldRight = left + child.getMeasuredWidth();
                    if (shouldRight > maxLimitWidth) {
                        child.layout(left, currentTop - item.height - mLineSpace, (int)(maxLimitWidth - getPaddingEnd()), currentTop - mLineSpace);
                    } else {
                        child.layout(left, currentTop - item.height - mLineSpace, left + child.getMeasuredWidth(), currentTop - mLineSpace);
                    }
                    // The child's translation is set and then animated back to zero over 200 ms,
                    // so it appears to slide into place.
                    if (originalTop != currentTop) {
                        int moveY = originalTop - top;
                        child.setTranslationY(moveY);
                        child.animate().translationYBy(-moveY).setDuration(200).start();
                    }
                    // Advances by the full measured width even when the child was clamped.
                    left += (child.getMeasuredWidth() + mItemSpace);
                }
                top += rowHeight;
            }
        } else {
            float maxLimitWidth = Global.getAppContext().getResources().getDisplayMetrics().widthPixels - DensityUtils2.dpToPx(5.0F);
            for (int i = 0; i < mLines.size(); i++) {
                List<Item> items = mLines.get(i).getItems();
                int left = getPaddingLeft();
                for (int j = 0; j < items.size(); j++) {
                    Item item = items.get(j);
                    // Normal rows are uniform: the row top is padding + i * (item height + line
                    // space), e.g. padding 10, height 40, line space 8 and row 2 give 106.
                    int top = getPaddingTop();
                    int currentTop = top + (item.height + mLineSpace) * i;

                    View child = item.view;

                    int originalTop = child.getTop();
                    int shouldRight = left + child.getMeasuredWidth();
                    if (shouldRight > maxLimitWidth) {
                        ((TextView) child).setEllipsize(TextUtils.TruncateAt.END);
                        child.layout(left, currentTop, (int) (maxLimitWidth - getPaddingEnd()), currentTop + child.getMeasuredHeight());
                    } else {
                        child.layout(left, currentTop, left + child.getMeasuredWidth(), currentTop + child.getMeasuredHeight());
                    }
                    // The slide back to the new top runs over 2 ms.
                    if (originalTop != currentTop) {
                        int moveY = originalTop - currentTop;
                        child.setTranslationY(moveY);
                        child.animate().translationYBy(-moveY).setDuration(2).start();
                    }

                    // Advances by the full measured width even when the child was clamped.
                    left += (child.getMeasuredWidth() + mItemSpace);
                }
            }
        }
    }

    /**
     * Returns the last row with any selected item, or null when nothing is selected.
     */
    private Line findLastSelectedLine() {
        Line item = null;
        for (Line sumItem : mLines) {
            if (sumItem.hasSelected()) {
                item = sumItem;
            }
        }
        return item;
    }

    /**
     * Returns the first row with any selected item, or null when nothing is selected.
     */
    private Line findFirstSelectedLine() {
        Line item = null;
        for (Line sumItem : mLines) {
            if (sumItem.hasSelected()) {
                item = sumItem;
                break;
            }
        }
        return item;
    }

    /**
     * Item under the ACTION_DOWN point, or null if the down landed in a gap.
     */
    Item downLoadItem;
    /**
     * Head of a linked list of drag targets, newest first; ACTION_CANCEL walks it, and ACTION_UP
     * and ACTION_CANCEL clear it.
     */
    ItemState mItemState;

    /**
     * Always returns true so the view gets the whole gesture. The first item acted on fixes
     * isShouldSelected to the opposite of its state, so one drag either selects everything it
     * crosses or clears everything it crosses.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                downLoadItem = findItemByPoint((int) mDownX, (int) mDownY);
                mLastX = mDownX;
                mLastY = mDownY;
                mDisallowedParentIntercept = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Only horizontal movement past the slop claims the gesture from the parent; until
                // then, moves select nothing.
                if (!mDisallowedParentIntercept && Math.abs(x - mDownX) > mScaledTouchSlop) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    mDisallowedParentIntercept = true;
                }
                // Null when the finger is over a gap between items.
                Item targetItem = findItemByPoint(x, (int) event.getY());

                if (mLastTargetItem != targetItem && mDisallowedParentIntercept) {
                    // 移动距离太小，视为点击
                    if (Math.abs(x - mDownX) < mDownDistancePx && Math.abs(y - mDownY) < mDownDistancePx) {
                        // Returning here skips the mLastX and mLastY update below, so the next
                        // move still compares against the older point.
                        return true;
                    }
                    if (targetItem != null) {
                        // Only the first item acted on in a gesture decides whether the gesture
                        // selects or clears.
                        if (!isMovingStart) {
                            isMovingStart = true;
                            isShouldSelected = !(targetItem.isSelected());
                        }
                        // 设置选中
                        targetItem.setSelected(isShouldSelected);
                        ItemState itemState = new ItemState();
                        itemState.item = targetItem;
                        itemState.isSelected = targetItem.isSelected();

                        if (itemState.isSelected) {
                            // Keyed by child index, so touching an item twice never adds a
                            // duplicate.
                            mSelectItemMap.put(targetItem.index, targetItem);
                        } else {
                            mSelectItemMap.remove(targetItem.index);
                        }
                        // Pushes the new state onto the front of the list.
                        if (mItemState == null) {
                            mItemState = itemState;
                        } else {
                            itemState.next = mItemState;
                            mItemState = itemState;
                        }
                        // 直接将上一个item和当前item之间的所有item进行选中（主要用于处理跨行的情况）
                        if (Math.abs(y - mLastY) > Math.abs(x - mLastX) * 0.3 && mLastTargetItem != null) { // 说明是竖行滑动
                            // 向下
                            if (y > mLastY) {
                                // Reached only for a vertical move (|dy| > 0.3 * |dx|, e.g. dx 20
                                // and dy 7 give 7 > 6) with a previous target. Going down, it
                                // fills the rest of the previous row, every row between, and the
                                // target row up to the target. Example: previous item 2 of 5 in
                                // row 1 and target item 1 in row 3 fill row 1 items 3 and 4, all
                                // of row 2, and row 3 item 0.
                                Line lastSumLine = mLastTargetItem.line;
                                Line targetSumLine = targetItem.line;
                                // 行内的item都选中
                                if (lastSumLine != null && lastSumLine.getItems() != null) {
                                    List<Item> lastItems = lastSumLine.getItems();
                                    int index = lastItems.indexOf(mLastTargetItem);
                                    for (int i = index + 1; i < lastSumLine.getItems().size(); i++) {
                                        lastItems.get(i).setSelected(isShouldSelected);
                                        if (itemState.isSelected) {
                                            mSelectItemMap.put(lastItems.get(i).index, lastItems.get(i));
                                        } else {
                                            mSelectItemMap.remove(lastItems.get(i).index);
                                        }
                                    }
                                }
                                // 处理中间的行
                                if (lastSumLine != null && targetSumLine != null && targetSumLine.index - lastSumLine.index > 1) {
                                    // mLines.get(i) matches Line.index because each Line is
                                    // created with index mLines.size() just before it is added.
                                    for (int i = targetSumLine.index - 1; i > lastSumLine.index; i--) {
                                        List<Item> items = mLines.get(i).getItems();
                                        for (Item item1 : items) {
                                            item1.setSelected(isShouldSelected);
                                            if (item1.isSelected()) {
                                                mSelectItemMap.put(item1.index, item1);
                                            } else {
                                                mSelectItemMap.remove(item1.index);
                                            }
                                        }
                                    }
                                }
                                // 目标line行内所有的item都选中
                                if (targetSumLine != null && targetSumLine.getItems() != null && lastSumLine != null && targetSumLine.index > lastSumLine.index) {
                                    List<Item> targetItems = targetSumLine.getItems();
                                    int targetIndex = targetItems.indexOf(targetItem);
                                    for (int i = targetIndex - 1; i >= 0; i--) {
                                        targetItems.get(i).setSelected(isShouldSelected);
                                        if (itemState.isSelected) {
                                            mSelectItemMap.put(targetItems.get(i).index, targetItems.get(i));
                                        } else {
                                            mSelectItemMap.remove(targetItems.get(i).index);
                                        }
                                    }
                                }
                            }
                            // 向上
                            if (y < mLastY) {
                                // Mirror of the downward case: fills the previous row back to its
                                // start, every row between, and the target row after the target.
                                Line lastSumLine = mLastTargetItem.line;
                                Line targetSumLine = targetItem.line;
                                // 行内的item都选中
                                if (lastSumLine != null && lastSumLine.getItems() != null) {
                                    List<Item> lastItems = lastSumLine.getItems();
                                    int index = lastItems.indexOf(mLastTargetItem);
                                    for (int i = index - 1; i >= 0; i--) {
                                        lastItems.get(i).setSelected(isShouldSelected);
                                        if (itemState.isSelected) {
                                            mSelectItemMap.put(lastItems.get(i).index, lastItems.get(i));
                                        } else {
                                            mSelectItemMap.remove(lastItems.get(i).index);
                                        }
                                    }
                                }
                                // 处理中间的行
                                if (lastSumLine != null && targetSumLine != null && lastSumLine.index - targetSumLine.index > 1) {
                                    for (int i = lastSumLine.index - 1; i > targetSumLine.index; i--) {
                                        List<Item> items = mLines.get(i).getItems();
                                        for (Item item1 : items) {
                                            item1.setSelected(isShouldSelected);
                                            if (item1.isSelected()) {
                                                mSelectItemMap.put(item1.index, item1);
                                            } else {
                                                mSelectItemMap.remove(item1.index);
                                            }
                                        }
                                    }
                                }
                                // 目标line行内所有的item都选中
                                if (targetSumLine != null && targetSumLine.getItems() != null && lastSumLine != null && targetSumLine.index < lastSumLine.index) {
                                    List<Item> targetItems = targetSumLine.getItems();
                                    int targetIndex = targetItems.indexOf(targetItem);
                                    for (int i = targetIndex + 1; i < targetItems.size(); i++) {
                                        targetItems.get(i).setSelected(isShouldSelected);
                                        if (itemState.isSelected) {
                                            mSelectItemMap.put(targetItems.get(i).index, targetItems.get(i));
                                        } else {
                                            mSelectItemMap.remove(targetItems.get(i).index);
                                        }
                                    }
                                }
                            }
                        }
                        // Updated only when a target was hit, so passing over gaps keeps the
                        // previous anchor.
                        mLastTargetItem = targetItem;
                        // Sends the rebuilt string after every change, so the callback fires
                        // several times during one drag.
                        dealWithSelected();
                    }
                }

                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // The second test covers the first: anything within 10 px on both axes is a tap.
                // The item is taken from the down point, not the up point.
                if ((mDownX == event.getX() && mDownY == event.getY())
                        || ((Math.abs(mDownX - event.getX()) < mDownDistancePx) && (Math.abs(mDownY - event.getY()) < mDownDistancePx))) {
                    targetItem = findItemByPoint((int) mDownX, (int) mDownY);
                    if (targetItem != null) {
                        // For a plain tap no move has acted, so isMovingStart is false and the
                        // tapped item toggles.
                        if (!isMovingStart) {
                            isMovingStart = true;
                            isShouldSelected = !(targetItem.isSelected());
                        }
                        // 设置选中
                        targetItem.setSelected(isShouldSelected);

                        if (targetItem.isSelected()) {
                            mSelectItemMap.put(targetItem.index, targetItem);
                        } else {
                            mSelectItemMap.remove(targetItem.index);
                        }
                        dealWithSelected();
                    }
                }

                // The view is measured and laid out again after every gesture.
                requestLayout();
                invalidate();
                mLastTargetItem = null;
                // Gives interception back to the parent only if this gesture took it.
                if (mDisallowedParentIntercept) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                mItemState = null;

                isMovingStart = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Sets each recorded drag target, newest first, to isShouldSelected. Since a drag
                // has normally set isMovingStart, that value is the drag's own state; only items
                // hit as targets are revisited, not those filled by range.
                if (mItemState != null) {
                    ItemState _itemState = mItemState;
                    while (_itemState != null && _itemState.item != null) {
                        if (!isMovingStart) {
                            isMovingStart = true;
                            isShouldSelected = !(_itemState.isSelected);
                        }
                        _itemState.item.setSelected(isShouldSelected);
                        if (_itemState.item.isSelected()) {
                            mSelectItemMap.put(_itemState.item.index, _itemState.item);
                        } else {
                            mSelectItemMap.remove(_itemState.item.index);
                        }
                        _itemState = _itemState.next;
                        dealWithSelected();
                    }
                }
                mLastTargetItem = null;
                mItemState = null;
                isMovingStart = false;
                break;
        }
        return true;
    }

    /**
     * Rebuilds the whole string from mSelectItemMap in index order on each call and passes it,
     * with the map itself, to the callback. In normal mode texts are joined directly, e.g. index 2
     * "ab" and index 5 "cd" give "abcd". With no callback set, the string is built and dropped.
     */
    private void dealWithSelected() {
        StringBuilder builder = new StringBuilder();
        String resultString;
        if (mSelectItemMap != null) {
            //处理完一个item的逻辑后 更新最终选中的字符串
            for (Map.Entry<Integer, Item> item : mSelectItemMap.entrySet()) {
                if (isOcrIdCard) {
                    // In OCR mode, even child indices end with ':' and odd ones with a newline,
                    // pairing index 0 with 1, 2 with 3, and so on. Selecting "A" at 0 and "B" at 1
                    // yields "A:B\n".
                    // Line breaks inserted by measure to wrap long text are dropped here.
                    if (item.getKey() % 2 == 0) {
                        builder.append(item.getValue().getText().toString().replace("\n", "")).append(":");
                    } else {
                        builder.append(item.getValue().getText().toString().replace("\n", "")).append("\n");
                    }
                } else {
                    builder.append(item.getValue().getText().toString());
                }
            }
            resultString = builder.toString();
            if (segFlowCallback != null) {
                segFlowCallback.callbackString(resultString, mSelectItemMap);
            }
        }
    }

    /**
     * The callback is invoked from dealWithSelected during touch handling.
     */
    public void setCallback(SegFlowCallback callback) {
        this.segFlowCallback = callback;
    }

    /**
     * Matches touch coordinates against each view's hit rect in this layout's coordinates and
     * returns the first hit in row order, or null.
     */
    private Item findItemByPoint(int x, int y) {
        Item target = null;
        main:
        for (Line sumLine : mLines) {
            List<Item> items = sumLine.getItems();
            for (Item item : items) {
                if (item.getRect().contains(x, y)) {
                    target = item;
                    break main;
                }
            }
        }
        return target;
    }

    /**
     * Same test over the children themselves, returning the first child by index whose hit rect
     * contains the point.
     */
    private View findChildByPoint(int x, int y) {
        int childCount = getChildCount();
        View target = null;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            Rect rect = new Rect();
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                target = child;
                break;
            }
        }
        return target;
    }


    /**
     * Reads selection from the views row by row and joins texts with no ':' or newline separators,
     * so in OCR mode it differs from the callback string.
     */
    private String makeSelectedText() {
        StringBuilder sb = new StringBuilder();
        for (Line sumItem : mLines) {
            sb.append(sumItem.getSelectedText());
        }
        return sb.toString();
    }

    public String getSelectedText() {
        return makeSelectedText();
    }


    /**
     * One row; index equals its position in mLines. onMeasure adds an item right after creating
     * each Line, so every row it builds has at least one item.
     */
    static class Line {
        int index;
        List<Item> items;

        public Line(int count) {
            this.index = count;
        }

        void addItem(Item item) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.add(item);
        }

        List<Item> getItems() {
            return items;
        }

        /**
         * True if any item's view is in the selected state.
         */
        boolean hasSelected() {
            boolean selected = false;
            for (Item item : items) {
                if (item.isSelected()) {
                    selected = true;
                    break;
                }
            }
            return selected;
        }

        /**
         * A row's height is taken from its first item's measured height.
         */
        int getHeight() {
            int height = 0;
            List<Item> items = getItems();
            if (items != null && items.size() > 0) {
                height = items.get(0).view.getMeasuredHeight();
            }
            return height;
        }

        String getSelectedText() {
            StringBuilder sb = new StringBuilder();
            List<Item> items = getItems();
            if (items != null && items.size() > 0) {
                for (Item item : items) {
                    if (item.isSelected()) {
                        sb.append(item.getText());
                    }
                }
            }
            return sb.toString();
        }
    }

    /**
     * Per-pass record of a child; selection is kept on the view, so isSelected and setSelected
     * read and write the view's state.
     */
    public static class Item {
        Line line;
        View view;
        int index;
        int width;
        int height;

        public Item(Line line) {
            this.line = line;
        }

        /**
         * Hit rect in the parent's coordinates, which is the space findItemByPoint compares touch
         * points in.
         */
        Rect getRect() {
            Rect rect = new Rect();
            view.getHitRect(rect);
            return rect;
        }

        boolean isSelected() {
            return view.isSelected();
        }

        void setSelected(boolean select) {
            view.setSelected(select);
        }

        public CharSequence getText() {
            return ((TextView) view).getText();
        }
    }

    /**
     * Receives the joined selection string and the live selection map, not a copy.
     */
    public interface SegFlowCallback {
        void callbackString(String resultString, Map<Integer, Item> itemMap);
    }

    /**
     * Node of the drag history: a touched item and its selected state right after the touch.
     */
    class ItemState {
        Item item;
        boolean isSelected;

        ItemState next;
    }

    /**
     * isMovingStart marks that the current gesture has fixed isShouldSelected, the state applied
     * to every item the gesture touches; both are reset on ACTION_UP and ACTION_CANCEL.
     */
    boolean isMovingStart = false;
    boolean isShouldSelected = false;

}
