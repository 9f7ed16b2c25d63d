/*
 * Lays out, draws and hit-tests a row of category tabs followed by an add button, drawn by
 * LazyCateView inside a HorizontalScrollView. init() measures each visible item's name with the
 * shared Paint into itemBounds and places the add button after the tabs. draw, indexAt and the
 * scroll helpers read those bounds, so init must run after setItems and before any of them.
 * Touches arrive as onPress, onScroll and onRelease: a release on the pressed tab selects it,
 * scrolls it into view and notifies the select listener, while a release on the add button calls
 * IntentManager.startTarget. Colors come from LazyCorpusColorPick on each draw.
 */
package com.baidu.input.lazy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.HorizontalScrollView;

import com.baidu.ActionLogger;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

import java.util.ArrayList;

/**
 * Category in lazy corpus
 * Show categories.
 */
public class LazyCategory<T extends LazyInfo>{
    private HorizontalScrollView scrollView;
    private ArrayList<T> items = new ArrayList<>();
    private int totalWidth;
    private Paint paint = new ImeBasePaint();
    private Rect clipRect;
    private Rect addButtonBounds;
    private BitmapDrawable addButtonDrawable;
    /**
     * Loaded in drawText the first time an item with flag 2 or 1 is drawn, then reused.
     */
    private BitmapDrawable hotBadge,newBadge;
    private GradientDrawable shadowDrawable;
    /**
     * Set by each onScroll; when true at release, the gesture counts as a drag and selects
     * nothing.
     */
    private boolean scrolling = false;

    /**
     * One Rect per item in items order, with hidden items present at zero width, so index i refers
     * to the same tab in both lists after init.
     */
    private ArrayList<Rect> itemBounds = new ArrayList<>();

    private LazyCateView.OnItemSelectListener selectListener;

    private LazyCorpusColorPick colorPick;
    /**
     * -1 means nothing pressed, ADD_BUTTON means the add button, and any other value is an item
     * index.
     */
    private int pressedIndex = -1;
    private int selectedIndex;

    /**
     * Negative and different from -1, so indexAt can report the add button separately from no hit.
     */
    private static final int ADD_BUTTON = -2;

    /**
     * Density-scaled: at density 2.0 each tab gets 40 px of padding and the text is 30 px.
     */
    private int itemPadding = (int)(20 * Global.getDensity());

    private int textSize = (int)(15 * Global.getDensity());

    private boolean initialized = false;

    /**
     * Whether scrolling to the selected item is animated.
     */
    private boolean animateScroll = false;

    public LazyCategory(LazyCorpusColorPick colorPick, HorizontalScrollView scrollView){
        this.scrollView = scrollView;
        this.colorPick = colorPick;
    }

    public int getTotalWidth(){
        return totalWidth;
    }

    /**
     * get the index of a point in item.
     * @return the item index, ADD_BUTTON, or -1 if none
     */
    public int indexAt(int x,int y){
        // The add button is tested first, then the items in order with the first match winning; a
        // point on a shared edge belongs to the right-hand tab, since Rect.contains excludes the
        // right edge.
        if(!addButtonBounds.contains(x,y)){
            for(int i=0;i<items.size();i++){
                Rect bound = itemBounds.get(i);
                if(bound.contains(x,y)){
                    return i;
                }
            }
        }else {
            return ADD_BUTTON;
        }
        return -1;
    }

