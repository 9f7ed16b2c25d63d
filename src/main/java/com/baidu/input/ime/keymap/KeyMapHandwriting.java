/*
 * Computes and draws the handwriting input area of a key map. For keymap type 13, resetSubList
 * scans the keys that overlap a strip at the top left of the screen. It stores their combined hit
 * bounds as the region that getSubListRect returns, keeps a style index and derives a background
 * color. drawOverlayCount later reads that style index, region and color to paint the area and
 * hand the color back to the caller, so for type 13 it relies on resetSubList having run first.
 * Type 12 only draws the panel bitmap.
 */
package com.baidu.input.ime.keymap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.ServiceLocator3;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.handwriting.HandWritingComposeDrawer;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.ime.params.patch.StyleIndex;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

/**
 * Key map for handwriting layouts. For requestedKeymapType 13 it keeps the union of the keys that overlap
 * a head strip, plus a background color reported to drawing code.
 */
public final class KeyMapHandwriting extends KeyMap {
    /**
     * Values go to a ColorMatrixColorFilter; the filter built from this array is applied only in
     * the game float candidate state when the key is not pressed.
     */
    public static final float[] normalColorMatrix = new float[]{0.0f,
            0.0f, 0.0f, 0.0f, 55.0f, 0.0f, 0.0f, 0.0f, 0.0f, 55.0f,
            0.0f, 0.0f, 0.0f, 0.0f, 55.0f, 0.0f, 0.0f, 0.0f, 3.0f, 0.0f};
    /**
     * Counterpart of normalColorMatrix, applied in the same state when the key is pressed.
     */
    public static final float[] pressedColorMatrix = new float[]{0.0f,
            0.0f, 0.0f, 0.0f, 42.0f, 0.0f, 0.0f, 0.0f, 0.0f, 42.0f,
            0.0f, 0.0f, 0.0f, 0.0f, 42.0f, 0.0f, 0.0f, 0.0f, 3.0f, 0.0f};
    /**
     * Style taken from the head keys and read by drawOverlayCount; while it is null, or its index
     * is 0, type 13 draws nothing and returns 0.
     */
    private StyleIndex styleIndex;
    /**
     * Color returned by drawOverlayCount; set by resetSubList and overwritten while drawing on the
     * theme path.
     */
    private int backgroundColor;
    /**
     * Union of the hit bounds of the head keys; null until resetSubList has run for type 13, and
     * an empty rect when no key qualified.
     */
    private Rect handwritingBounds;
    /**
     * Both filters are built once per instance and swapped onto the paint as needed.
     */
    private ColorFilter normalColorFilter = new ColorMatrixColorFilter(normalColorMatrix);
    private ColorFilter pressedColorFilter = new ColorMatrixColorFilter(pressedColorMatrix);

    public KeyMapHandwriting(byte type) {
        super(type);
    }

