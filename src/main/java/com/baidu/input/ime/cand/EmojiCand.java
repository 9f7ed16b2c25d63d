/*
 * Draws the category tab bar that sits above the emoji keyboard and handles touches on it. Each
 * drawContent call first refreshes state through initData (counts, bounds, icons, rects, names,
 * colors), then paints the background and the tabs, and drawCandidates follows with drawDividers.
 * Touch handling reads the same categoryRects and edges, so it works from the layout of the most
 * recent draw. Touch down maps a point to a tab index and asks the KeyMapEmoji keymap to switch
 * tabs, stopping a playing GIF on the tab being left; touch up reacts only on aremojiIndex. In
 * landscape, outside float and mini-map modes, the last slot is a partition drawn with icons
 * instead of text.
 */
package com.baidu.input.ime.cand;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;

import com.baidu.ServiceLocator3;
import com.baidu.BitmapNightUtil;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.gif.GifDrawable;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.aremotion.ARUtil;
import com.baidu.input.ime.keymap.emoji.KeyMapEmoji;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;
import com.baidu.ActionLogger;

public class EmojiCand extends CandHandler {
    /**
     * Tab highlighted while drawing, read from option byte 2592 at the start of each drawContent;
     * onTouchDown reads the same byte to choose which GIF to stop.
     */
    private int selectedIndex2;
    /**
     * Bar edges, recomputed by computeBounds on every draw; onTouchDown ignores points outside
     * them.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    /**
     * Starting colors; initColors overwrites them on the first draw when the style is not classic
     * or night mode is on.
     */
    private int selectedTextColor = HwTheme.isEnabled() ? ThemeColors.getFgColor() : Global.getColor(R.color.color_emoji_cand_text_pressed);
    private int normalTextColor = Global.getColor(R.color.color_emoji_cand_text_normal);
    private int selectedBackColor = Global.getColor(R.color.color_emoji_cand_back_pressed);
    /**
     * Colors of the two one-pixel lines drawn by drawDividers at bottom - 2 and bottom - 1.
     */
    private int dividerColor1 = -460034;
    private int dividerColor2 = -2762273;
    /**
     * Set together with aremojiIndex in initCategoryCounts: 4 with AR emoji support, otherwise 3.
     */
    private int categoryLimit;
    /**
     * Tab index treated as the AR emoji tab: onTouchDown does not switch to it, and onTouchUp
     * sends key 121 for it.
     */
    private int aremojiIndex;
    /**
     * Tab count: 3 or 4 text tabs, plus one partition slot when hasPartition is set.
     */
    private int categoryCount;
    private boolean isAremojiSupported;
    private boolean hasPartition;
    /**
     * One rectangle per tab, used both for drawing and for hit testing in getCategoryIndex.
     */
    private Rect[] categoryRects;
    /**
     * Labels copied from the first categoryCount entries of the emoji_category_level_one string
     * array.
     */
    private String[] categoryNames;
    /**
     * Shared by label, icon and divider drawing; drawDividers resets it, and drawCategoryLabel
     * sets each attribute it relies on before drawing text.
     */
    private Paint categoryPaint = new ImeBasePaint();
    private Resources mResources = Global.imeService.getResources();
    private BitmapDrawable partitionIconNormal;
    private BitmapDrawable partitionIconSelected;
    /**
     * Multiply 0 and add the text color, so every icon pixel's RGB becomes that color while its
     * alpha is kept; created on the first initColors call.
     */
    private LightingColorFilter normalColorFilter;
    private LightingColorFilter selectedColorFilter;
    /**
     * Limits the color setup in initColors to the first draw.
     */
    private boolean needsColorInit = true;
    /**
     * Painted instead of the skin background when the candidate skin check passes and the style is
     * not classic.
     */
    private CandGradientCover gradientCover = new CandGradientCover();

    @Override
    protected int getTotalCandidates() {
        return 0;
    }

    @Override
    public byte getKeyAction(int keyCode) {
        return 0;
    }