    /**
     * Initialize the size and bounds of the Category tabs.
     */
    public void init(){
        int height = LazyCorpusMode.LazyCorpusDime.getCategoryHeight();
        // An empty list leaves the bounds, the add button and initialized untouched. With no
        // selectListener, selectedIndex is not clamped.
        if(items==null||items.size()==0){
            return;
        }
        if(selectListener!=null){
            // An out-of-range selection is clamped to the nearest end and reported: selectedIndex
            // 7 with 5 items becomes 4, and the listener gets item 4.
            if(selectedIndex<0){
                selectedIndex = 0;
                selectListener.onItemSelected(selectedIndex, items.get(selectedIndex));
            }else if(selectedIndex>=items.size()){
                selectedIndex = items.size()-1;
                selectListener.onItemSelected(selectedIndex,items.get(selectedIndex));
            }
        }
        initialized = true;
        loadAddButton();
        int x = 0,y = 0;
        totalWidth = 0;
        paint.setTextSize(textSize);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3f);
        int itemsWidth = 0;
        itemBounds.clear();
        // itemsWidth holds the previous tab's width and is added before placing the next tab, so
        // tabs sit edge to edge. A hidden item gets zero width and cannot be hit. For example,
        // names measuring 30 and 50 px with 40 px padding give bounds 0–70 and 70–160.
        for(int i=0;i<items.size();i++){
            x += itemsWidth;
            int w = 0;
            if(!items.get(i).hide){
                w = (int) paint.measureText(items.get(i).mName) + itemPadding;
            }
            Rect bound = new Rect();
            bound.left = x;
            bound.top = y;
            bound.right = x + w;
            bound.bottom = y + height;
            itemBounds.add(bound);
            itemsWidth = w;

        }
        x += itemsWidth;