    @Override
    protected final void resetSubList() {
        StyleParam handwritingStyleParam = null;
        // The base reset runs first; the scan below reads keys and lastKeyIndex after it.
        super.resetSubList();
        switch (this.requestedKeymapType) {
            case 13:
                if (this.keys != null) {
                    StyleParam styleParam;
                    // Both are cleared so that a previous layout's style and color do not survive
                    // when no key qualifies.
                    this.styleIndex = null;
                    this.backgroundColor = 0;
                    int baseTextSize = HandWritingComposeDrawer.getBaseTextSize();
                    // The head strip is a quarter of the screen wide and one base text size tall;
                    // e.g. a width of 1080 gives 270.
                    Rect headRect = new Rect(0, 0, Global.screenWidth >> 2, baseTextSize);
                    if (Global.isFloatMode()) {
                        // In float mode the height scales by the float height percentage and by
                        // 1.25; e.g. base 40 at height 80 gives 40 * 0.8 * 1.25 = 40.
                        headRect = new Rect(0, 0, Global.screenWidth >> 2,
                                (int) (baseTextSize * FloatModeManager.getHeight() / 100.0f * 1.25));
                    }
                    // Keys overlapping the head area form the handwriting region; the first usable style sets its background.
                    Rect headKeyBounds = new Rect();
                    StyleParam foundStyle = null;
                    // Index 0 is skipped; keys are scanned from 1 through lastKeyIndex inclusive.
                    int i = 1;
                    while (i <= this.lastKeyIndex) {
                        // A key counts when it exists, overlaps the head strip, and either has a
                        // text value or is enabled.
                        if (!(this.keys[i] == null
                                || ((this.keys[i].textValueId == 0 && !this.keys[i].isEnabled())
                                || !Rect.intersects(headRect, this.keys[i].hitBounds)))) {
                            styleParam = foundStyle;
                            // Until a usable style is found, each qualifying key overwrites
                            // styleIndex with its normal style and has its style list searched;
                            // after that, later keys only extend the bounds.
                            if (foundStyle == null) {
                                this.styleIndex = this.keys[i].normalStyle;
                                if (this.keys[i].normalStyles != null) {
                                    StyleIndex[] styleIndexArr = this.keys[i].normalStyles;
                                    int length = styleIndexArr.length;
                                    int index = 0;
                                    while (index < length) {
                                        StyleIndex styleIndex = styleIndexArr[index];
                                        if (styleIndex != null) {
                                            StyleParam candidate = styleIndex.getStyleParam();
                                            // Usable means the style has a normal image or a
                                            // nonzero normal color; the first such entry wins.
                                            if (candidate != null && (candidate.normalStyle != null
                                                    || candidate.normalColor != 0)) {
                                                styleParam = candidate;
                                                break;
                                            }
                                        }
                                        index++;
                                    }
                                }
                            }
                            // Rect.union copies the key bounds while headKeyBounds is still empty,
                            // then grows it.
                            headKeyBounds.union(this.keys[i].hitBounds);
                            foundStyle = styleParam;
                        }
                        i++;
                    }
                    // A copy is stored, so the local rect is not shared.
                    this.handwritingBounds = new Rect(headKeyBounds);
                    handwritingStyleParam = foundStyle;
                    if (handwritingStyleParam != null) {
                        // When the service state is ready, the style's color is ignored and -1 is
                        // used.
                        if (ServiceLocator3.getState().isReady()) {
                            this.backgroundColor = -1;
                        } else if (handwritingStyleParam.normalStyle == null) {
                            this.backgroundColor = handwritingStyleParam.normalColor;
                        } else {
                            Bitmap bitmap = handwritingStyleParam.normalStyle.getImgParam().bitmap;
                            if (bitmap == null) {
                                this.backgroundColor = -1;
                            } else {
                                // With an image style, the color is the average over the whole
                                // bitmap.
                                this.backgroundColor = GraphicsLibrary.getAvgClr(bitmap,
                                        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
                            }
                        }
                        if (ImePref.nightMode) {
                            // Night mode converts whichever color was picked.
                            this.backgroundColor = GraphicsLibrary.changeToNightMode(this.backgroundColor);
                            return;
                        }
                        return;
                    } else if (this.backgroundColor == 0) {
                        this.backgroundColor = -1;
                        return;
                    } else {
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final Rect getSubListRect() {
        // Only type 13 has a region; other types get null.
        if (this.requestedKeymapType == 13) {
            return this.handwritingBounds;
        }
        return null;
    }

    /**
     * Returns a color for the caller. Type 12 draws the panel bitmap clipped to the panel bounds
     * shifted down by topOffset. Type 13 with no style, or with style index 0, returns 0
     * and draws nothing.
     */
    @Override
    public final int drawOverlayCount(Canvas canvas, Paint paint, Rect rect, boolean pressed) {
        switch (this.requestedKeymapType) {
            case 12:
                if (KeymapLoader.panelLastHeight > 0) {
                    canvas.save();
                    Rect bounds = this.panel.bounds;
                    canvas.clipRect(bounds.left, bounds.top + Global.topOffset, bounds.right,
                            bounds.bottom + Global.topOffset);
                    KeymapLoader.drawPanelBitmapAt(canvas, paint, bounds.top + Global.topOffset, (byte) 3);
                    canvas.restore();
                }
                break;
            case 13:
                if (this.styleIndex != null && this.styleIndex.getIndex() != 0) {
                    canvas.save();
                    canvas.clipRect(rect);
                    StyleParam styleParam = this.styleIndex.getStyleParam();
                    ColorFilter colorFilter = paint.getColorFilter();
                    // The matrix filters apply only in the game float candidate state; the
                    // caller's filter was saved above and is restored after drawing.
                    if (Global.imeService != null
                            && Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()) {
                        paint.setColorFilter(pressed ? this.pressedColorFilter : this.normalColorFilter);
                    }
                    if (styleParam != null) {
                        if (KeymapLoader.panelLastHeight > 0) {
                            if (ImePref.floatModeFlag) {
                                if (!Global.layoutFlag) {}
                                // The panel bitmap is placed at the key rect's offset below the
                                // region top, so that one bitmap lines up across the head keys;
                                // float mode also passes the float window's left edge.
                                KeymapLoader.drawPanelBitmapPos(canvas, paint, FloatModeManager.getLeft(),
                                        rect.top - this.handwritingBounds.top, (byte) 3);
                            } else {
                                KeymapLoader.drawPanelBitmapAt(canvas, paint,
                                        rect.top - this.handwritingBounds.top, (byte) 3);
                            }
                        }
                        // On this theme path the theme draws the background and backgroundColor is
                        // replaced by 0 or a theme color, which persists until resetSubList runs
                        // again.
                        if (KeymapLoader.themeType > 1 && KeymapLoader.themeLoader.hasFlag(1048576)) {
                            KeymapLoader.drawBackground(canvas, paint, rect, pressed, styleParam);
                            this.backgroundColor = 0;
                            if (KeymapLoader.themeLoader.hasFlag(2097152)) {
                                this.backgroundColor = pressed ? KeymapLoader.themeLoader.accentColor
                                        : KeymapLoader.themeLoader.backgroundColor;
                            }
                        } else {
                            // Otherwise the style draws its pressed or normal facade; the last
                            // argument is 0 only for theme type 0.
                            styleParam.drawState(canvas, paint, rect, pressed ? FacadeState.PRESSED : FacadeState.NORMAL,
                                    KeymapLoader.themeType == 0 ? (byte) 0 : (byte) 1);
                        }
                    }
                    paint.setColorFilter(colorFilter);
                    canvas.restore();
                    // The paint is left carrying backgroundColor after the filter and canvas are
                    // restored.
                    paint.setColor(this.backgroundColor);
                    break;
                }
                return 0;
            default:
                break;
        }
        // Type 12 and other types return the stored color.
        return this.backgroundColor;
    }
}
