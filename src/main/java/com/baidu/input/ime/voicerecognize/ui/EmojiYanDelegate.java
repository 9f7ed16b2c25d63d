/*
 * Lays out and draws one horizontal row of tappable emoji and emoticon entries inside a custom
 * view, and commits the tapped one to the input. The constructor resolves colors, text size and
 * the paint once; onMeasure then computes one rectangle per item, and both onDraw and touch
 * hit-testing read those rectangles. A touch down remembers the item under the finger, and a
 * matching touch up commits it and runs the onPicked callback. setView must be called before any
 * touch or draw, because redraws and resources go through the stored view.
 */
package com.baidu.input.ime.voicerecognize.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.baidu.ActionLogger;
import com.baidu.DensityUtils2;
import com.baidu.StatisticsManager2;
import com.baidu.ThemeColors;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.emojis.EmojiPicsDrawer;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.cand.fontsize.AcgFontSizeSetting;
import com.baidu.input.ime.cand.fontsize.ClassicFontSizeSetting;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.searchservice.utils.CardUtils;
import com.baidu.input.layout.widget.custom.ICustomViewDelegate;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;

/**
 * 使用{@link CoreString}处理颜文字和emoji字符
 */
public class EmojiYanDelegate implements ICustomViewDelegate {
    /**
     * Items as given; a null entry still gets a slot in the layout but is never drawn or
     * committed.
     */
    private final CoreString[] items;
    private final Runnable onPicked;
    private final boolean showDivider;
    private final boolean nightMode;

    private int textColor;
    private int selectedColor;
    private int baseColor;
    private int borderColor;
    private int dividerColor;
    private float textSize;
    /**
     * Ratio of the current density to Global.baseScale; it scales the fixed emoji widths and is
     * passed to the emoji drawer.
     */
    private float scale;
    private Paint paint;

    private Rect[] itemRects;
    private Rect bounds;
    /**
     * Index of the item pressed on touch down, or -1 for none; onDraw highlights it.
     */
    private int selectedIndex = -1;

    private View mView;

    private boolean fiveColumnLayout = false;

    /**
     * Set after the first onDraw, so exposure is logged only once per delegate.
     */
    private boolean exposureReported = false; //是否回传曝光

    public EmojiYanDelegate(CoreString[] items, Runnable onPicked, boolean showDivider, boolean nightMode) {
        this.items = items;
        this.onPicked = onPicked;
        this.showDivider = showDivider;
        this.nightMode = nightMode;

        init();
    }

    public void setFiveColumnLayout(boolean fiveColumnLayout) {
        this.fiveColumnLayout = fiveColumnLayout;
    }