        int addButtonWidth = addButtonDrawable.getBitmap().getWidth() + itemPadding;
        addButtonBounds = new Rect();
        addButtonBounds.left = x;
        addButtonBounds.top = y;
        addButtonBounds.right = x + addButtonWidth;
        addButtonBounds.bottom = y + height;
        // y stays 0, so the total equals the add button's right edge: after tabs ending at 160, a
        // 43 px button gives 203.
        totalWidth = x + addButtonWidth + y;
        clipRect = new Rect(0,0,totalWidth,height);

    }

    private void loadAddButton() {
        addButtonDrawable = LazyCorpusColorPick.createScaledDrawable(
                R.drawable.emoji_diy_setting, 21.33f * Global.getDensity(),
                21.33f * Global.getDensity(),
                colorPick.getColorFilter());
    }

    /**
     * Draw category items, separators
     * @param canvas
     */
    public void draw(Canvas canvas){
        paint.setColor(colorPick.getCateBgColor());
        canvas.drawRect(clipRect, paint);
        paint.setColor(colorPick.getCateTextColor());

        for(int i=0;i<items.size();i++){
            paint.setTextSize(textSize);
            // While a finger is down, both the pressed tab and the selected tab are highlighted;
            // otherwise only the selected one is.
            boolean highLight = touching?(pressedIndex==i||selectedIndex==i):selectedIndex==i;
            if(highLight){
                paint.setColor(colorPick.getCatePressBgColor());
                fillRect(canvas, itemBounds.get(i));
                paint.setColor(colorPick.getCateTextPressedColor());
                drawItem(items.get(i), canvas,itemBounds.get(i));
            }else {
                paint.setColor(colorPick.getCateTextColor());
                drawItem(items.get(i), canvas,itemBounds.get(i));
            }
        }
        drawAddButton(canvas);
        drawShadow(canvas);
    }

    private void drawAddButton(Canvas canvas) {
        addButtonDrawable.setGravity(Gravity.CENTER);
        // The add button is highlighted from pressedIndex alone; every release resets pressedIndex
        // to -1, which ends the highlight.
        if(pressedIndex==ADD_BUTTON){
            paint.setColor(colorPick.getCatePressBgColor());
            fillRect(canvas,addButtonBounds);
        }
        addButtonDrawable.setBounds(addButtonBounds);
        addButtonDrawable.draw(canvas);
    }

    /**
     * draw badges on the item.
     */
    private void drawBadge(Canvas canvas,Rect bound,int fontHeight, int textWidth, BitmapDrawable badge){
        Rect rect = new Rect();
        //图标水平中心对齐文字右边沿，底边对齐文字顶部；超出 item 右边沿时向左移回
        rect.left = bound.right - (bound.width() - textWidth) / 2 - badge.getBitmap().getWidth()/2;
        rect.right = rect.left + badge.getBitmap().getWidth();
        rect.bottom = bound.top + (bound.height()-fontHeight)/2;
        rect.top = rect.bottom - badge.getBitmap().getHeight();
        if(rect.right > bound.right){
            rect.offset(bound.right-rect.right,0);
        }
        badge.setBounds(rect);
        badge.draw(canvas);
    }

    private void drawItem(LazyInfo item, Canvas canvas,Rect itemBound){
        drawText(canvas, item.mName, itemBound, paint, true, item.flag);
    }

    /**
     * fill rect.
     * @param canvas
     * @param fill
     */
    private void fillRect(Canvas canvas, Rect fill) {
        canvas.drawRect(fill, paint);
    }

    private boolean touching;
    public boolean onPress(final int x, final int y) {
        pressedIndex = indexAt(x, y);
        touching = true;
        scrollView.postInvalidate();
        return true;
    }

    /**
     * Only the flag is used; once a drag begins, the press highlight is dropped.
     */
    public boolean onScroll(final int x, final int y,boolean scrolling) {
        this.scrolling = scrolling;
        if(this.scrolling) {
            pressedIndex = -1;
        }
        return false;
    }

    public boolean onRelease(final int x, final int y) {
        touching = false;
        boolean processed = false;
        if (scrolling) {
            pressedIndex = -1;
            processed = false;
        } else {
            int index = indexAt(x, y);
            // A selection needs the release on the same target as the press and a target other
            // than the current selection, so tapping the selected tab again does nothing.
            if (index == pressedIndex && index != -1 && index!= selectedIndex) {
                if(index==ADD_BUTTON){
                    pressedIndex = -1;
                    //新建自定义
                    ActionLogger.getInstance().logEvent(282);
                    IntentManager.startTarget(Global.getAppContext(), (byte) 81, null);
                }else {
                    selectedIndex = index;
                    pressedIndex = -1;
                    processed = true;
                    scrollToSelected(animateScroll);
                    if(selectListener!=null){
                        selectListener.onItemSelected(selectedIndex,items.get(selectedIndex));
                    }
                }
            } else {
                pressedIndex = -1;
            }
            // Every release that is not a drag returns true, whichever branch ran.
            processed = true;
        }
        return processed;
    }

    /**
     * Without animation it scrolls instantly and only when the tab is cut off. With animation it
     * smooth-scrolls toward centering the tab, limited by how far the content can still scroll.
     */
    public void scrollToSelected(boolean animate) {
        if(!animate){
            ensureSelectedVisible();
        }else {
        Rect selectedBound = itemBounds.get(selectedIndex);
        int scrollX = Math.abs(scrollView.getScrollX());
        int targetX = scrollX + (scrollView.getWidth() >> 1);//navbar scroll position
        int diff = Math.abs(selectedBound.centerX() - targetX);
        int dx = 0;
        if (selectedBound.centerX()> targetX) {
            // selected Bound on the right side of the navBar;
            dx = totalWidth - scrollX - scrollView.getWidth();// max possible dx
        } else if (selectedBound.centerX() < targetX) {
            // selected on the left side;
            dx = 0 - scrollX;// max possible dx
            diff = 0 - diff;
        }
        // Takes the smaller of the centering distance and the remaining scroll room. For example,
        // with width 300, scrollX 0, tab center 400 and total width 600, the target is 150, diff
        // 250 and room 300, so dx is 250.
        dx = Math.abs(diff) < Math.abs(dx) ?diff : dx;

            scrollView.smoothScrollBy(dx, 0);
        }
    }

    /**
     * Scrolls a cut-off selected item into view, together with its neighbour.
     */
    private void ensureSelectedVisible() {
        int dx = 0;
        Rect selectedBound = itemBounds.get(selectedIndex);
        int scrollX = Math.abs(scrollView.getScrollX());
        // When the tab overflows on the right, the strip scrolls until its right edge meets the
        // view edge, plus the width of the next tab or, for the last tab, the add button. For
        // example, scrollX 0, width 300, tab right 320 and an 80 px next tab give dx 100.
        if (selectedBound.right >= (scrollX + scrollView.getWidth())) {
            // selected Bound on the right side of the navBar;
            dx = selectedBound.right - scrollX - scrollView.getWidth();
            if (selectedIndex + 1 < itemBounds.size()) {
                dx += itemBounds.get(selectedIndex + 1).width();
            } else {
                dx += addButtonBounds.width();
            }
        } else if (selectedBound.left > scrollX) {
            return;
        } else {
            // selected on the left side;
             dx = 0 - (scrollX - selectedBound.left );
            if(selectedIndex-1>=0){
                dx = dx - itemBounds.get(selectedIndex-1).width();
            }
        }
        scrollView.scrollBy(dx, 0);
    }

    public void setItems(ArrayList<T> list) {
        items = list;
    }

    public void setSelectListener(LazyCateView.OnItemSelectListener onItemSelectListener) {
        this.selectListener = onItemSelectListener;
    }

    /**
     * Before init this only stores the index, and init clamps it later. After init it scrolls at
     * once using itemBounds, so the index must be within the items.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        if(initialized){
            scrollToSelected(animateScroll);
            scrollView.invalidate();
        }
    }

    private void drawShadow(Canvas canvas){
        if(shadowDrawable==null){
            // Built once and reused across draws.
            shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,new int[]{0x18040405,0x00040405});
            shadowDrawable.setSize((int) (10 * Global.getDensity()),95);
        }
        paint.setColor(colorPick.getCateBgColor());
        // Offset by the scroll view's scrollX, so the line and shadow follow the visible right
        // edge as the strip scrolls.
        canvas.drawLine(scrollView.getScrollX()+scrollView.getRight(),0,scrollView.getScrollX()+scrollView.getRight(),scrollView.getBottom(),paint);
        shadowDrawable.setBounds(scrollView.getScrollX()+scrollView.getRight()-(int) (10 * Global.getDensity()),0,scrollView.getScrollX() + scrollView.getRight(), scrollView.getBottom());
        shadowDrawable.draw(canvas);
    }

    private void drawText(Canvas canvas, String text, Rect bound, Paint paint, boolean vcenter, int style) {
        float textWidth = paint.measureText(text);
        float old =  paint.getTextSize();
        // Text wider than its tab is scaled down in proportion: 100 px of text in an 80 px bound
        // at size 30 is drawn at size 24. The old size is restored after drawing.
        if(textWidth>bound.width()){
            paint.setTextSize(bound.width()/textWidth * paint.getTextSize());
            textWidth = paint.measureText(text);
        }
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        if(vcenter){
            paint.setTextAlign(Paint.Align.CENTER);
        }else{
            paint.setTextAlign(Paint.Align.LEFT);
        }
        float textTop;
        float textBase;
        // Centers the font's full top-to-bottom height in the bound; since fmi.top is negative,
        // the baseline lies that far below the computed top.
        textTop = bound.top + (bound.bottom - bound.top- fmi.bottom+fmi.top)/2;
        textBase = textTop - fmi.top;
        canvas.drawText(text, bound.centerX(), textBase, paint);
        paint.setTextSize(old);
        Rect textBound = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBound);
        // The item flag selects the badge: 2 and 1 each pick one, and any other value draws none.
        if(style==2){
            if(hotBadge==null){
                Bitmap b = KeymapLoaderWrapper.loadBitmap((byte) 66);
                hotBadge = new BitmapDrawable(Global.getAppContext().getResources(),b);
            }
            drawBadge(canvas,bound,-fmi.ascent-fmi.descent,(int)textWidth,hotBadge);
        }else if(style==1){
            if(newBadge==null){
                Bitmap b = KeymapLoaderWrapper.loadBitmap((byte) 76);
                newBadge = new BitmapDrawable(Global.getAppContext().getResources(),b);
            }
            drawBadge(canvas,bound,-fmi.ascent-fmi.descent,(int)textWidth,newBadge);
        }
    }

}
