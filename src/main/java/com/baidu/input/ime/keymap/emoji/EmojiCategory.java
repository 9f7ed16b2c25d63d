/*
 * Draws and drives a horizontally scrolling strip of category tabs for the emoji keyboard panel,
 * clipped to a fixed rectangle. Which category is shown and which tab is selected are read from
 * Global.option on every draw. initData rebuilds the cached icons, labels, colours and scroll
 * limits when the category changes or dirty is set. The touch methods move scrollOffset directly
 * while dragging, start a fling or an animated scroll on release, and store a tapped tab as the
 * new selection before telling KeyMapEmoji. The private handler runs the scroll and fling
 * animations as chains of delayed messages, and a long press on a package tab leads to a delete
 * dialog.
 */
package com.baidu.input.ime.keymap.emoji;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.RecommendEmojiManager;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each instance keeps its own scroll position and cached tab content. The category and selected
 * index belong to Global.option and can change between frames.
 */
public class EmojiCategory {
    /**
     * Option keys read with getByte for the current category and the selected tab index. A tap on
     * touch-up writes the index back with setByte.
     */
    private static final int EMOJI_CATEGORY = 2592;
    private static final int EMOJI_SELECTED_INDEX = 2593;
    /**
     * Delay in ms between fling messages. With FLING_DECELERATE steps of 40, a full fling lasts
     * about one second.
     */
    private static final int FLING_ANIM_INTERVAL = 25;
    /**
     * Number of fling steps, which is also the length of flingOffsets and the divisor that sets
     * how fast the speed falls each step.
     */
    private static final int FLING_DECELERATE = 40;
    /**
     * Largest share of a cell's width or height that an icon may fill. Larger bitmaps are scaled
     * down in drawTab.
     */
    private static final float ICON_MAX_SLASH = 0.6f;
    /**
     * what codes handled by handler: a scroll tick, a fling tick, and a delayed long-press check.
     */
    private static final int MSG_CHANGE_SELECTED_INDEX = 1;
    private static final int MSG_FLING_ANIM = 2;
    private static final int MSG_SCROLL_ANIM = 0;
    /**
     * Pixels moved per scroll-animation tick, with ticks 10 ms apart. A remaining gap under twice
     * this is covered in a single jump.
     */
    private static final int SCROLL_STEP = 10;
    /**
     * Both paddings are zero, so each cell spans the full strip height and exactly one column
     * width.
     */
    private static final int TAB_HORIZONTAL_PADDING = 0;
    private static final int TAB_VERTICAL_PADDING = 0;
    /**
     * Text size before it is multiplied by Global.screenScale in drawTextTab.
     */
    private static final float mFontSize = 15.0f;
    private Rect bounds;
    private BitmapDrawable[] emojiIcons;
    private BitmapDrawable[] firstTabIcons;
    private RecommendEmojiDraw recommendDraw;
    private String[] symbolLabels;
    private String[] arLabels;
    private BitmapDrawable arManagerIcon;
    /**
     * Number of cells that fit across bounds, set per category in initData: 4 for category 1 and 5
     * for the others.
     */
    private int visibleCount;
    /**
     * Tab count of the current category: its package entries plus any recommend tabs.
     */
    private int itemCount;
    /**
     * Horizontal scroll in pixels from the first cell, subtracted from bounds.left when cells are
     * laid out. Dragging and flinging keep it within 0..maxScroll.
     */
    private int scrollOffset;
    /**
     * Total content width minus visible width, never below 0, so a strip that fits entirely cannot
     * scroll.
     */
    private int maxScroll;
    private int mCellWidth;
    private int mCellHeight;
    private Vibrator vibrator;
    private int selectedIndex;
    /**
     * Starts at -1 so that the first comparison with the stored category counts as a change.
     */
    private int category = -1;
    private int lastCategory = -1;
    /**
     * A single rectangle reused for every cell in drawContent, shifted one cell width per tab.
     */
    private Rect itemRect = new Rect();
    /**
     * LightingColorFilters that recolour monochrome tab icons to the normal or pressed text
     * colour. initData rebuilds them when they are null or dirty is set.
     */
    private LightingColorFilter normalFilter;
    private LightingColorFilter pressedFilter;
    /**
     * True while scroll or fling messages are chained. initData asks for a stop when it resets the
     * offset mid-animation.
     */
    private boolean scrolling = false;
    /**
     * Set once the finger has moved more than 30 px horizontally from the down point. onTouchUp
     * uses it to choose between a fling and a tap.
     */
    private boolean dragged = false;
    /**
     * Cleared on touch-up. The long-press message acts only while this is still true.
     */
    private boolean touching = false;
    private long lastTouchTime = 0;
    Paint paint = new ImeBasePaint();
    private int downX;
    private int downY;
    private int touchX;
    /**
     * prevX/lastX and prevTime/lastTime hold the last two move samples. startFling derives
     * direction and speed from them.
     */
    private int prevX;
    private int lastX;
    private long prevTime;
    private long lastTime;
    private int lastY;
    /**
     * A column pinned at a fixed screen position in category 2, or -1 for none. initData sets -1
     * for every category.
     */
    private int fixedColumn = -1;
    private boolean highlightEnabled = true;
    /**
     * Package index that a long press would delete. Recommend tabs are subtracted out by
     * setPendingIndex.
     */
    private int pendingIndex;
    /**
     * Colour matrix that scales red by 0.53, green by 1.6 and blue by 2.24, and leaves alpha
     * unchanged.
     */
    private float grayMatrixValues[] = {0.53f, 0, 0, 0, 0,
            0, 1.6f, 0, 0, 0,
            0, 0, 2.24f, 0, 0,
            0, 0, 0, 1, 0};
    private ColorMatrix grayMatrix = new ColorMatrix(grayMatrixValues);
    private ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(grayMatrix);
    private InputEventHandler inputHandler = Global.imeService.inputEventHandler;
    /**
     * Set by stopScroll. The next scroll or fling message clears it and scrolling, and chains no
     * further.
     */
    private boolean stopRequested = false;
    private BitmapDrawable dividerDrawable;
    private Resources mResources;
    /**
     * Public tab colours. initData overwrites them from ThemeColors when no skin is active, on the
     * first layout or when dirty is set, and HwTheme can override the pressed text colour.
     */
    public int textPressedColor = Global.getColor(R.color.color_emoji_category_text_pressed);
    public int textNormalColor = Global.getColor(R.color.color_emoji_category_text_normal);
    public int backPressedColor = Global.getColor(R.color.color_emoji_category_back_pressed);
    public int backNormalColor = Global.getColor(R.color.color_emoji_category_back_normal);
    /**
     * Forces a full initData on the next draw, which reloads icons, labels, divider, colours and
     * filters. It is set after a package is deleted and after an icon reload succeeds.
     */
    public boolean dirty = false;