    @Override
    protected void drawBackgroundLayer(Canvas canvas) {
        if (hasSideIcon) {
            drawSelectionBorder(canvas);
        }
    }

    @Override
    public void drawCandidates(Canvas canvas, Rect rect) {
        // drawContent recomputes the layout, so it has to run before drawDividers, which reads
        // left, right and bottom.
        drawContent(canvas);
        drawDividers(canvas);
    }

    @Override
    public boolean onTouchDown(int x, int y) {
        // Points outside the bar do nothing, but returning true still claims the touch.
        if (x < left || x > right || y > bottom || y < top) {
            return true;
        }
        int index = getCategoryIndex(x, y);
        // Clears the CandHandler selection and pressed-icon fields before the tab switch.
        selectedIndex = -2;
        pressedIconIndex = -1;
        GifDrawable gifDrawable;
        // Same byte that drawContent uses as the highlighted tab.
        byte value = Global.option.getByte(2592);
        // stop the animation of the tab that is being left
        if (value == 1 && index != 1 && Global.imeService.softKeyboardView.keymap instanceof KeyMapEmoji) {
            gifDrawable = ((KeyMapEmoji) Global.imeService.softKeyboardView.keymap).tietuGifDrawable;
            if (gifDrawable != null) {
                // Seeking to the last frame before stopping leaves the GIF on its final frame
                // rather than wherever it paused.
                gifDrawable.seekToFrame(gifDrawable.getNumberOfFrames() - 1);
                gifDrawable.stop();
            }
        }
        // Same handling for tab 2 and its symbol GIF.
        if (value == 2 && index != 2 && Global.imeService.softKeyboardView.keymap instanceof KeyMapEmoji) {
            gifDrawable = ((KeyMapEmoji) Global.imeService.softKeyboardView.keymap).symbolGifDrawable;
            if (gifDrawable != null) {
                gifDrawable.seekToFrame(gifDrawable.getNumberOfFrames() - 1);
                gifDrawable.stop();
            }
        }
        // The AR emoji index is left to onTouchUp; any other tab switches the keymap at once.
        if (index != aremojiIndex) {
            if (index == 3 && !isAremojiSupported) {
                ToastUtil.showText(Global.imeService, Global.imeService.getResources().getString(R.string.aremoji_not_support), Toast.LENGTH_SHORT);
            } else {
                selectCategory(index);
            }
        }
        return true;
    }

    /**
     * Does nothing unless the current keymap is a KeyMapEmoji.
     */
    private void selectCategory(int categoryIndex) {
        if (Global.imeService.softKeyboardView.keymap instanceof KeyMapEmoji) {
            KeyMapEmoji keyMapEmoji = (KeyMapEmoji) Global.imeService.softKeyboardView.keymap;
            keyMapEmoji.selectTab(categoryIndex, false);
        }
    }

    @Override
    public boolean onTouchMove(int x, int y, int metaState) {
        // Moves are consumed and ignored; tab switching happens on touch down and the AR action on
        // release.
        return true;
    }

    @Override
    public boolean onTouchUp(int x, int y) {
        // There is no bounds check here; a point outside every tab maps to 0, which never equals
        // aremojiIndex (3 or 4), so nothing happens.
        int index = getCategoryIndex(x, y);
        // Only the AR emoji tab reacts on release. It sends key 121 and records count 420.
        if (index == aremojiIndex) {
            inputEventHandler.handleKey(121);
            ActionLogger.getInstance().countAction(420);
        }
        return true;
    }

    public void drawContent(Canvas canvas) {
        selectedIndex2 = Global.option.getByte(2592);
        // Layout is rebuilt on every draw, so changes in orientation, float mode or AR support are
        // picked up before painting.
        initData();
        drawBackground(canvas);
        if (!hasPartition) {
            drawCategoryTabs(canvas, categoryCount);
        } else {
            drawPartitionedTabs(canvas, categoryCount);
        }
    }