    private void init() {
        scale = Global.getDensity() / Global.baseScale;
        textColor = ThemeColors.computePressedColor();
        baseColor = ThemeColors.computeFgColor();
        // Default of 18 times density; applyKeymapStyle may replace it with the skin's key text
        // size, and the font size setting then adjusts whichever value won.
        textSize = Global.getDensity() * 18F;
        applyKeymapStyle();

        // Night mode uses fixed opaque colors; otherwise the colors are theme colors made
        // translucent, with the divider lighter than the highlight and border.
        if (nightMode) {
            selectedColor = 0xFFE2E3E6;
            borderColor = 0xFFD5D9DF;
            dividerColor = 0xFFE9ECF2;
        } else {
            selectedColor = FrontUtils.applyAlpha(baseColor, 0x33);
            borderColor = FrontUtils.applyAlpha(textColor, 0x33);
            dividerColor = FrontUtils.applyAlpha(textColor, 0x19);
        }

        // Preference 218 equal to 1 selects the Acg font size rules and any other value the
        // classic ones; the short cast drops the fraction before adjustment.
        textSize = (PreferenceManager.defaultPreference.getInt(218, 0) == 1
                ? new AcgFontSizeSetting()
                : new ClassicFontSizeSetting()).adjustByFontSize((short)textSize);
        paint = new ImeBasePaint();
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    private void applyKeymapStyle() {
        KeymapLoader keymapLoader = getNowKeymapLoader();
        // Each link is checked, so a missing keyboard view, loader or stylesheet keeps the
        // defaults from init.
        if(keymapLoader != null && keymapLoader.candidate != null
                && keymapLoader.candidate.loader != null && KeymapLoader.rootCss != null) {
            // 设置外观样式，注意，皮肤的配置不带透明度，需要加上不透明
            short styleId = keymapLoader.candidate.loader.getStyleParam().keyStyleId;
            StyleParam styleParam = KeymapLoader.rootCss.getStyle(styleId);
            if (styleParam != null) {
                textSize = styleParam.textSize;
                textColor = FrontUtils.applyAlpha(styleParam.normalColor, 0xFF);
            }
        }
    }

    /**
     * Returns null while the service, keyboard view or keymap is not there.
     */
    private KeymapLoader getNowKeymapLoader() {
        return (Global.imeService != null && Global.imeService.softKeyboardView != null
                && Global.imeService.softKeyboardView.keymap != null) ? Global.imeService.softKeyboardView.keymap.getNowKeymapLoader() : null;
    }

    @Override
    public void setView(View view) {
        mView = view;
    }

    private View getView() {
        return mView;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        layoutItems(new Rect(0, 0, width, height));
    }

    /**
     * An empty or null item list leaves itemRects null, so indexAt reports no hit; onDraw also
     * returns early in that case.
     */
    private void layoutItems(Rect bounds) {
        if (CollectionUtil.isEmpty(items)) return;

        this.bounds = bounds;

        // 为上面加1像素的空白
        bounds = new Rect(this.bounds.left, this.bounds.top + 1, this.bounds.right,
                showDivider ? this.bounds.bottom - 1 : this.bounds.bottom);

        itemRects = new Rect[items.length];
        int emojiCount = 0;
        // With five or more items, a leading run of emoji gets a fixed width of 61 or 98 dp
        // scaled, depending on compact layout; the run ends at the first null or non-emoji item,
        // and any later emoji are sized like text.
        if (itemRects.length >= 5) {
            int emojiWidth;
            if (Global.isCompactLayout()) {
                emojiWidth = (int) (DensityUtils2.dpToPx(61F) * scale);
            } else {
                emojiWidth = (int) (DensityUtils2.dpToPx(98F) * scale);
            }
            for (int i = 0; i < itemRects.length; i++) {
                int left = bounds.left + emojiWidth * i;
                if (items[i] != null && items[i].isEmoji()) {
                    itemRects[i] = new Rect(left, bounds.top, left + emojiWidth, bounds.bottom);
                    emojiCount++;
                } else {
                    break;
                }
            }
            Rect prevRect; //表示左位置
            int extra;
            // 余下的宽度平分给其余的item
            int itemWidth = emojiCount == itemRects.length ? 0
                    : (bounds.width() - emojiWidth * emojiCount) / (itemRects.length - emojiCount);
            // extra is how many of the remaining items get itemWidth instead of itemWidth+1, so
            // the widths add up exactly: 100 px left for 3 items gives itemWidth 33 and extra
            // 34*3-100 = 2, so the widths are 33, 33 and 34. When every item is emoji the divisor
            // would be zero, so itemWidth is 0 and fillRects has nothing to fill.
            extra = (itemWidth + 1) * (itemRects.length - emojiCount) - (bounds.width() - emojiWidth * emojiCount);

            // With no leading emoji, start from a zero-width rectangle at the left edge so the
            // first item begins there.
            if (emojiCount == 0) {
                prevRect = new Rect(bounds.left, bounds.top, bounds.left, bounds.bottom);
            } else {
                prevRect = itemRects[emojiCount - 1];
            }

            fillRects(itemWidth, extra, emojiCount, itemRects.length, prevRect);
        } else {
            int itemWidth;
            int extra;
            // Five-column mode sizes items as fifths of the row even when there are fewer than
            // five, so a short row packs from the left and leaves the rest empty.
            if (fiveColumnLayout) {
                itemWidth = bounds.width() / 5;
                extra = (itemWidth + 1) * itemRects.length - bounds.width();
            } else {
                itemWidth = bounds.width() / itemRects.length;
                extra = (itemWidth + 1) * itemRects.length - bounds.width();
            }

            Rect prevRect = new Rect(bounds.left, bounds.top, bounds.left, bounds.bottom);
            fillRects(itemWidth, extra, 0, itemRects.length, prevRect);
        }
    }

    /**
     * Places items from start up to itemLength-1 edge to edge from prevRect.right; the first extra
     * of them are itemWidth wide and the rest itemWidth+1, so a negative extra makes every one
     * itemWidth+1.
     */
    private void fillRects(int itemWidth, int extra, int start, int itemLength, Rect prevRect) {
        for (int i = start; i < itemLength; i++) {
            itemRects[i] = new Rect(prevRect.right, prevRect.top, prevRect.right, prevRect.bottom);
            if (i < start + extra) {
                itemRects[i].right += itemWidth;
            } else {
                itemRects[i].right += itemWidth + 1;
            }
            prevRect = itemRects[i];
        }
    }

    /**
     * Returns the first item rectangle containing the point, or -1 when none does or layout has
     * not run.
     */
    private int indexAt(int x, int y) {
        if (itemRects != null) {
            for (int i = 0; i < itemRects.length; i++) {
                if (itemRects[i].contains(x, y)) return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchDown(int x, int y) {
        selectedIndex = indexAt(x, y);
        invalidate();
        return selectedIndex != -1;
    }

    @Override
    public boolean onTouchUp(int x, int y) {
        // A tap counts only if the finger lifts on the same item it went down on; lifting
        // elsewhere clears the highlight without committing.
        int index = indexAt(x, y);
        if (selectedIndex != index || index == -1) {
            selectedIndex = -1;
        } else {
            onItemClicked(selectedIndex);
        }
        invalidate();
        return true;
    }

    /**
     * onPicked runs even for a null or unavailable item, so the host sees every completed tap;
     * emoji go through the emoji input path, other text is committed as is, and each kind records
     * its own click statistic.
     */
    private void onItemClicked(int index) {
        if (items[index] != null && items[index].isAvailable()) {
            if (items[index].isEmoji()) {
                Global.imeService.inputEventHandler.handleEmojiInput(items[index].value);
            } else {
                Global.imeService.inputEventHandler.commitText(items[index].value);
            }

            if (items[index].isEmoji()) {
                StatisticsManager2.getInstance().record(50128,
                        "emoji的点击用户比例");
            } else {
                StatisticsManager2.getInstance().record(50129,"颜文字的点击用户比例");
            }
        }
        onPicked.run();
    }

    @Override
    public boolean onTouchCancel(int x, int y) {
        selectedIndex = -1;
        invalidate();
        return true;
    }

    private void invalidate() {
        getView().postInvalidate();
    }

    @Override
    public boolean onTouchMove(int x, int y) {
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (CollectionUtil.isEmpty(items)) return;

        // The card background is drawn first so the divider, highlight and items paint over it.
        CardUtils.getCardBackground(getView().getResources()).draw(canvas);

        if (showDivider) {
            paint.setColor(dividerColor);
            // The divider sits on the pixel row that layoutItems left free, inset by 8 density
            // units on each side.
            canvas.drawLine(bounds.left + 8 * Global.getDensity(), bounds.bottom - 1, bounds.right - 8 * Global.getDensity(), bounds.bottom - 1, paint);
        }

        paint.setColor(textColor);
        for (int i = 0; i < items.length; i++) {
            CoreString item = items[i];
            if (item == null || !item.isAvailable()) continue;

            Rect rect = itemRects[i];
            if (selectedIndex == i) {
                paint.setColor(selectedColor);
                canvas.drawRect(rect, paint);
                paint.setColor(textColor);
            }

            // Set again for each item so every item starts drawing from textSize on the shared
            // paint.
            paint.setTextSize(textSize);
            if (item.isEmoji()) {
                EmojiPicsDrawer.getInstance().drawPlain(item.index, canvas, paint, rect, scale);
            } else {
                CandHandler.drawTextFittedScaled(canvas, item.value, rect, 0.85F, paint, true);
            }

            //曝光打点
            if(!exposureReported){
                if(item.isEmoji()) {
                    ActionLogger.getInstance().logAction(580);
                }else {
                    ActionLogger.getInstance().logAction(578);
                }
            }
        }

        // Set after the loop, so the first draw logs one exposure action per available item by
        // kind and later draws log none, even if no item was available on that first draw.
        exposureReported = true;
    }
}