    /**
     * dirty is still true after this first initData, so the first draw runs initData again and
     * rebuilds everything.
     */
    public EmojiCategory(Rect bounds, RecommendEmojiDraw recommendDraw) {
        this.bounds = bounds;
        this.recommendDraw = recommendDraw;
        category = Global.option.getByte(EMOJI_CATEGORY);
        selectedIndex = Global.option.getByte(EMOJI_SELECTED_INDEX);
        mResources = Global.imeService.getResources();
        initData();
        dirty = true;
    }

    /**
     * Clipping to bounds hides cells scrolled past either edge. Save and restore also undo the
     * extra clips applied for a fixed column.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(bounds);
        drawContent(canvas);
        canvas.restore();
    }

    private void drawContent(Canvas canvas) {
        // Both values are re-read every frame, so a category switch made elsewhere shows up here
        // as a rebuild with the scroll reset.
        category = Global.option.getByte(EMOJI_CATEGORY);
        selectedIndex = Global.option.getByte(EMOJI_SELECTED_INDEX);
        if (category != lastCategory || dirty) {
            initData();
            dirty = false;
        }
        paint.setColor(backNormalColor);
        canvas.drawRect(bounds, paint);

        // The first cell starts scrollOffset pixels left of the strip. With cells 100 wide and an
        // offset of 250, tab 2 begins 50 px before bounds.left and shows only in part.
        int left = bounds.left - scrollOffset;
        int top = bounds.top + TAB_VERTICAL_PADDING;
        int right = left + mCellWidth - TAB_HORIZONTAL_PADDING;
        int bottom = top + mCellHeight - 2 * TAB_VERTICAL_PADDING;
        itemRect.set(left, top, right, bottom);
        int i = 0;
        switch (category) {
            case 0:// first tab
                for (i = 0; i < firstTabIcons.length; i++) {
                    // A tab is highlighted if it is the stored selection or is under the finger
                    // right now.
                    drawTab(canvas, firstTabIcons[i], itemRect, selectedIndex == i || pressedIndex == i, i);
                    itemRect.set(itemRect.left + mCellWidth, itemRect.top, itemRect.right + mCellWidth, itemRect.bottom);
                }
                break;

            case 1:// second tab
                for (i = 0; i < symbolLabels.length; i++) {
                    drawTextTab(canvas, symbolLabels[i], itemRect, selectedIndex == i || pressedIndex == i);
                    // Marks the third label while option flag 2810 is set. onTouchDown clears that
                    // flag when this tab is pressed.
                    if (i == 2 && Global.option.getFlag(2810)) {
                        drawNewTip(canvas, paint, itemRect, Global.screenScale);
                    }
                    itemRect.set(itemRect.left + mCellWidth, itemRect.top, itemRect.right + mCellWidth, itemRect.bottom);
                }
                break;

            case 2:// third tab
                int count = 0;
                int emojiIconCount = Global.emojiPkgManager.categoryIcons.get(2).size();
                int recCount = 0;
                if (recommendDraw != null) {
                    recCount = recommendDraw.getTabCount(2);
                }
                // Clamps only the local copy used for highlighting. The stored option value is
                // unchanged.
                if (selectedIndex >= (emojiIconCount + recCount)) {
                    selectedIndex = emojiIconCount + recCount - 1;
                }
                // keep the fixed column out of the scrolled area
                if (fixedColumn != -1) {
                    // Cuts the pinned column out of the clip so scrolled icons never paint beneath
                    // it. The column is added back and drawn afterwards with a divider on its
                    // right edge.
                    canvas.clipRect(bounds.left + fixedColumn * mCellWidth,
                            bounds.top, bounds.left + (fixedColumn + 1) * mCellWidth,
                            bounds.bottom, Region.Op.DIFFERENCE);
                }
                for (i = 0; i < emojiIcons.length; i++) {
                    drawTab(canvas, emojiIcons[i], itemRect, selectedIndex == i || pressedIndex == i, i);
                    itemRect.set(itemRect.left + mCellWidth, itemRect.top, itemRect.right + mCellWidth, itemRect.bottom);
                }
                if (fixedColumn != -1) {
                    itemRect.set(bounds.left + fixedColumn * mCellWidth, bounds.top,
                            bounds.left + (fixedColumn + 1) * mCellWidth, bounds.bottom);
                    canvas.clipRect(itemRect, Region.Op.UNION);
                    drawTab(canvas, emojiIcons[fixedColumn], itemRect, selectedIndex == fixedColumn, fixedColumn);
                    dividerDrawable.setBounds(itemRect.right - 1, itemRect.top,
                            itemRect.right, itemRect.bottom);
                    dividerDrawable.draw(canvas);
                }
                break;

            case 3:
                // In category 3, every cell but the last is a text label. The last cell is the
                // manager icon.
                count = arLabels.length;
                for (i = 0; i < count; i++) {
                    if (i < count - 1) {
                        drawTextTab(canvas, arLabels[i], itemRect, selectedIndex == i || pressedIndex == i);
                        // Shows the new marker on the first label while the stored flag is true.
                        // Pressing that tab clears it in onTouchDown.
                        if (i == 0 && PreferenceManager.mmkvPreference.getBoolean("ar_material_has_update", false)) {
                            drawNewTip(canvas, paint, itemRect, Global.screenScale);
                        }
                    } else {
                        drawTab(canvas, arManagerIcon, itemRect, selectedIndex == i || pressedIndex == i, i);
                    }
                    itemRect.set(itemRect.left + mCellWidth, itemRect.top, itemRect.right + mCellWidth, itemRect.bottom);
                }
                break;
        }
    }

    /**
     * Resets the scroll and sets the per-category layout. It then refreshes the cached tab content
     * for all four categories, not only the current one, and finally the colours and filters.
     */
    private void initData() {
        lastCategory = category;
        scrollOffset = 0;
        switch (category) {
            case 0:
                visibleCount = 5;
                fixedColumn = -1;
                break;

            case 1:
                visibleCount = 4;
                fixedColumn = -1;
                break;

            case 2:
                visibleCount = 5;
                fixedColumn = -1;
                break;

            case 3:
                visibleCount = 5;
                fixedColumn = -1;
                break;
            default:
                break;
        }
        // Integer division. A 1080 px strip gives cells 216 wide with 5 visible, or 270 wide with
        // 4, and any remainder pixels are left at the right.
        mCellWidth = bounds.width() / visibleCount;
        mCellHeight = bounds.height();
        itemCount = Global.emojiPkgManager.categoryOrder.get(category).size();
        int recCount = 0;
        if (recommendDraw != null) {
            recCount = recommendDraw.getTabCount(category);
            itemCount += recCount;
        }
        // For example, 8 tabs of 216 px in a 1080 px strip give maxScroll = 1728 - 1080 = 648.
        maxScroll = mCellWidth * itemCount - bounds.width();
        if (maxScroll < 0)
            maxScroll = 0;
        // Centres the selection when it can. With 5 visible and 8 tabs, index 4 gives (4 - 2) *
        // 216 = 432. Index 6 hits the end branch and gives (8 - 5) * 216 = 648. Index 2 or below
        // keeps 0.
        if (selectedIndex > visibleCount / 2 && selectedIndex + visibleCount / 2 < itemCount)
            scrollOffset = (selectedIndex - visibleCount / 2) * mCellWidth;
        else if (selectedIndex + visibleCount / 2 >= itemCount && itemCount > visibleCount)
            scrollOffset = (itemCount - visibleCount) * mCellWidth;
        // The divider is reloaded whenever dirty is set.
        if (dividerDrawable == null || dirty) {
            dividerDrawable = (BitmapDrawable) Global.imeService.getResources().getDrawable(R.drawable.emoji_divider);
        }

        // First-tab order is package icon 0, then the recommend thumbnails, then package icons 1
        // onward. The array has room for both groups.
        int desCount = Global.emojiPkgManager.categoryIcons.get(0).size();
        if (recommendDraw != null) {
            recCount = recommendDraw.getTabCount(0);
        }
        if (firstTabIcons == null || firstTabIcons.length != desCount || dirty) {
            firstTabIcons = new BitmapDrawable[desCount + recCount];
            if (firstTabIcons.length > 0) {
                firstTabIcons[0] = new BitmapDrawable(mResources, Global.emojiPkgManager.categoryIcons.get(0).get(0));
                // recommend icon
                if (recCount > 0) {
                    ArrayList<RecommendEmojiManager.ReCommendEmojiTab> recs = recommendDraw.getTabs(0);
                    for (int i = 0; i < recCount; i++) {
                        firstTabIcons[i + 1] = recs.get(i).thumbDrawable;
                    }
                }
                // normal icon
                for (int i = 1, index = 1 + recCount; i < desCount; i++, index++) {
                    // Guards the shifted index so a short array cannot overflow.
                    if (index < firstTabIcons.length)
                        firstTabIcons[index] = new BitmapDrawable(mResources, Global.emojiPkgManager.categoryIcons.get(0).get(i));
                }
            }
        }

        // Label order for category 1 is the first three package names, then recommend category
        // names, then the remaining package names. This requires at least three entries in the
        // category order.
        desCount = Global.emojiPkgManager.categoryOrder.get(1).size();
        if (recommendDraw != null) {
            recCount = recommendDraw.getTabCount(1);
        }
        if (symbolLabels == null || symbolLabels.length != desCount || dirty) {
            symbolLabels = new String[desCount + recCount];
            if (symbolLabels.length > 0) {
                int index = 0;
                for (index = 0; index < 3; index++) {
                    String key = Global.emojiPkgManager.categoryOrder.get(1).get(index);
                    String name = Global.emojiPkgManager.getCategoryName(key, 1);
                    symbolLabels[index] = name;
                }
                // recommend labels
                if (recCount > 0) {
                    ArrayList<RecommendEmojiManager.ReCommendEmojiTab> recs = recommendDraw.getTabs(1);
                    for (int i = 0; i < recCount; i++, index++) {
                        symbolLabels[index] = recs.get(i).category;
                    }
                }
                // normal labels
                for (int i = index - recCount; i < desCount; i++, index++) {
                    String key = Global.emojiPkgManager.categoryOrder.get(1).get(i);
                    String name = Global.emojiPkgManager.getCategoryName(key, 1);
                    symbolLabels[index] = name;
                }
            }
        }

        // Category 2 order is the tietuCategories default icons first, then recommend thumbnails,
        // then the remaining package icons shifted right by recCount.
        desCount = Global.emojiPkgManager.categoryIcons.get(2).size();
        if (recommendDraw != null) {
            recCount = recommendDraw.getTabCount(2);
        }
        if (emojiIcons == null || emojiIcons.length != desCount || dirty) {
            emojiIcons = new BitmapDrawable[desCount + recCount];
            if (emojiIcons.length > 0) {
                // default icon
                for (int i = 0; i < EmojiPkgManager.tietuCategories.length; i++) {
                    emojiIcons[i] = new BitmapDrawable(mResources, Global.emojiPkgManager.categoryIcons.get(2).get(i));
                }
                // recommend icon
                if (recCount > 0) {
                    ArrayList<RecommendEmojiManager.ReCommendEmojiTab> recs = recommendDraw.getTabs(2);
                    for (int i = 0; i < recCount; i++) {
                        emojiIcons[i + EmojiPkgManager.tietuCategories.length] = recs.get(i).thumbDrawable;
                    }
                }
                // normal icon
                for (int i = EmojiPkgManager.tietuCategories.length; i < desCount; i++) {
                    emojiIcons[i + recCount] = new BitmapDrawable(mResources, Global.emojiPkgManager.categoryIcons.get(2).get(i));
                }
            }
        }
        if (HwTheme.isEnabled()) {
            textPressedColor = ThemeColors.getFgColor();
        }

        // AR labels contain no recommend entries, so the array length equals the category's order
        // size.
        int count = Global.emojiPkgManager.categoryOrder.get(3).size();
        if (arLabels == null || arLabels.length != count || dirty)  {
            arLabels = new String[count];
            for (int i = 0; i < count; i++) {
                String key = Global.emojiPkgManager.categoryOrder.get(3).get(i);
                String name = Global.emojiPkgManager.getCategoryName(key, 3);
                arLabels[i] = name;
            }
        }

        // The manager icon is decoded only once and then kept for the life of this object.
        if (arManagerIcon == null) {
            arManagerIcon = new BitmapDrawable(mResources,
                    BitmapFactory.decodeResource(Global.imeService.getResources(), R.drawable.emoji_ar_manager));
        }

        // The ANDs with 0xCCFFFFFF and 0x32FFFFFF keep the theme RGB but cap the alpha byte at
        // 0xCC and 0x32.
        if (!isSkinEnabled() && (firstLayout || dirty)) {
            textPressedColor = ThemeColors.getFgColor();
            textNormalColor = ThemeColors.computePressedColor() & 0xCCFFFFFF;
            backNormalColor = ThemeColors.computeBgColor();
            backPressedColor = ThemeColors.computePressedColor() & 0x32FFFFFF;
        }
        // A LightingColorFilter with multiply 0 and add C turns each pixel's RGB into C and keeps
        // its alpha, so monochrome icons come out as flat silhouettes in that colour.
        if (normalFilter == null || dirty) {
            normalFilter = new LightingColorFilter(0, textNormalColor);
        }
        if (pressedFilter == null || dirty) {
            pressedFilter = new LightingColorFilter(0, textPressedColor);
        }
        arManagerIcon.setColorFilter(normalFilter);
        // scrollOffset was just reset, so any running animation is told to stop instead of
        // continuing from stale values.
        if (scrolling) {
            stopScroll();
        }
        firstLayout = false;
    }
    private boolean isSkinEnabled(){
        return ServiceLocator3.getState().isSkinEnabled();
    }
    private boolean firstLayout = true;