    private void initData() {
        // Counts come first because the rect builders and loadCategoryNames read categoryCount,
        // and computeBounds runs before the rects since they are built from left, top, right and
        // bottom.
        initCategoryCounts();
        computeBounds();
        loadIcons();
        if (hasPartition) {
            initPartitionedRects(categoryCount);
        } else {
            initRects(categoryCount);
        }
        loadCategoryNames();
        initColors();
    }

    private void drawBackground(Canvas canvas) {
        // Modern style with a candidate skin gets only the gradient cover; otherwise the bar is
        // clipped to bounds and filled from the panel bitmap or bgStyle.
        if (!isEmojiHidden() && Global.imeService.softKeyboardView.checkCandidateSkin(false)) {
            gradientCover.drawInRect(canvas, left, top, right, bottom);
        } else {
            // REPLACE drops any earlier clip so the fill covers exactly the bar.
            canvas.clipRect(bounds, Region.Op.REPLACE);
            int y = 0;
            if (KeymapLoader.themeType > 0) {
                if (ServiceLocator3.getState().getSkinLayoutMode() == 2) {
                    // In skin layout mode 2 the panel bitmap is drawn shifted up by the state's
                    // background offset.
                    y = 0 - ServiceLocator3.getState().getBackgroundOffset();
                }
                canvas.drawBitmap(KeymapLoader.panelBitmap, 0, y, paint);
            } else if (bgStyle != null) {
                bgStyle.drawState(canvas, paint, bounds, FacadeState.NORMAL, (byte)0);
            }
            if (bgStyle != null) {
                // The PRESSED state is drawn over the normal fill whenever bgStyle exists,
                // including after the panel bitmap.
                bgStyle.drawState(canvas, paint, bounds, FacadeState.PRESSED, (byte)0);
            }
        }
    }

    /**
     * Highlights the tab whose index equals selectedIndex2; a value outside 0 to count - 1
     * highlights none.
     */
    private void drawCategoryTabs(Canvas canvas, int count) {
        for (int index = 0; index < count; ++index) {
            if (selectedIndex2 == index) {
                drawCategoryLabel(canvas, this.categoryNames[index],
                        this.categoryRects[index], true);
            } else {
                drawCategoryLabel(canvas, this.categoryNames[index],
                        this.categoryRects[index], false);
            }
        }
    }

    private void drawPartitionedTabs(Canvas canvas, int count) {
        // Draw regular slots
        for (int index = 0; index < count - 1; ++index) {
            if (selectedIndex2 != index || selectedIndex2 == count - 1) {
                drawCategoryLabel(canvas, this.categoryNames[index],
                        this.categoryRects[index], false);
            } else {
                drawCategoryLabel(canvas, this.categoryNames[index],
                        this.categoryRects[index], true);
            }
        }
        // Draw partition slot
        BitmapDrawable defaultDrawable = (BitmapDrawable) mResources.getDrawable(R.drawable.search_partition);
        // search_partition goes in as the left icon, so drawIconPair places it just left of the
        // last rect, while the emotion icon is centered inside that rect.
        if (selectedIndex2 == count - 1) {
            drawIconPair(canvas, defaultDrawable,
                    partitionIconSelected, categoryRects[count - 1], true);
        } else {
            drawIconPair(canvas, defaultDrawable,
                    partitionIconNormal, categoryRects[count - 1], false);
        }
    }

    private void initCategoryCounts() {
        // Example: landscape with AR support gives aremojiIndex 4 and categoryCount 5; portrait
        // without it gives 3 and 3.
        isAremojiSupported = ARUtil.isSupported();
        hasPartition = isEmojiPanelEnabled();
        if (isAremojiSupported) {
            categoryLimit = 4;
            aremojiIndex = 4;
        } else {
            categoryLimit = 3;
            aremojiIndex = 3;
        }
        if (!hasPartition) {
            if (isAremojiSupported) {
                categoryCount = 4;
            } else {
                categoryCount = 3;
            }
        } else {
            if (isAremojiSupported) {
                categoryCount = 5;
            } else {
                categoryCount = 4;
            }
        }
    }

