/*
 * Shows a floating popup above the keyboard, either as a single hint string in a bubble or as a
 * horizontal bar of candidate labels, one of which is selected by the finger's x position. init()
 * reads the geometry, text sizes and colours from Global.hintParam, and it must run before any bar
 * setter, because setBarChars, setIntlBarChars and setBarStrings rely on the padding, barRect,
 * keyWidth and keyHeight it fills. The setters build labels, keyRects and popupRect. showAt then
 * places and sizes the FloatPopupWindow, selectAtX moves selectedIndex while the finger slides,
 * and getChosenStr or getChosenMoreKey read the result. Drawing goes through HintAnimHandler when
 * one exists, which calls back into drawHintText and drawBarText through createTaskCallback;
 * otherwise draw calls those methods directly. hideHint and run() close the popup either at once
 * or through the handler's hide animation.
 */
package com.baidu.input.ime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.ServiceLocator3;
import com.baidu.DensityUtils2;
import com.baidu.facemoji.keyboard.external.KeyExt;
import com.baidu.facemoji.keyboard.external.KeyboardExt;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.floatmode.FloatPaint;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.IntlUtils;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.HintParam;
import com.baidu.input.ime.params.IconParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.anim.HintAnimHandler;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;
import com.baidu.util.GraphicsLibrary;

public final class HintView extends View implements Runnable {
    /**
     * Bar padding copied from the bar icon in init: indexes 0 and 2 are added to widths (left,
     * right), 1 is the key top and 3 is subtracted from keyHeight.
     */
    private int[] padding;
    /**
     * Default bar text size and colours; init overwrites them, and a barTextSize of 0 makes
     * drawBarText draw nothing.
     */
    private int barTextSize = 23;
    private int normalTextColor = 0xffe7eaee;
    private int selectedTextColor = 0xff227aff;

    private IconParam hintIcon = null;
    private IconParam extraIcon = null;

    private HintParam hintParam;
    private int hintTextSize, hintTextColor, roundBgColor;
    private int[] hintPadding;
    /**
     * Popup size used by showAt. In hint mode hintHeight is hintTop, in bar mode it is
     * barTopSmall, and an animation handler may enlarge both.
     */
    public int hintWidth, hintHeight;

    private Rect drawRect = new Rect();
    private boolean useRoundBg;

    /**
     * Stays null when the round theme background is used or no hint icons exist; every draw and
     * hide path checks it and falls back to direct drawing or immediate dismissal.
     */
    HintAnimHandler animHandler;
    /**
     * Read by run(): true dismisses immediately, false plays the hide animation once and resets
     * the flag to true.
     */
    boolean forceCloseAfterDelay = true;
    /**
     * Chooses between drawBar and drawHint in draw, and between barRect and hintRect in showAt.
     */
    private boolean barMode;
    private Rect hintRect;
    private Rect barRect;
    private NinePatch bgPatch;

    private String hintStr;
    private String[] labels;
    private char[] labelChars;

    /**
     * One rect per label in bar coordinates: x already includes barRect.left and y starts at
     * padding[1].
     */
    private Rect[] keyRects;
    private int spaceWidth, keyWidth;
    /**
     * Index into labels; -1 means nothing is selected, so getChosenStr returns null.
     */
    private int selectedIndex;
    private int keyCount, hintMinWidth, hintEndX;
    private int keyHeight, hintBottom;
    private int hintTop, extraIconX, extraIconY, barIconY;
    private int barTopSmall, barTopLarge;
    private Rect popupRect;
    private FloatPopupWindow popup;
    /**
     * Ratio between the shrunken key width and the base key width set by setIntlBarChars;
     * drawBarText multiplies the label text size by it.
     */
    private float scale = 1.0f;
    /**
     * When true, suffix labels come from labelChars through getCharLabel instead of being inferred
     * by getSuffixLabel.
     */
    private boolean useRawChars = false;
    /**
     * True when keyRects carry their own x positions, so selectAtX hit-tests them; false makes
     * selectAtX divide popupRect evenly by keyCount.
     */
    private boolean usePositionedKeys = false;

    public int hintOffsetX;
    /**
     * Added to the y of showAt together with -hintHeight; it is reset by setHintStr and by each
     * bar setter.
     */
    private int hintOffsetY;
    private boolean iconLoaded;
    private KeyboardExt keyboard;

    private FloatPaint textPaint = new FloatPaint();
    private Paint smallPaint;
    /**
     * Width reserved after a key that shows a small suffix label, measured with smallPaint at 10 *
     * density.
     */
    private float suffixWidth;

    @Override
    public final void draw(Canvas canvas) {
        // A bar with no keys draws nothing at all, not even its background.
        if (barMode) {
            if (keyCount > 0) {
                drawBar(canvas);
            }
        } else {
            drawHint(canvas);
        }
    }