    /**
     * Takes effect only when the next animation message is handled, not at once.
     */
    private void stopScroll() {
        stopRequested = true;
    }

    /**
     * The bounds parameter here is the cell, not the field. The background is drawn only when the
     * tab is selected and highlighting is on.
     */
    private void drawTextTab(Canvas canvas, String text, Rect bounds, boolean selected) {
        if (text != null) {
            if (selected && highlightEnabled) {
                paint.setColor(backPressedColor);
                canvas.drawRect(bounds, paint);
            }
            // These settings stay on the shared paint and carry over into later fills and draws.
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(3);
            paint.setTextSize(mFontSize * Global.screenScale);
            paint.setColor(textNormalColor);

            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            // Centres the text box vertically. In a 100 px cell with font top -28 and bottom 7,
            // (100 - 7 - 28) / 2 = 32, and subtracting top gives a baseline of 60. The glyphs then
            // span 32..67.
            int baseline = bounds.top + ((bounds.bottom - bounds.top - fontMetrics.bottom + fontMetrics.top) / 2) - fontMetrics.top;
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, bounds.centerX(), baseline, paint);
        }
    }

    /**
     * Anchors the marker's bottom-left at the cell's horizontal centre, 40% of the way down. Its
     * size is 0.8 times the bitmap, times btw, or times btw * 0.7 when btw exceeds 1.
     */
    private void drawNewTip(Canvas canvas, Paint paint, Rect bounds, float btw) {
        BitmapDrawable mNewTipDraw = new BitmapDrawable(mResources, BitmapFactory
                .decodeResource(mResources, R.drawable.emoji_store_new_tips));
        if (mNewTipDraw != null && mNewTipDraw.getBitmap() != null) {
            int newTipX = (int) (bounds.left + bounds.width() * 0.5f);
            int newTipY = (int) (bounds.top + bounds.height() * 0.4f);
            float xishu = btw > 1 ? btw * 0.7f : btw;
            int iconWidth = (int) (mNewTipDraw.getBitmap().getWidth() * 0.8f * xishu);
            int iconHeight = (int) (mNewTipDraw.getBitmap().getHeight() * 0.8f * xishu);
            // Shrinks the marker to the space right of centre and above the anchor. A 200x100
            // cell, a 40x40 bitmap and btw 2 give 44x44, and ratio min(100/44, 40/44) brings it to
            // 40x40.
            if (iconWidth > bounds.right - newTipX || iconHeight > newTipY - bounds.top) {
                // zoom
                float ratio = Math.min(
                        (float) (bounds.right - newTipX) / iconWidth,
                        (float) (newTipY - bounds.top) / iconHeight);
                iconWidth = (int) (iconWidth * ratio);
                iconHeight = (int) (iconHeight * ratio);
            }
            Rect rect = new Rect(0, 0, iconWidth, iconHeight);
            rect.offset(newTipX, newTipY - iconHeight);
            mNewTipDraw.setBounds(rect);
            mNewTipDraw.setAlpha(paint.getAlpha());
            mNewTipDraw.draw(canvas);
        }
    }

    /**
     * Index of the cell under the finger, or -1 when nothing is pressed. drawContent highlights it
     * the same way as the selection.
     */
    private int pressedIndex = -1;
    public boolean onTouchDown(int x, int y) {
        x -= bounds.left;
        y -= bounds.top;
        touching = true;
        // Coordinates are made relative to bounds first. With an offset of 250, x = 60 and cells
        // 100 wide, the pressed index is 3.
        pressedIndex = (scrollOffset + x) / mCellWidth;

        if (category == 1 && pressedIndex == 2) {
            if (Global.option.getFlag(2810)) {
                Global.option.setFlag(2810, false);
            }
        }
        if (category == 3 && pressedIndex == 0) {
            IPreference mmkv = PreferenceManager.mmkvPreference;
            if (mmkv.getBoolean("ar_material_has_update", false)) {
                mmkv.putBoolean("ar_material_has_update", false).apply();
            }
        }
        // Only categories 1 and 2 support long-press deletion, and recommend tabs are excluded.
        // The delayed message is not cancelled on release. The handler instead checks touching and
        // that no touch event arrived for 1000 ms.
        if (category == 2 || category == 1) {
            int index = (scrollOffset + x) / mCellWidth;
            if (!isRecommendItem(category, index)) {
                setPendingIndex(category, index);
                handler.sendEmptyMessageDelayed(MSG_CHANGE_SELECTED_INDEX, 1000);
            }
        }
        lastTouchTime = System.currentTimeMillis();
        downX = x;
        downY = y;
        touchX = x;
        lastY = y;
        dragged = false;
        return true;
    }

    /**
     * Turns a tab index into a package index by skipping recommend tabs. In category 2 with 2
     * recommend tabs, tab 4 maps to package 2 and tab 0 stays 0. In category 1, tabs 0..2 map
     * unchanged and later tabs lose recCount.
     */
    private void setPendingIndex(int category, int pending) {
        if (recommendDraw != null) {
            int recCount = recommendDraw.getTabCount(category);
            if (category == 2) {
                if (pending == 0) {
                    pendingIndex = 0;
                } else {
                    pendingIndex = pending - recCount;
                }
            } else if (category == 1) {
                if (pending >= 3) {
                    pendingIndex = pending - recCount;
                } else {
                    pendingIndex = pending;
                }
            }
        } else {
            pendingIndex = pending;
        }
    }

    /**
     * Returns true only while recommend tabs are enabled. In category 2 it accepts tabs
     * 1..recCount, and in category 1 it accepts tabs 3..recCount + 2. Otherwise it returns false.
     */
    private boolean isRecommendItem(int category, int pending) {
        if (recommendDraw != null) {
            if (category == 2) {
                if (RecommendEmojiDraw.isEnabled()) {
                    int recCount = recommendDraw.getTabCount(category);
                    return (recCount > 0 && pending <= recCount && pending != 0);
                }
            } else if (category == 1) {
                if (RecommendEmojiDraw.isEnabled()) {
                    int recCount = recommendDraw.getTabCount(category);
                    return (recCount > 0 && pending < recCount + 3 && pending >= 3);
                }
            }
        }
        return false;
    }

    /**
     * Each move updates lastTouchTime, which keeps a pending long press from firing while the
     * finger drags.
     */
    public boolean onTouchMove(int x, int y) {
        x -= bounds.left;
        y -= bounds.top;
        lastTouchTime = System.currentTimeMillis();
        prevTime = lastTime;
        lastTime = System.currentTimeMillis();
        if (Math.abs(x - downX) > 30)
            dragged = true;

        int dx = x - touchX;
        // The content follows the finger: moving right 20 px lowers the offset by 20, clamped to
        // 0..maxScroll.
        scrollOffset -= dx;
        if (scrollOffset > maxScroll)
            scrollOffset = maxScroll;
        else if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        touchX = x;
        lastY = y;
        // Shifts the sample window so startFling sees the last two move positions and times.
        prevX = lastX;
        lastX = x;
        return true;
    }

    /**
     * Returns false for a release outside bounds, leaving scroll and selection as they were.
     * pressedIndex and touching are still cleared.
     */
    public boolean onTouchUp(int x, int y) {
        boolean handled = true;
        pressedIndex = -1;
        lastTouchTime = System.currentTimeMillis();
        touching = false;
        if (bounds.contains(x, y)) {
            x -= bounds.left;
            y -= bounds.top;
            // A drag cancels any running animation and then starts a fling from the last move
            // speed. The first step runs at once.
            if (dragged) {
                handler.removeMessages(MSG_SCROLL_ANIM);
                handler.removeMessages(MSG_FLING_ANIM);
                startFling();
                flingStep = 0;
                scrolling = true;
                flingStep();
            } else {
                int index = (scrollOffset + x) / mCellWidth;
                boolean change = true;
                // A tap inside the pinned column selects it directly and does not scroll.
                if (fixedColumn != -1 && fixedColumn == x / mCellWidth) {
                    index = fixedColumn;
                    change = false;
                }
                if (index < 0)
                    index = 0;
                else if (index > itemCount - 1) {
                    return true;
                }
                if (index != selectedIndex) {
                    Global.option.setByte(EMOJI_SELECTED_INDEX, index);
                    if (Global.imeService.softKeyboardView.keymap instanceof KeyMapEmoji)
                        ((KeyMapEmoji) (Global.imeService.softKeyboardView.keymap)).selectTabAt(category, index, true);
                    if (change) {
                        // Aims to centre the new tab. With 5 visible and 8 tabs, index 6 scrolls
                        // to 3 cells (the end), index 4 to 2 cells, and index 1 to 0.
                        int newoffset;
                        if (index - visibleCount / 2 < 0)
                            newoffset = 0;
                        else if (index + visibleCount / 2 > itemCount - 1 && visibleCount <= itemCount)
                            newoffset = itemCount - visibleCount;
                        else if (itemCount > visibleCount)
                            newoffset = index - visibleCount / 2;
                        else
                            newoffset = 0;
                        if (scrolling) {
                            handler.removeMessages(MSG_SCROLL_ANIM);
                            handler.removeMessages(MSG_FLING_ANIM);
                        }
                        scrolling = true;
                        scrollTo(newoffset * mCellWidth);
                    }
                }
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Per-step pixel deltas filled by startFling and applied by flingStep.
     */
    private int[] flingOffsets = new int[FLING_DECELERATE];

    /**
     * Offsets are recomputed when the last two moves were at most 100 ms apart, else zeroed. Velocity is
     * in px/ms and falls linearly to 0 over 40 steps. Each entry is the step's average speed times
     * 1000 / 40 = 25 ms, the frame interval: at 2 px/ms the first step is (2 + 1.95) / 2 * 25 = 49
     * px. A finger moving left gives positive steps.
     */
    private void startFling() {
        boolean leftFling = prevX > lastX;
        if (Math.abs(lastTime - prevTime) <= 100) {
            double moveV = Math.abs((double) (prevX - lastX) / (double) (lastTime - prevTime));
            double speedDecrement = -moveV / FLING_DECELERATE;
            for (int i = 0; i < flingOffsets.length; i++) {
                double newSpeed = moveV + speedDecrement;
                newSpeed = newSpeed < 0 ? 0 : newSpeed;
                // The (int) cast truncates, so any step averaging under 1 px moves nothing.
                flingOffsets[i] = (int) (((moveV + newSpeed) / 2.0) * (1000 / FLING_DECELERATE));
                if (!leftFling)
                    flingOffsets[i] = -flingOffsets[i];
                moveV = newSpeed;
                // Once the speed reaches 0, the remaining steps are zeroed so nothing from an
                // earlier fling remains.
                if (newSpeed == 0.0) {
                    for (int j = i + 1; j < flingOffsets.length; j++) {
                        flingOffsets[j] = 0;
                    }
                    break;
                }
            }
        } else {
            Arrays.fill(flingOffsets, 0);
        }
    }

    private int flingStep;

    /**
     * Applies one step, then schedules the next 25 ms later while the offset stays within range.
     * Overshooting either end clamps the offset and ends the fling. After the last step it only
     * invalidates and stops.
     */
    private void flingStep() {
        if (flingStep < FLING_DECELERATE) {
            scrollOffset += flingOffsets[flingStep];
            ++flingStep;
            if (scrollOffset >= 0 && scrollOffset <= maxScroll) {
                if (flingStep < flingOffsets.length)
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_FLING_ANIM), FLING_ANIM_INTERVAL);
                else {
                    Global.imeService.softKeyboardView.postInvalidate();
                    scrolling = false;
                }
            } else {
                if (scrollOffset < 0)
                    scrollOffset = 0;
                if (scrollOffset > maxScroll)
                    scrollOffset = maxScroll;
                Global.imeService.softKeyboardView.postInvalidate();
                scrolling = false;
            }
        }
    }

    /**
     * The first visible cell is scrollOffset / mCellWidth. With cells 100 wide and an offset of
     * 250, that cell is 2. Selecting 1 scrolls to 100, and selecting 7 scrolls to (7 - 5 + 1) *
     * 100 = 300, so it becomes the last visible cell.
     */
    public void scrollToSelected() {
        selectedIndex = Global.option.getInt(EMOJI_SELECTED_INDEX);
        if (selectedIndex - scrollOffset / mCellWidth <= 0) {
            scrolling = true;
            scrollTo(selectedIndex * mCellWidth);
        } else if (selectedIndex - scrollOffset / mCellWidth >= visibleCount) {
            scrolling = true;
            scrollTo((selectedIndex - visibleCount + 1) * mCellWidth);
        }
    }

    /**
     * Moves 10 px toward the target and repeats through MSG_SCROLL_ANIM every 10 ms, carrying the
     * target in arg1. From 0 toward 216 it steps up to 200, then jumps the last 16 px and ends.
     */
    private void scrollTo(int newOffset) {
        boolean shouldSendMsg = true;
        if (Math.abs(newOffset - scrollOffset) < SCROLL_STEP * 2) {
            scrollOffset = newOffset;
            shouldSendMsg = false;
        } else if (newOffset > scrollOffset)
            scrollOffset += SCROLL_STEP;
        else if (newOffset < scrollOffset)
            scrollOffset -= SCROLL_STEP;
        if (shouldSendMsg) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_SCROLL_ANIM, newOffset, 0), 10);
        } else {
            Global.imeService.softKeyboardView.postInvalidate();
            scrolling = false;
        }
    }

    /**
     * Created with the no-argument constructor, so messages are handled on the Looper of the
     * thread that built this object.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCROLL_ANIM:
                    Global.imeService.softKeyboardView.postInvalidate();
                    // A pending stop request ends the animation here and is cleared, so it affects
                    // only one animation.
                    if (!stopRequested)
                        scrollTo(msg.arg1);
                    else {
                        stopRequested = false;
                        scrolling = false;
                    }
                    break;

                case MSG_FLING_ANIM:
                    Global.imeService.softKeyboardView.postInvalidate();
                    if (!stopRequested)
                        flingStep();
                    else {
                        stopRequested = false;
                        scrolling = false;
                    }
                    break;
                case MSG_CHANGE_SELECTED_INDEX:
                    // Fires only if the finger is still down and no move has refreshed
                    // lastTouchTime for a full second.
                    if (touching && System.currentTimeMillis() - lastTouchTime >= 1000)
                        showDeleteDialog();
                    break;
            }
        }
    };

    /**
     * The bounds parameter is the cell. A missing or recycled bitmap leaves the cell empty this
     * frame. If the manager can reload the icon, dirty is set and an update is requested so the
     * next draw rebuilds the arrays.
     */
    private final void drawTab(Canvas canvas, BitmapDrawable drawable, Rect bounds,
                               boolean selected, int index) {
        if (drawable == null || bounds == null)
            return;
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            if (Global.emojiPkgManager.reloadIcon(category, index)) {
                dirty = true;
                inputHandler.update();
            }
            return;
        }
        if (selected && highlightEnabled) {
            paint.setColor(backPressedColor);
            canvas.drawRect(bounds, paint);
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float rw = bounds.width();
        float rh = bounds.height();
        // A 200x100 bitmap in a 216x120 cell exceeds 129.6 px, so ratio = min(0.648, 0.72) and it
        // becomes 129x64. It is centred with offsets 43 and 28.
        if (w > rw * ICON_MAX_SLASH|| h > rh * ICON_MAX_SLASH) {
            float ratio = Math.min(rw / w * ICON_MAX_SLASH, rh / h * ICON_MAX_SLASH);
            w = (int)(w * ratio);
            h = (int)(h * ratio);
        }
        int leftSpace = ((int)(rw - w)) >> 1;
        int topSpace = ((int)(rh - h)) >> 1;

        int left = leftSpace + bounds.left;
        int top = topSpace + bounds.top;
        Rect iconRect = new Rect(left, top, (int)(left + w), (int)(top + h));
        // Category 0 icons and category 2's default tietuCategories icons are tinted. Recommend
        // thumbnails and package icons keep their own colours.
        if (category == 0) {
            if (selected && highlightEnabled) {
                drawable.setColorFilter(pressedFilter);
            } else {
                drawable.setColorFilter(normalFilter);
            }
        }
        if (category == 2 && index < EmojiPkgManager.tietuCategories.length) {
            if (selected && highlightEnabled) {
                drawable.setColorFilter(pressedFilter);
            } else {
                drawable.setColorFilter(normalFilter);
            }
        }
        drawable.setBounds(iconRect);
        drawable.draw(canvas);
    }

    /**
     * Vibrate a short while
     */
    private final void vibrate() {
        // The vibrator service is looked up once and cached. It vibrates for 30 ms.
        if (vibrator == null && Global.imeService != null)
            vibrator = (Vibrator) Global.imeService
                    .getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null)
            vibrator.vibrate(30);
    }

    /**
     * Show dialog when one package is going to be deleted
     */
    private final void showDeleteDialog() {
        // Returns silently while the package manager reports load state 1 or 2.
        if (Global.emojiPkgManager.getLoadState() == 2
                || Global.emojiPkgManager.getLoadState() == 1)
            return;

        SysInfo.checkSdcard(inputHandler.imeService);
        // Deletion requires an available SD card and storage permission. If either is missing, the
        // user sees a toast instead of a dialog.
        if (!Global.sdcardAvailable || !PermissionUtils.checkStoragePermission()) {
            ToastUtil.showTextRes(inputHandler.imeService, R.string.insert_sdcard, Toast.LENGTH_LONG);
            return;
        }
        // An index past the package list does nothing, and a negative one falls back to package 0.
        if (pendingIndex >= Global.emojiPkgManager.categoryOrder.get(category).size()) {
            return;
        }
        if (pendingIndex < 0)
            pendingIndex = 0;
        vibrate();
        final String itemName = Global.emojiPkgManager.categoryOrder.get(category).get(pendingIndex);
        // Names of two characters or fewer are never offered for deletion.
        if (itemName == null || itemName.length() <= 2)
            return;
        InputAlertDialog dialog = new InputAlertDialog(inputHandler.imeService);
        if (category == 2)
            dialog.setTitle(R.string.str_emoji_del_title);
        else
            dialog.setTitle(R.string.str_sym_del_title);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(itemName) && itemName.length() > 2) {
                    Global.emojiPkgManager.removePackage(itemName, category);
                    Global.option.save();
                    dirty = true;
                    // If the selection was at or past the new last index, it moves to the last
                    // package and scrolls toward it. itemCount still holds the count from before
                    // the delete until the next draw runs initData.
                    if (selectedIndex >= Global.emojiPkgManager.categoryOrder
                            .get(category).size() - 1) {
                        selectedIndex = Global.emojiPkgManager.categoryOrder.get(category).size() - 1;
                        int newoffset;
                        if (selectedIndex - visibleCount / 2 < 0)
                            newoffset = 0;
                        else if (selectedIndex + visibleCount / 2 > itemCount - 1 && visibleCount <= itemCount)
                            newoffset = itemCount - visibleCount;
                        else
                            newoffset = selectedIndex - visibleCount / 2;
                        scrolling = true;
                        scrollTo(newoffset * mCellWidth);
                    }
                    if (Global.imeService.softKeyboardView.keymap instanceof KeyMapEmoji)
                        ((KeyMapEmoji) (Global.imeService.softKeyboardView.keymap)).selectTabAt(category, selectedIndex, false);
                }
                // The update is requested even when nothing was removed, and dirty makes the next
                // draw rebuild the tabs.
                inputHandler.update();
                dialog.dismiss();
            }

        });
        dialog.setNegativeButton(R.string.bt_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });
        Window mwindow = dialog.getWindow();
        WindowManager.LayoutParams mlp = mwindow.getAttributes();
        // Typed as an attached dialog and given the keyboard view's window token, which ties the
        // dialog to the keyboard's window.
        mlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        mlp.token = inputHandler.imeService.softKeyboardView.getWindowToken();
        mwindow.setAttributes(mlp);
        AcgfontUtils.showDialog(dialog);
        Global.currentDialog = dialog;
    }

    /**
     * When this is false, neither the selected tab nor the pressed tab gets a highlight background
     * or the pressed tint.
     */
    public void setHighlightEnabled(boolean enable) {
        highlightEnabled = enable;
    }

    /**
     * Checks only the right end. With an offset of 0, cells 100 wide and 3 tabs, x = 250 gives
     * index 2 and true, while x = 320 gives 3 and false. y is not checked.
     */
    public boolean isInRange(int x, int y) {
        x -= bounds.left;
        y -= bounds.top;
        int index = (scrollOffset + x) / mCellWidth;
        return index <= itemCount - 1;
    }
}