    /**
     * The bar sits directly above the keyboard. bottom keeps bounds's current height, so that
     * height must already be set.
     */
    private void computeBounds() {
        left = Global.keyboardLeft + Global.candInset;
        right = Global.keyboardRight - Global.candInset;
        top = Global.keymapTop - Global.candBarHeight;
        bottom = top + bounds.height();
        bounds.set(left, top, right, bottom);
    }

    /**
     * Each icon is built only while its field is null, so a later change of ImePref.nightMode
     * keeps the earlier icon.
     */
    private void loadIcons() {
        if (partitionIconNormal == null) {
            // load normal drawable
            if (ImePref.nightMode) {
                // Night mode decodes the raw bitmap and runs it through
                // BitmapNightUtil.toNightBitmap before wrapping it.
                Bitmap nightBitmap = BitmapFactory.decodeResource(mResources, R.drawable.search_emotion);
                Bitmap normalBitmap = BitmapNightUtil.toNightBitmap(nightBitmap);
                partitionIconNormal = new BitmapDrawable(mResources, normalBitmap);
            } else {
                partitionIconNormal = (BitmapDrawable) mResources.getDrawable(R.drawable.search_emotion);
            }
        }

        if (partitionIconSelected == null) {
            // load selected drawable
            if (ImePref.nightMode) {
                Bitmap nightBitmap = BitmapFactory.decodeResource(mResources, R.drawable.search_emotion);
                Bitmap normalBitmap = BitmapNightUtil.toNightBitmap(nightBitmap);
                partitionIconSelected = new BitmapDrawable(mResources, normalBitmap);
            } else {
                partitionIconSelected = (BitmapDrawable) mResources.getDrawable(R.drawable.search_emotion);
            }
        }
    }

    private void initRects(int count) {
        // Built only when missing or when the count changes; otherwise the earlier rects are
        // reused as they are.
        if (categoryRects == null || categoryRects.length != count) {
            categoryRects = new Rect[count];
            // Integer division can leave up to count - 1 pixels unused on the right. Example:
            // width 1000 and 3 tabs give 333 each, the last ending at left + 999.
            int tabWidth = (right - left) / count;
            int startX = left;
            int startY = top;
            for (int i = 0; i < categoryRects.length; ++i) {
                categoryRects[i] = new Rect(tabWidth * i + startX, startY,
                        tabWidth * (i + 1) + startX, bottom);
            }
        }
    }

    private void initPartitionedRects(int count) {
        if (categoryRects == null || categoryRects.length != count) {
            categoryRects = new Rect[count];
            // The width is split into 2 * count - 1 units: each text tab takes two, and the
            // partition slot takes the last unit plus any remainder. Example: count 4 and width
            // 1400 give units of 200, tabs at 0-400, 400-800 and 800-1200, and the partition from
            // 1200 to right.
            int crossNum = count * 2 - 1;
            int tabWidth = (right - left) / crossNum;
            int startX = left;
            int startY = top;
            for (int index = 0; index < count; index++) {
                if (index != count - 1) {
                    categoryRects[index] = new Rect(startX + tabWidth * 2 * index, startY,
                            startX + tabWidth * 2 * (index + 1), bottom);
                } else {
                    categoryRects[index] = new Rect(startX + tabWidth * 2 * index, startY,
                            right, bottom);
                }
            }
            int divideX = (int) (categoryRects[count - 1].left - 15.0F * Global.density);
        }
    }

    private void loadCategoryNames() {
        // Filled only while null, with the count in effect at that moment; the string array must
        // hold at least categoryCount entries.
        if (categoryNames == null) {
            categoryNames = new String[categoryCount];
            String[] categoryStrings = mResources.getStringArray(R.array.emoji_category_level_one);
            for (int i = 0; i < categoryCount; ++i) {
                categoryNames[i] = categoryStrings[i];
            }
        }
    }