    public HintView(Context context) {
        super(context);
        // Centre alignment lets every drawText call pass a key's centre x directly.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(TypefaceUtils.getInstance().getTypeface());
        // The nine-patch is decoded once here and drawn as the bar background only in the tiny
        // voice float state.
        Bitmap bitmap = BitmapFactory.decodeResource(Global.getAppContext().getResources(),
                R.drawable.game_keyboard_hint);
        bgPatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        smallPaint = new Paint();
        smallPaint.setTextSize(10 * Global.density);
        smallPaint.setAntiAlias(true);
        suffixWidth = smallPaint.measureText(Global.getAppContext().getString(R.string.sbc_case));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A touch outside the popup window closes it and clears hintStr and labelChars; returning
        // false leaves the event unconsumed.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismissPopup(true);
        }
        return false;
    }

    @Override
    public final void run() {
        if (forceCloseAfterDelay) {
            hideHint(true);
        } else {
            forceCloseAfterDelay = true;
            hideHint(false);
        }
    }

    /**
     * Creates the popup lazily, only once. It is not touchable, so touches keep reaching the
     * keyboard; every setter calls this before using popup.
     */
    private final void ensurePopup() {
        if (popup == null) {
            popup = new FloatPopupWindow(this);
            popup.setFloatEnabled(true);
            popup.setAnimationStyle(0);
            popup.setBackgroundDrawable(null);
            popup.setTouchable(false);
        }
    }

    public void init() {
        Typeface typeface = AcgfontUtils.getTypeface();
        // The typeface is swapped only when it differs from the current one, so repeated init
        // calls keep the same paint setup.
        if (textPaint.getTypeface() != typeface) {
            textPaint.setTypeface(typeface);
        }

        hintParam = Global.hintParam;
        // iconLoaded is true only when the normal hint icon resolves; the hint geometry is then
        // fixed here, and refreshIconFromKeymap returns early.
        iconLoaded = ((hintParam != null) && (hintParam.icons != null) && (hintParam.icons
                .retrieveIconParam(hintParam.icons.normalIconIndex) != null));
        if (iconLoaded) {
            hintIcon = hintParam.icons
                    .retrieveIconParam(hintParam.icons.normalIconIndex);
            extraIcon = hintParam.icons
                    .retrieveIconParam(hintParam.icons.extraIconIndex);
            applyHintIcon();
        }

        IconParam icon = ((hintParam == null || hintParam.icons == null) ? null
                : hintParam.icons.retrieveIconParam(hintParam.icons.barIconIndex));
        if (icon != null) {
            // Outside the tiny voice float state, the bar text size and colours come from the bar
            // icon's text style; a missing style sets barTextSize to 0, which turns off bar text
            // drawing.
            if (Global.imeService.getCurentState() != Global.imeService.getTinyVoiceFloatCandState()) {
                StyleParam faceSample =
                        ((icon.textStyle == null) ? null : icon.textStyle.getStyleParam());
                if (faceSample == null) {
                    barTextSize = 0;
                } else {
                    barTextSize = faceSample.textSize;
                    normalTextColor = faceSample.normalColor;
                    selectedTextColor = faceSample.pressedColor;
                }
            } else {
                barTextSize = SysInfo.dip2px(Global.getAppContext(), 23f);
                normalTextColor = 0xffe7eaee;
                selectedTextColor = 0xff227aff;
            }

            if (isFloatCandMode() && !Global.isFloatMode()) {
                // Base key width is a fixed share of the keyboard width, for example 1080 / 10 =
                // 108 px; the bar setters may shrink it to fit.
                keyWidth = Global.keyboardWidth / 12;
            } else {
                keyWidth = Global.keyboardWidth / 10;
            }
            padding = icon.padding;
            // The game float state uses a new array with 35 px horizontal padding and keeps the
            // icon's vertical padding, so icon.padding itself is left unchanged.
            if (Global.imeService != null
                    && Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()) {
                padding = new int[4];
                padding[0] = 35;
                padding[1] = icon.padding[1];
                padding[2] = 35;
                padding[3] = icon.padding[3];
            }
            barRect = new Rect();
            int barHeight = icon.size[1];
            if (Global.imeService != null
                    && Global.imeService.getCurentState() == Global.imeService.getTinyVoiceFloatCandState()) {
                barHeight = Global.keyboardHeight * 108 / 248;
            }
            // Keys fill the bar height minus the top and bottom padding.
            keyHeight = barHeight - padding[1] - padding[3];
            int iconBottom = icon.bounds[1];
            // Worked example: bar icon bounds[1]=150, barHeight=100 gives maxRoundHeight=50;
            // border size[1]=30, bounds[1]=120 gives iconHeight=90; barStart=min(90,50)=50;
            // 120<150, so barTopSmall=100, barTopLarge=150, barRect spans 0..100 and
            // barIconY=90-50=40.
            int maxRoundHeight = iconBottom - barHeight;
            int barSpace, borderBottom, iconHeight;
            IconParam border = hintParam.icons
                    .retrieveIconParam(hintParam.icons.hintBorderIndex);
            if (border != null) {
                barSpace = border.size[1];
                borderBottom = border.bounds[1];
                iconHeight = borderBottom - barSpace;
            } else {
                barSpace = 0;
                borderBottom = iconBottom;
                iconHeight = iconBottom;
            }
            int barStart = (iconHeight < maxRoundHeight ? iconHeight
                    : maxRoundHeight);
            if (borderBottom > iconBottom) {
                barTopSmall = borderBottom - barStart;
                barTopLarge = borderBottom;
            } else {
                barTopSmall = iconBottom - barStart;
                barTopLarge = iconBottom;
            }
            barRect.top = maxRoundHeight - barStart;
            barRect.bottom = barRect.top + barHeight;
            // The tiny voice float state pins the bar to the top of the popup at the same fixed
            // height that drawBarText uses for the nine-patch.
            if (Global.imeService.getCurentState() == Global.imeService.getTinyVoiceFloatCandState()) {
                barRect.top = 0;
                barRect.bottom = Global.keyboardHeight * 108 / 248;
            }
            if (barSpace > 0) {
                barIconY = iconHeight - barStart;
                // When the border icon sits at the bottom, it is placed 7, 6 or 3 px above the bar
                // bottom, depending on the density bucket.
                if (ServiceLocator3.getState().isBarIconAtBottom()) {
                    int h = 0;
                    if (Global.density > 1.5) {
                        h = 7;
                    } else if (Global.density > 1.0f) {
                        h = 6;
                    } else {
                        h = 3;
                    }
                    barIconY = barRect.bottom - h;
                }
            }
        }

        // The round background is used only when the keymap and theme loader both exist and both
        // flag checks pass; it takes the panel average colour, darkened in night mode.
        boolean round = (Global.imeService != null
                && Global.imeService.softKeyboardView != null
                && Global.imeService.softKeyboardView.keymap != null
                && KeymapLoader.themeLoader != null);
        if (round) {
            useRoundBg = Global.imeService.softKeyboardView.keymap.hasFlagSet()
                    && KeymapLoader.themeLoader
                    .hasFlag(3145760);
        } else {
            useRoundBg = false;
        }
        if (useRoundBg) {
            roundBgColor = KeymapLoader.panelAvgColor;
            if (ImePref.nightMode) {
                roundBgColor = GraphicsLibrary
                        .changeToNightMode(roundBgColor);
            }
        }
        // The first run() after init plays the hide animation instead of closing at once.
        forceCloseAfterDelay = false;
        if (!useRoundBg) {
            if (hintParam != null && hintParam.icons != null) {
                animHandler = HintAnimHandler.create(hintParam.icons,
                        createTaskCallback(), textPaint);
            }
        } else {
            animHandler = null;
        }
        usePositionedKeys = false;
    }

    /**
     * Without a fixed hint icon, picks arrow icons by the current slide direction 0..4; for any
     * other direction both icons stay null, applyHintIcon is skipped and the previous hintRect
     * geometry remains.
     */
    private final void refreshIconFromKeymap() {
        if (iconLoaded) {
            return;
        }
        extraIcon = hintIcon = null;
        switch (KeyMap.currentAction.slideDirection) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (hintParam.icons.hintArrowIndexes != null) {
                    hintIcon = hintParam.icons
                            .retrieveIconParam(hintParam.icons.hintArrowIndexes[KeyMap.currentAction.slideDirection]);
                    extraIcon = hintParam.icons
                            .retrieveIconParam(hintParam.icons.extraArrowIndexes[KeyMap.currentAction.slideDirection]);
                    if (hintIcon != null) {
                        applyHintIcon();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Derives the hint bubble geometry in the same way init does for the bar. Example:
     * size=[80,100], bounds=[40,160], no extra icon gives maxIconHeight=60, hintStart=60,
     * hintTop=100, hintBottom=160, hintRect 0..80 by 0..100, hintEndX=40.
     */
    private void applyHintIcon() {
        StyleParam faceSample = ((hintIcon.textStyle == null) ? null
                : hintIcon.textStyle.getStyleParam());
        if (faceSample == null) {
            hintTextSize = 0;
        } else {
            hintTextSize = faceSample.textSize;
            hintTextColor = faceSample.normalColor;
        }
        hintRect = new Rect();
        hintPadding = hintIcon.padding;
        hintRect.right = hintIcon.size[0];
        int bg2Height = hintIcon.size[1];
        hintMinWidth = hintIcon.size[0];
        hintEndX = hintIcon.bounds[0];
        int iconBottom = hintIcon.bounds[1];
        int maxIconHeight = iconBottom - bg2Height;
        int extraSpace, extraBottom, iconHeight;
        if (extraIcon != null) {
            // The extra icon's x is stored relative to the hint's end x, and drawHintText adds it
            // to half the bubble width.
            extraIconX = extraIcon.bounds[0] - hintEndX;
            extraSpace = extraIcon.size[1];
            extraBottom = extraIcon.bounds[1];
            iconHeight = extraBottom - extraSpace;
        } else {
            extraSpace = 0;
            extraBottom = iconBottom;
            iconHeight = iconBottom;
        }
        int hintStart = (iconHeight < maxIconHeight ? iconHeight
                : maxIconHeight);
        if (extraBottom > iconBottom) {
            hintTop = extraBottom - hintStart;
            hintBottom = extraBottom;
        } else {
            hintTop = iconBottom - hintStart;
            hintBottom = iconBottom;
        }
        hintRect.top = maxIconHeight - hintStart;
        hintRect.bottom = hintRect.top + bg2Height;
        if (extraSpace > 0) {
            extraIconY = iconHeight - hintStart;
        }
    }

    public final void setHintStr(String text) {
        ensurePopup();
        barMode = false;
        if (hintParam != null) {
            refreshIconFromKeymap();
        }
        if (text != null) {
            hintStr = text;
            // With a zero text size the width is not recomputed, so hintWidth keeps its earlier
            // value.
            if (hintTextSize > 0) {
                textPaint.setTextSize(hintTextSize);
                int width = (int) textPaint.measureText(text);
                // The bubble grows with the text but never shrinks below the icon width: padding
                // 10+10 and text 30 gives 50 <= 80, so 80 is used; text 90 gives 110.
                if (hintPadding[0] + width + hintPadding[2] <= hintMinWidth) {
                    hintWidth = hintMinWidth;
                } else {
                    hintWidth = hintPadding[0] + width + hintPadding[2];
                }
            }
            hintHeight = hintTop;
            if (popup.isShowing()) {
                popup.update(0, 0);
            }
        }
        // The offsets are refreshed even for null text, so showAt always uses the latest icon's
        // end x and bottom.
        hintOffsetX = hintEndX;
        hintOffsetY = hintBottom;
    }

    public final void setIntlBarChars(KeyboardExt mKeyboard) {
        // With no sorted keys, bar mode is turned off and the previous labels and rects are left
        // as they were.
        if (mKeyboard == null || mKeyboard.mSortedKeys == null
                || mKeyboard.mSortedKeys.size() == 0) {
            barMode = false;
            return;
        }
        ensurePopup();
        barMode = true;
        usePositionedKeys = false;
        this.keyboard = mKeyboard;
        keyCount = mKeyboard.mSortedKeys.size();
        String[] dbc = new String[keyCount];
        for (int i = 0; i < dbc.length; i++) {
            dbc[i] = mKeyboard.mSortedKeys.get(i).mLabel;
        }

        // Example: 12 keys × 108 + 20 padding = 1316 exceeds a default width of 1080, so keyWidth
        // becomes (1080-20)/12 = 88.
        int barWidth = keyCount * keyWidth + (padding[0] + padding[2]);
        int tempKeyWidth = keyWidth;
        if (barWidth > Global.keyboardWidthDefault) {
            barWidth = Global.keyboardWidthDefault;
            keyWidth = (barWidth - padding[0] - padding[2]) / keyCount;
        }
        if (Global.isFloatMode()
                && barWidth > Global.keyboardRight - Global.keyboardLeft) {
            barWidth = Global.keyboardRight - Global.keyboardLeft;
            keyWidth = (barWidth - padding[0] - padding[2]) / keyCount;
        }

        hintOffsetY = barTopLarge;
        hintHeight = barTopSmall;
        int centerX = Global.statusRect.centerX();
        int halfWidth = barWidth >> 1;
        labels = new String[keyCount];
        int barAlign;
        int barLeft;
        // The bar is centred on the status rect centre unless it would leave the keyboard; it is
        // then pinned to that edge, and the first selection goes to the nearest end key or the
        // middle key.
        if (centerX - halfWidth < 0) {
            barAlign = -1;
            barLeft = 0;
        } else if (centerX + halfWidth > Global.keyboardWidth) {
            barLeft = Global.keyboardWidth - barWidth;
            barAlign = 1;
        } else {
            barLeft = centerX - halfWidth;
            barAlign = 0;
        }

        barRect.left = barLeft;
        barRect.right = barWidth + barLeft;
        centerX = Global.statusRect.centerX();
        keyRects = new Rect[keyCount];
        int left = padding[0] + barRect.left;
        int top = padding[1], right = left + keyWidth;
        int bottom = top + keyHeight;
        for (int i = 0; i < keyCount; i++) {
            keyRects[i] = new Rect(left, top, right, bottom);
            left += keyWidth;
            right += keyWidth;
        }
        selectedIndex = -1;
        switch (barAlign) {
            case -1:
                selectedIndex = 0;
                break;
            case 1:
                selectedIndex = (keyCount - 1);
                break;
            default:
                selectedIndex = ((keyCount - 1) >> 1);
                break;
        }
        layoutBarPopup(Global.statusRect.centerX());
        if (!isFloatCandMode()) {
            // Outside float mode the selection is corrected at once to the key under the status
            // centre.
            selectAtX(centerX);
        }
        for (int i = 0; i < keyCount; i++) {
            labels[i] = dbc[i];
        }
        // scale keeps the shrink ratio (88/108 ≈ 0.81 in the example) for text drawing, and
        // keyWidth is restored so the next call starts from the base width.
        scale = 1.0f * keyWidth / tempKeyWidth;
        keyWidth = tempKeyWidth;
    }

    /**
     * Returns the key at selectedIndex from the keyboard last passed to setIntlBarChars, or null
     * when none was set or the index is past its keys.
     */
    public final KeyExt getChosenMoreKey() {
        return ((keyboard != null
                && selectedIndex < keyboard.mSortedKeys.size()) ? keyboard.mSortedKeys
                .get(selectedIndex) : null);
    }


    public final void setBarStrings(String[] chars, int index) {
        ensurePopup();
        if ((chars == null) || (chars.length == 0)) {
            barMode = false;
            return;
        }
        barMode = true;
        keyCount = chars.length;
        usePositionedKeys = true;
        scale = 1.0f;
        // The total width is the measured labels joined by two-space gaps, for example
        // 20+10+30+10+25 = 95, plus the horizontal padding.
        int width = padding[2] + padding[0], numWidth = 0;
        textPaint.setTextSize(barTextSize);
        spaceWidth = (int) textPaint.measureText("  ");
        int i = 0;
        while (i < chars.length) {
            numWidth = (int) textPaint.measureText(chars[i]);
            width += ((i < chars.length - 1) ? spaceWidth : 0) + numWidth;
            i++;
        }
        hintOffsetY = barTopLarge;
        hintHeight = barTopSmall;
        // index is 1-based, and chars[selectedIndex] is read just below, so the caller must pass a
        // value from 1 to chars.length.
        selectedIndex = index - 1;

        labels = chars.clone();
        int centerX = Global.statusRect.centerX();
        // The bar starts so that the selected label is centred on the status centre: minus half
        // its width, minus every earlier label and its gap, minus the left padding, then clamped
        // to the keyboard.
        barRect.left = centerX
                - (((int) textPaint.measureText(chars[selectedIndex])) >> 1);
        i = 0;
        while (i < selectedIndex) {
            barRect.left = (int) (barRect.left - (textPaint.measureText(chars[i]) + spaceWidth));
            i += 1;
        }
        barRect.left -= padding[0];
        if (barRect.left < 0) {
            barRect.left = 0;
        }
        barRect.right = barRect.left + width;

        if (barRect.right > Global.keyboardWidth) {
            barRect.right = Global.keyboardWidth;
        }
        // The key rects follow the measured label widths, separated by spaceWidth, which selectAtX
        // also uses as hit tolerance.
        keyRects = new Rect[keyCount];
        keyRects[0] = new Rect();
        keyRects[0].left = barRect.left + padding[0];
        keyRects[0].right = keyRects[0].left
                + ((int) textPaint.measureText(labels[0]));
        keyRects[0].top = padding[1];
        keyRects[0].bottom = keyRects[0].top + keyHeight;
        i = 1;
        while (i < chars.length) {
            keyRects[i] = new Rect();
            keyRects[i].left = keyRects[i - 1].right + spaceWidth;
            keyRects[i].right = keyRects[i].left
                    + ((int) textPaint.measureText(labels[i]));
            keyRects[i].top = padding[1];
            keyRects[i].bottom = (keyRects[i].top + keyHeight);
            i += 1;
        }
        layoutBarPopup(0);
        if ((index <= 0) && (index > chars.length)) {
            selectAtX(Global.statusRect.centerX());
        }
    }


    public final void setBarChars(char[] chars, char[] labelChar, int index,
                                  boolean word) {
        ensurePopup();
        if (chars == null) {
            barMode = false;
            return;
        }
        barMode = true;
        usePositionedKeys = true;
        scale = 1.0f;
        // In word mode, label characters sit in three groups of five (slots 0–14) and counts are
        // read from slots 15–18; keyCount is chars[15]+chars[17].
        if (word) {
            keyCount = chars[15] + chars[17];
        } else {
            keyCount = chars.length;
        }

        // Counts the keys that will show a suffix, so that suffixWidth can be reserved for each of
        // them in the bar width.
        int numVariantCharNum = 0;
        if (useRawChars) {
            if (labelChar != null) {
                for (char c : labelChar) {
                    if (c > 0) {
                        numVariantCharNum++;
                    }
                }
            }
        } else {
            for (int i = 0; i < chars.length; i++) {
                if ((chars[i] != 0) && getSuffixLabel(String.valueOf(chars[i])) != null) {
                    numVariantCharNum++;
                }
            }
        }

        // Example: 10 keys × 108 + 2 × 20 suffix = 1120, plus 20 padding and 10 dp; clamped to
        // 1080, keyWidth becomes (1080-20-40)/10 = 102.
        int barWidth = (int) (keyCount * keyWidth + numVariantCharNum * suffixWidth);
        // The tiny voice float state always uses the full keyboard width and splits it evenly
        // after the float padding.
        if (Global.imeService.getCurentState() == Global.imeService.getTinyVoiceFloatCandState()) {
            barWidth = Global.keyboardWidth;
            keyWidth = (barWidth - FloatModeManager.getFloatPadding().left
                    - FloatModeManager.getFloatPadding().right) / keyCount;
        } else {
            barWidth += (padding[0] + padding[2]);
        }
        if (numVariantCharNum > 0) {
            barWidth += DensityUtils2.dpToPx(10f);
        }
        int layout = Global.keyboardWidth;
        if (barWidth > layout) {
            barWidth = layout;
            if (keyCount != 0) {
                keyWidth = (int) (barWidth - padding[0] - padding[2] - numVariantCharNum * suffixWidth) / keyCount;
            }
        }

        hintOffsetY = barTopLarge;
        hintHeight = barTopSmall;
        int centerX = Global.statusRect.centerX();
        int halfWidth = barWidth >> 1;
        labels = new String[keyCount];
        if (labelChar != null) {
            labelChars = new char[keyCount];
        }
        byte barAlign;
        int barLeft;
        int yuanIndex = 0, banIndex = 0, quanIndex = 0, baoxianIndex = 0;
        // An index from 1 to length anchors the bar so that key index-1 starts at the status
        // centre. Example: centre 500, keyWidth 100, index 3, padding 10 gives barLeft = 290,
        // clamped to the keyboard.
        if ((index > 0) && (index <= chars.length)) {
            barAlign = 2;
            barLeft = centerX - keyWidth * (index - 1) - padding[0];
            if (barLeft < 0) {
                barLeft = 0;
            } else if (barLeft + barWidth > Global.keyboardWidth) {
                barLeft = Global.keyboardWidth - barWidth;
            }
        } else if (centerX - halfWidth < 0) {
            barAlign = -1;
            barLeft = 0;
            // In word mode each alignment also picks the starting slot of each label group, so the
            // groups come out in a different order per alignment.
            if (word) {
                yuanIndex = 0;
                baoxianIndex = chars[16];
                quanIndex = chars[18] + baoxianIndex;
                banIndex = chars[17] + quanIndex;
            }
        } else if (centerX + halfWidth > Global.keyboardWidth) {
            barAlign = 1;
            barLeft = Global.keyboardWidth - barWidth;
            if (word) {
                quanIndex = 0;
                banIndex = chars[17];
                baoxianIndex = chars[17] + banIndex;
                yuanIndex = chars[18] + baoxianIndex;
            }
        } else {
            barAlign = 0;
            barLeft = centerX - halfWidth;
            if (word) {
                quanIndex = 0;
                yuanIndex = chars[17];
                baoxianIndex = chars[16] + yuanIndex;
                banIndex = chars[18] + baoxianIndex;
            }
        }

        barRect.left = barLeft;
        barRect.right = barWidth + barRect.left;
        centerX = Global.statusRect.centerX();
        selectedIndex = -1;
        boolean isSelectAtX = false;
        // Word mode first selects the start of the group whose count slot is positive; otherwise
        // it selects the middle key and lets selectAtX refine it.
        if (word) {
            if (chars[16] > 0) {
                selectedIndex = yuanIndex;
            } else if (chars[18] > 0) {
                selectedIndex = baoxianIndex;
            } else {
                isSelectAtX = true;
                selectedIndex = ((keyCount - 1) >> 1);
            }
        } else {
            isSelectAtX = true;
            switch (barAlign) {
                case -1:
                    selectedIndex = 0;
                    break;
                case 1:
                    selectedIndex = keyCount - 1;
                    break;
                // With an explicit index the selection is exact, and the position-based correction
                // is skipped.
                case 2:
                    selectedIndex = index - 1;
                    isSelectAtX = false;
                    break;
                default:
                    selectedIndex = ((keyCount - 1) >> 1);
                    break;
            }
        }

        if (word) {
            for (int i = 0; i < 5; i++) {
                if (chars[i] != 0) {
                    labels[yuanIndex++] = String.valueOf(chars[i]);
                }
                if (chars[(i + 5)] != 0) {
                    labels[banIndex++] = String.valueOf(chars[(i + 5)]);
                    // Each character in the second group adds two labels: itself and the character
                    // whose code is 32 lower.
                    labels[quanIndex++] = String.valueOf((char) (chars[(i + 5)] - 32));
                }
                if (chars[i + 10] != 0) {
                    labels[baoxianIndex++] = String.valueOf(chars[(i + 10)]);
                }
            }
        } else {
            for (int i = 0; i < keyCount; ++i) {
                labels[i] = String.valueOf(chars[i]);
                if (labelChar != null && (i < labelChar.length)) {
                    labelChars[i] = labelChar[i];
                }
            }
        }

        keyRects = new Rect[keyCount];
        int left = barRect.left + padding[0], top = padding[1];
        int right = left + keyWidth;
        int bottom = top + keyHeight;
        boolean hasSuffix = false;
        for (int i = 0; i < keyCount; i++) {
            keyRects[i] = new Rect(left, top, right, bottom);
            // In float mode the selection comes from matching a one-character label against
            // hintStr instead of from position.
            if (isFloatCandMode()) {
                isSelectAtX = false;
                if (labels[i].length() == 1) {
                    if (hintStr != null) {
                        if (labels[i].equals(hintStr)) {
                            selectedIndex = i;
                        }
                    }
                }

                if (useRawChars) {
                    // keeps the previous key's value when no label char is known
                    if (labelChars != null && i < labelChars.length) {
                        hasSuffix = labelChars[i] > 0;
                    }
                } else {
                    hasSuffix = (getSuffixLabel(labels[i]) != null);
                }
            }
            // A key with a suffix is widened by suffixWidth, and every later key is shifted by the
            // same amount.
            if (hasSuffix) {
                keyRects[i].right += suffixWidth;
                left += keyWidth + suffixWidth;
                right += keyWidth + suffixWidth;
            } else {
                left += keyWidth;
                right += keyWidth;
            }
        }
        layoutBarPopup(Global.statusRect.centerX());
        if (isSelectAtX) {
            selectAtX(centerX);
        }
    }


    public final String getChosenStr() {
        return ((selectedIndex >= 0 && selectedIndex < keyCount) ? labels[selectedIndex]
                : null);
    }


    public final void showAt(final View parent, int x, int y) {
        try {
            if (parent == null || parent.getWindowToken() == null
                    || !parent.isShown()) {
                return;
            }
            // The popup is raised so the anchor row lines up. Example: hint mode with
            // hintOffsetY=160 and hintHeight=100 adds topOffset + 60 to y.
            y += Global.topOffset + hintOffsetY - hintHeight;
            // x is clamped so the whole popup stays within the default keyboard width.
            if (x + hintWidth > Global.keyboardWidthDefault) {
                x = Global.keyboardWidthDefault - hintWidth;
            } else if (x < 0) {
                x = 0;
            }
            if (Global.imeService.getCurentState() == Global.imeService.getTinyVoiceFloatCandState()) {
                y = 0;
            }

            drawRect.set(x, y, x + hintWidth, y + hintHeight);
            Rect hostRect = barMode ? barRect : hintRect;
            // The animation handler may grow the draw rect; the offsets absorb the shift, so a
            // rect moved 10 px left raises hintOffsetX by 10 and the content keeps its place.
            if (animHandler != null) {
                animHandler.adjustBounds(drawRect, hostRect, barMode);
                hintWidth = drawRect.width();
                hintHeight = drawRect.height();
                hintOffsetX += x - drawRect.left;
                hintOffsetY += y - drawRect.top;
            }
            // The popup is shown only once, but is moved and resized on every call, then only its
            // visible area is invalidated.
            if (!popup.isShowing()) {
                popup.showAtLocation(parent, Gravity.NO_GRAVITY,
                        drawRect.left, drawRect.top);
            }
            popup.update(drawRect.left, drawRect.top, hintWidth,
                    hintHeight);
            postInvalidate(0, 0, hintWidth, hintHeight);
        } catch (Exception e) {
            dismissPopup(true);
        }
    }

    /**
     * With state true, the hint text and label chars are also cleared, so the next draw shows no
     * stale text; exceptions from the window are ignored.
     */
    private final void dismissPopup(boolean state) {
        try {
            if (state) {
                hintStr = null;
                labelChars = null;
            }
            if (popup != null && popup.isShowing()) {
                popup.update(0, 0);
                popup.dismiss();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Needs popupRect from layoutBarPopup. x at or left of popupRect selects key 0, at or right of
     * it selects the last key, and both cases also re-anchor uniform bars around x.
     */
    public final void selectAtX(int x) {
        int pos = 0;
        if (x <= popupRect.left) {
            layoutBarPopup(x);
        } else if (x >= popupRect.right) {
            pos = keyCount - 1;
            layoutBarPopup(x);
        } else if (usePositionedKeys) {
            // Positioned keys match when x falls within half a gap of a key; if no key matches,
            // pos stays 0.
            int threshold = 0;
            if (keyRects != null) {
                threshold = spaceWidth >> 1; // /2
                for (int i = 0; i < keyRects.length; ++i) {
                    if ((x >= keyRects[i].left - threshold && x <= keyRects[i].right
                            + threshold)) {
                        pos = i;
                        break;
                    }
                }
            }
        } else {
            // Even split: popupRect 100..700 with 6 keys gives 100 px per key, so x=350 selects
            // key 2.
            pos = (x - popupRect.left)
                    / (popupRect.width() / keyCount);
        }
        // The view is redrawn only when the selection actually changes.
        if (pos != selectedIndex) {
            selectedIndex = pos;
            postInvalidate();
        }
    }

    private final void drawHint(Canvas canvas) {
        // drawHint returning false means the handler drew nothing this frame, so the text is drawn
        // directly into hintRect.
        if (animHandler == null || !animHandler.drawHint(canvas)) {
            drawHintText(canvas, textPaint, hintRect);
        }
    }

    private final void drawHintText(Canvas canvas, Paint paint, Rect hostRect) {
        // Nothing is drawn without text or with a zero text size, not even the background.
        if (hintStr == null || hintTextSize == 0) {
            return;
        }
        if (hintIcon != null) {
            StyleParam faceSample = (hintIcon.bgStyle == null) ? null : hintIcon.bgStyle.getStyleParam();
            if (faceSample != null) {
                drawRect.set(hostRect);
                if (useRoundBg) {
                    drawRoundRect(canvas, paint, drawRect);
                } else {
                    faceSample.drawState(canvas, paint, drawRect, FacadeState.NORMAL,
                            (byte) 0);
                }
            }
        }
        if ((extraIcon != null) && (!useRoundBg)) {
            StyleParam faceSample = (extraIcon.bgStyle == null ? null : extraIcon.bgStyle.getStyleParam());
            if (faceSample != null) {
                // The extra icon is centred at half the bubble width plus extraIconX and placed at
                // extraIconY.
                drawRect.left = (drawRect.width() >> 1) + extraIconX
                        - (extraIcon.size[0] >> 1);
                drawRect.right = drawRect.left + extraIcon.size[0];
                drawRect.top = extraIconY;
                drawRect.bottom = extraIconY + extraIcon.size[1];
                faceSample.drawState(canvas, paint, drawRect, FacadeState.NORMAL,
                        (byte) 0);
            }
        }
        int size = hintTextSize;
        //藏语的特殊处理
        if (IntlUtils.isTibetanLanguage(LanguageManager.getInstance().getCurrentLanguage())) {
            size *= 0.6;
        }
        paint.setTextSize(size);
        // Vertical padding narrows the text area. Baseline example: centerY 50, size 30, dipUnit 2
        // gives 50 + 15 - 2 = 63.
        drawRect.top += hintPadding[1];
        drawRect.bottom -= hintPadding[3];
        if (useRoundBg) {
            paint.setColor(KeymapLoader.themeLoader.textColor);
        } else {
            paint.setColor(hintTextColor);
        }
        int base = drawRect.centerY() + (size >> 1) - Global.dipUnit;
        int offsetX = 0;
        // A single character is moved horizontally by the width returned from TypefaceUtils for
        // that size.
        if (hintStr.length() == 1) {
            offsetX = TypefaceUtils.getScaledWidth(size, hintStr.charAt(0));
        }
        canvas.drawText(hintStr, drawRect.centerX() + offsetX, base, paint);
    }


    /**
     * Fills with roundBgColor, then strokes the outline in the theme accent colour, with a radius
     * of half Global.roundCornerSize; the style returns to FILL because the same paint then draws
     * text.
     */
    private final void drawRoundRect(Canvas canvas, Paint paint, Rect drawRect) {
        int round = Global.roundCornerSize >> 1;
        RectF rf = new RectF(drawRect);
        paint.setColor(roundBgColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rf, round, round, paint);
        paint.setColor(KeymapLoader.themeLoader.accentColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rf, round, round, paint);
        paint.setStyle(Paint.Style.FILL);
    }


    private final void drawBar(Canvas canvas) {
        if (animHandler == null || !animHandler.drawBar(canvas)) {
            drawBarText(canvas, textPaint, barRect);
        }
    }

    private final void drawBarText(Canvas canvas, Paint paint, Rect hostRect) {
        // A zero text size or an empty label array skips the whole bar.
        if ((barTextSize == 0) || (CollectionUtil.isEmpty(labels))) {
            return;
        }
        // A single empty label stops the whole bar from drawing, background included.
        for (int i = 0; i < labels.length; ++i) {
            if (TextUtils.isEmpty(labels[i])) {
                return;
            }
        }
        StyleParam faceSample = null;
        IconParam iconParam = hintParam.icons
                .retrieveIconParam(hintParam.icons.barIconIndex);
        // The tiny voice float state uses the nine-patch over a fixed area instead of the icon
        // style.
        if (Global.imeService.getCurentState() == Global.imeService.getTinyVoiceFloatCandState()) {
            drawRect.set(0, 0, Global.keyboardWidth, Global.keyboardHeight * 108 / 248);
            bgPatch.draw(canvas, drawRect);
        } else {
            if (iconParam != null) {
                faceSample = iconParam.bgStyle == null ? null
                        : iconParam.bgStyle.getStyleParam();
                if (faceSample != null) {
                    drawRect.set(hostRect);
                    if (useRoundBg) {
                        drawRoundRect(canvas, paint, drawRect);
                    } else {
                        faceSample.drawState(canvas, paint, drawRect, FacadeState.NORMAL,
                                (byte) 0);
                    }
                }
            }
        }
        float ratioX = 1f, ratioY = 1f;
        int offsetX = 0, offsetY = 0;
        // When the animation handler passes a different host rect, bar coordinates are scaled
        // around the bar centre and shifted. Example: bar width 600, host width 300 gives ratioX
        // 0.5.
        if (hostRect != barRect) {
            ratioX = (1.0f * hostRect.width()) / barRect.width();
            ratioY = (1.0f * hostRect.height()) / barRect.height();
            offsetX = hostRect.centerX() - barRect.centerX();
            offsetY = hostRect.centerY() - barRect.centerY();
        }
        if (!useRoundBg) {
            iconParam = hintParam.icons
                    .retrieveIconParam(hintParam.icons.hintBorderIndex);
            if (iconParam != null) {
                faceSample = iconParam.bgStyle == null ? null
                        : iconParam.bgStyle.getStyleParam();
                if (faceSample != null) {
                    drawRect.left = Global.statusRect.centerX()
                            - (iconParam.size[0] >> 1);
                    drawRect.right = drawRect.left + iconParam.size[0];
                    drawRect.top = barIconY;
                    drawRect.bottom = iconParam.size[1] + barIconY;
                    drawRect.offset(offsetX, offsetY);
                    faceSample.drawState(canvas, paint, drawRect, FacadeState.NORMAL,
                            (byte) 0);
                }
            }
        }
        int	size = barTextSize;
        // Text uses the smaller ratio so labels fit both axes.
        if (ratioX < ratioY) {
            size = (int) (size * ratioX);
        } else {
            size = (int) (size * ratioY);
        }
        //藏语的特殊处理
        if (IntlUtils.isTibetanLanguage(LanguageManager.getInstance().getCurrentLanguage())) {
            size *= 0.6;
        } else {
            size *= scale;
        }

        paint.setTextSize(size);
        // All keys share one baseline, taken from the first key's centre, since every key rect has
        // the same top and height.
        int centerY = keyRects[0].centerY() + (size >> 1);
        if (Global.imeService != null && Global.imeService.getCurentState() != Global.imeService.getTinyVoiceFloatCandState()) {
            centerY -= Global.dipUnit;
        }
        // Key backgrounds come from the root stylesheet; the selected key is drawn in the PRESSED
        // state, and none are drawn on the round background or in the tiny voice state.
        StyleParam faceSample2 = KeymapLoader.rootCss
                .getStyle(hintParam.icons.backgroundIndex);
        for (int i = 0; i < keyCount; i++) {
            if (faceSample2 != null && !useRoundBg) {
                drawRect.set(keyRects[i]);
                if (!isFloatCandMode()) {
                    drawRect.left += Global.dipUnit;
                    drawRect.right -= Global.dipUnit;
                }

                if (hostRect != barRect) {
                    drawRect.offset(-barRect.centerX(), -barRect.centerY());
                    drawRect.left = (int) (drawRect.left * ratioX);
                    drawRect.right = (int) (drawRect.right * ratioX);
                    drawRect.top = (int) (drawRect.top * ratioY);
                    drawRect.bottom = (int) (drawRect.bottom * ratioY);
                    drawRect.offset(barRect.centerX() + offsetX,
                            barRect.centerY() + offsetY);
                }
                if (Global.imeService.getCurentState() != Global.imeService.getTinyVoiceFloatCandState()) {
                    faceSample2.drawState(
                            canvas,
                            paint,
                            drawRect,
                            ((i == selectedIndex) ? FacadeState.PRESSED
                                    : FacadeState.NORMAL), (byte) 0);
                }
            }
            int color = 0;
            if (useRoundBg) {
                color = KeymapLoader.themeLoader.textColor;
                if (i != selectedIndex) {
                    color &= 0x88FFFFFF; // dim unselected labels
                }
            } else {
                color = ((i == selectedIndex) ? selectedTextColor
                        : normalTextColor);
            }
            paint.setColor(color);
            if (labels[i] != null) {
                int offsetX2 = 0;
                if (labels[i].length() == 1) {
                    offsetX2 = TypefaceUtils.getScaledWidth(size, labels[i].charAt(0));
                }
                // The label x is scaled about the bar centre. Example: key centre 400, bar centre
                // 300, ratio 0.5 gives 350 plus offsetX.
                int centerX = (int) ((offsetX2 + keyRects[i].centerX() - barRect.centerX()) * ratioX
                        + barRect.centerX()) + offsetX;
                String suffixLabel;
                if (useRawChars) {
                    suffixLabel = getCharLabel(i);
                } else {
                    suffixLabel = getSuffixLabel(labels[i]);
                }
                // The suffix is drawn small, at alpha 102, in the space reserved at the key's
                // right end, raised by the main font's ascent.
                if (suffixLabel != null) {
                    if (paint.getTextSize() > 0) {
                        Paint.FontMetrics fm = paint.getFontMetrics();
                        smallPaint.setColor(color);
                        smallPaint.setAlpha(102);
                        smallPaint.setTextSize(10 * Global.density);
                        canvas.drawText(suffixLabel, keyRects[i].right - suffixWidth, centerY + offsetY + fm.ascent + Global.dipUnit * 3, smallPaint);
                    }
                }
                canvas.drawText(labels[i], centerX, centerY + offsetY, paint);
            }
        }
    }

    /**
     * A label char of '1' gives the dbc_case string and '2' gives the sbc_case string; any other
     * value, or an index beyond labelChars, gives null.
     */
    private String getCharLabel(int i) {
        String str = null;
        if (labelChars != null && labelChars.length > 0 && i < labelChars.length) {
            if (labelChars[i] - 0x30 == 1) {
                str = Global.getAppContext().getString(R.string.dbc_case);
            } else if (labelChars[i] - 0x30 == 2) {
                str = Global.getAppContext().getString(R.string.sbc_case);
            }
        }
        return str;
    }

    /**
     * Only in float mode, for a one-character label, and only when hintStr starts with a non-digit
     * and its encoded byte length differs from the label's. A label of three bytes per character
     * gets the sbc_case string, one byte per character gets the dbc_case string.
     */
    private String getSuffixLabel(String label) {
        String suffixLabel = null;
        if (isFloatCandMode() && label.length() == 1) {
            if (hintStr != null && (hintStr.charAt(0) < '0' || hintStr.charAt(0) > '9') && hintStr.getBytes().length != label.getBytes().length) {
                if (label.getBytes().length == label.length() * 3) {
                    suffixLabel = Global.getAppContext().getString(R.string.sbc_case);
                } else if (label.getBytes().length == label.length()) {
                    suffixLabel = Global.getAppContext().getString(R.string.dbc_case);
                }
            }
        }

        return suffixLabel;
    }

    private boolean isFloatCandMode() {
        return Global.isFloatMode();
    }

    /**
     * Sets the x range that selectAtX treats as the bar; top and bottom are fixed because only x
     * is ever read. keyRects must already hold keyCount entries.
     */
    private final void layoutBarPopup(int lastX) {
        if (popupRect == null) {
            popupRect = new Rect();
        }
        // Positioned keys use the padded bar span, with its left edge raised to at least min(first
        // key left, width/8) and its right edge capped at max(last key right, 7/8 of the width).
        if (usePositionedKeys) {
            popupRect.left = barRect.left + padding[0];
            popupRect.right = barRect.right - padding[2];
            int threshold = Global.keyboardWidthDefault >> 3; // /8
            if (popupRect.left < (keyRects[0].left < threshold ? keyRects[0].left
                    : threshold)) {
                popupRect.left = (keyRects[0].left < threshold ? keyRects[0].left
                        : threshold);
            }
            threshold = Global.keyboardWidthDefault
                    - (Global.keyboardWidthDefault >> 3);
            if (popupRect.right > (keyRects[keyCount - 1].right > threshold ? keyRects[keyCount - 1].right
                    : threshold)) {
                popupRect.right = (keyRects[keyCount - 1].right > threshold ? keyRects[keyCount - 1].right
                        : threshold);
            }
        } else {
            // Uniform keys place the range so the selected key's centre is at lastX. Example:
            // lastX 540, index 2, keyWidth 100 and 5 keys gives 290..790 before clamping.
            popupRect.left = (lastX - selectedIndex * keyWidth - (keyWidth >> 1));
            popupRect.right = (popupRect.left + keyCount * keyWidth);
            int threshold = (Global.keyboardWidthDefault >> 3);
            if (popupRect.left < (keyRects[0].left < threshold ? keyRects[0].left
                    : threshold)) {
                popupRect.left = (keyRects[0].left < threshold ? keyRects[0].left
                        : threshold);
            }
            threshold = (Global.keyboardWidthDefault - (Global.keyboardWidthDefault >> 3));
            if (popupRect.right > (keyRects[keyCount - 1].right > threshold ? keyRects[keyCount - 1].right
                    : threshold)) {
                popupRect.right = (keyRects[keyCount - 1].right > threshold ? keyRects[keyCount - 1].right
                        : threshold);
            }
        }
        popupRect.top = 0;
        popupRect.bottom = 20;
    }


    /**
     * true cancels any animation and dismisses now; false plays the hide animation when a handler
     * exists.
     */
    public void hideHint(boolean delay) {
        hideHintWithOptions(delay, true);
    }

    /**
     * updateAll decides whether dismissing also clears hintStr and labelChars.
     */
    public void hideHintWithOptions(boolean delay, boolean updateAll) {
        if (delay) {
            if (animHandler != null) {
                animHandler.cancel();
            }
            dismissPopup(updateAll);
        } else {
            if (animHandler == null) {
                dismissPopup(updateAll);
                return;
            }
            animHandler.startHideAnim();
        }
    }

    public void notifyKey(byte keyCode) {
        if (animHandler != null) {
            // Passes whether the current input has more than one candidate, together with the bar
            // or hint mode.
            animHandler.onKeyEvent(keyCode, barMode,
                    Global.imeService.inputStat.getCandCount() > 1);
        }
    }

    public void setForceCloseAfterDelay(boolean forceCloseAfterDelay) {
        this.forceCloseAfterDelay = forceCloseAfterDelay;
    }


    /**
     * Lets the animation handler draw this view's hint or bar content into its own host rect and
     * report when the popup should close or the text should be dropped.
     */
    private final HintAnimHandler.IHintTask createTaskCallback() {
        return new HintAnimHandler.IHintTask() {
            @Override
            public void drawHintContent(Canvas canvas, Paint paint, Rect hostRect) {
                drawHintText(canvas, paint, hostRect);
            }

            @Override
            public void drawBarContent(Canvas canvas, Paint paint, Rect hostRect) {
                drawBarText(canvas, paint, hostRect);
            }

            @Override
            public void onDismiss() {
                dismissPopup(true);
            }

            @Override
            public void onHintCleared() {
                hintStr = null;
            }
        };
    }
}