    private void initColors() {
        // Outside classic style the game-keyboard corpus state picks the highlight colors, normal
        // text takes the theme's pressed color, and the upper divider becomes fully transparent.
        if (needsColorInit) {
            gradientCover.init(true);
            if (!isEmojiHidden()) {
                if (GameKeyboardManager.getInstance().isCorpusActive()) {
                    selectedBackColor = 0x1AFFFFFF;
                    selectedTextColor = 0xFFFFFFFF;
                } else {
                    selectedBackColor = 0x50FFFFFF;
                    selectedTextColor = ThemeColors.computeFgColor();
                }
                normalTextColor = ThemeColors.computePressedColor();
                dividerColor1 = 0;
                // Keeps the RGB of the text color and masks its alpha byte with 0x32, so the line
                // is at most about 20 percent opaque.
                dividerColor2 = normalTextColor & 0x32FFFFFF;
            }
            // Applied after the theme step, so night mode converts whichever colors were chosen
            // there.
            if (ImePref.nightMode) {
                normalTextColor = GraphicsLibrary.changeToNightMode(normalTextColor);
                selectedBackColor = GraphicsLibrary.changeToNightMode(selectedBackColor);
                selectedTextColor = GraphicsLibrary.changeToNightMode(selectedTextColor);
                dividerColor1 = GraphicsLibrary.changeToNightMode(dividerColor1);
                dividerColor2 = GraphicsLibrary.changeToNightMode(dividerColor2);
            }
        }
        // Each filter is built from the text color at its first creation and then reused.
        if (normalColorFilter == null) {
            normalColorFilter = new LightingColorFilter(0, normalTextColor);
        }
        if (selectedColorFilter == null) {
            selectedColorFilter = new LightingColorFilter(0, selectedTextColor);
        }
        needsColorInit = false;
    }

    public boolean isEmojiHidden() {
        // When true, no highlight rect is drawn behind the selected tab and the skin background is
        // used instead of the gradient cover.
        return ServiceLocator3.getState().isClassicStyle();
    }

    private void drawCategoryLabel(Canvas canvas, String label, Rect rect, boolean selected) {
        if (rect != null) {
            if (selected && !isEmojiHidden()) {
                categoryPaint.setColor(selectedBackColor);
                canvas.drawRect(rect, categoryPaint);
            }
            categoryPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            categoryPaint.setStrokeWidth(3);
            categoryPaint.setTextSize(15 * Global.getScale());
            if (selected) {
                categoryPaint.setColor(selectedTextColor);
            } else {
                categoryPaint.setColor(normalTextColor);
            }
            Paint.FontMetricsInt metrics = categoryPaint.getFontMetricsInt();
            // Centers the text box: metrics.top is negative, so the baseline is rect.top plus half
            // the free space plus the ascent. Example: height 60, top -20, bottom 5 give offset
            // (60 - 5 - 20) / 2 = 17 and baseline rect.top + 37.
            int verticalOffset = (rect.bottom - rect.top - metrics.bottom + metrics.top) / 2;
            int textY = rect.top + verticalOffset - metrics.top;
            categoryPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label, rect.centerX(), textY, categoryPaint);
        }
    }

    private void drawIconPair(Canvas canvas, BitmapDrawable leftIcon, BitmapDrawable rightIcon,
                              Rect rect, boolean selected) {
        // Draws nothing unless both icons and the rect exist.
        if (leftIcon != null && rightIcon != null && rect != null) {
            if (selected && !isEmojiHidden()) {
                categoryPaint.setColor(selectedBackColor);
                canvas.drawRect(rect, categoryPaint);
            }

            float iconWidth = rightIcon.getBitmap().getWidth();
            float iconHeight = rightIcon.getBitmap().getHeight();
            float maxWidth = rect.width();
            float maxHeight = rect.height();
            float leftIconWidth = leftIcon.getBitmap().getWidth();
            float leftIconHeight = leftIcon.getBitmap().getHeight();
            // The right icon's height is capped at 54 percent of the slot height, but at no more
            // than 22 scaled units.
            float scaledMaxHeight = Math.min(maxHeight * 0.54f, 22 * Global.getScale());

            if (iconWidth > maxWidth || iconHeight > scaledMaxHeight) {
                // Scales down only, by the tighter of the two ratios, keeping the aspect. Example:
                // a 44x44 icon in a 100x50 slot at scale 1 caps height at min(27, 22) = 22, so the
                // scale is 0.5 and the icon becomes 22x22.
                float scale = Math.min(maxWidth / iconWidth, scaledMaxHeight / iconHeight);
                iconWidth = (int) (iconWidth * scale);
                iconHeight = (int) (iconHeight * scale);
            }

            // The left icon is limited only by the full slot height, with its width scaled by the
            // same ratio.
            if (leftIconHeight > maxHeight) {
                float scale = maxHeight / leftIconHeight;
                leftIconWidth *= scale;
                leftIconHeight = maxHeight;
            }

            // Shifting right by 1 halves the leftover space, centering the icon in the rect.
            int iconLeft = ((int) (maxWidth - iconWidth) >> 1) + rect.left;
            int iconTop = ((int) (maxHeight - iconHeight) >> 1) + rect.top;
            Rect iconRect = new Rect(iconLeft, iconTop, (int) (iconLeft + iconWidth),
                    (int) (iconTop + iconHeight));

            // The left icon sits outside the rect, ending at its left edge and aligned to its top.
            Rect pairRect = new Rect(rect.left - (int) leftIconWidth, rect.top,
                    rect.left, (int) leftIconHeight + rect.top);

            if (!selected) {
                leftIcon.setColorFilter(normalColorFilter);
                // Alpha comes from the color's top byte, because the lighting filter keeps each
                // pixel's own alpha.
                leftIcon.setAlpha(0xFF & normalTextColor >> 24);
                rightIcon.setColorFilter(normalColorFilter);
                rightIcon.setAlpha(0xFF & normalTextColor >> 24);
            } else {
                leftIcon.setColorFilter(selectedColorFilter);
                leftIcon.setAlpha(0xFF & selectedTextColor >> 24);
                rightIcon.setColorFilter(selectedColorFilter);
                rightIcon.setAlpha(0xFF & selectedTextColor >> 24);
            }

            leftIcon.setBounds(pairRect);
            leftIcon.draw(canvas);

            rightIcon.setBounds(iconRect);
            rightIcon.draw(canvas);
        }
    }

    @Override
    public boolean canShowCandidateBar() {
        return ServiceLocator3.getState().getDisplayLevel() < 2 && Global.imeService.keymapState.keymapType == 50;
    }

    private int getCategoryIndex(int x, int y) {
        if (categoryRects != null) {
            int i;
            for (i = 0; i < categoryRects.length; ++i) {
                if (categoryRects[i].contains(x, y)) {
                    // Indexes above 4 are clamped to 4, the largest value aremojiIndex takes.
                    return i > 4 ? 4 : i;
                }
            }
            // a point outside every tab falls back to the first one
            return 0;
        }
        return 0;
    }

    private boolean isEmojiPanelEnabled() {
        return !Global.isFloatMode() && !Global.isMiniMapMode() && Global.isLandscape;
    }

    public void drawDividers(Canvas canvas) {
        // Resetting clears the text settings left over from label drawing, so the lines use
        // default paint apart from width and color.
        categoryPaint.reset();
        categoryPaint.setStrokeWidth(1.0f);
        categoryPaint.setColor(dividerColor1);
        // Two adjacent one-pixel lines along the bottom edge form the divider; they are drawn
        // after the content so they sit on top of it.
        canvas.drawLine(left, bottom - 2, right, bottom - 2, categoryPaint);
        categoryPaint.setColor(dividerColor2);
        canvas.drawLine(left, bottom - 1, right, bottom - 1, categoryPaint);
    }
}
