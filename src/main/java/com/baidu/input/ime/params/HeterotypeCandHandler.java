/*
 * Draws a bar whose body is a skin bitmap, scaled so that its padded content fills the height
 * between length1 and length2 and stretched to the width between Global.coolDownShort and
 * Global.secondShort. drawTheme and drawImg set the style from a ThemeLoader or an ImgParam.
 * drawBody then fills the area from 0 to length1 with a background color and builds and caches
 * headBitmap, and drawTheme also places a scaled icon as footBitmap. The offsets array carries
 * positions from those passes to the later drawHeadFoot, drawStretched and drawAt calls, so those
 * draw something only after a body pass has built the bitmaps. release recycles both bitmaps and
 * zeroes the offsets, which forces a rebuild next time.
 */
package com.baidu.input.ime.params;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.ColorMatrixConstants;
import com.baidu.ThemeColors;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.ImePref;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

public class HeterotypeCandHandler {
    public Bitmap headBitmap, footBitmap;
    protected float scale;
    protected Paint paint;
    /**
     * Shared positions: 0 and 1 are the head's x and y, 3 is the head height less its scaled
     * bottom padding, 4 and 5 are the foot's x and y, and 6 and 7 are the length2 and length1 of
     * the last scaled pass.
     */
    protected int[] offsets = new int[8];
    /**
     * 10 means a plain color fill with no bitmap; 9 and 3 stretch around stretchRect, with 3
     * tiling the middle; any other value stretches the whole bitmap.
     */
    protected byte styleType;
    /**
     * color is used only by style 10. bgColor fills the area above the bar, and a value of 0 is
     * replaced by the skin's average color when the theme has a back bitmap.
     */
    protected int color, bgColor;
    protected int[] padding;
    protected Rect stretchRect;

    public HeterotypeCandHandler() {
        paint = new ImeBasePaint();
    }

    /**
     * Values are copied from the theme fields as they stand, including color from barPadding and
     * bgColor from backOffset.
     */
    public void applyTheme(ThemeLoader theme) {
        styleType = (byte) theme.barMode;
        color = theme.barPadding;
        bgColor = theme.backOffset;
        padding = theme.barPaddingArray;
        stretchRect = theme.barRect;
    }

    /**
     * The filter is shared through KeymapLoader and created once, on first need.
     */
    private void ensureNightFilter() {
        if (KeymapLoader.colorFilter == null) {
            KeymapLoader.colorFilter = new ColorMatrixColorFilter(ColorMatrixConstants.colorMatrix);
        }
    }

    /**
     * The shift from getOffsetY puts the higher of head and foot at y 0; for example, offsets[1]
     * of 40 and offsets[5] of 30 give -30, so the head lands at 10 and the foot at 0. In night
     * mode, the filter set on the passed paint is cleared again at the end.
     */
    public void drawHeadFoot(Canvas canvas, Paint paint) {
        ensureNightFilter();
        if (ImePref.nightMode) {
            paint.setColorFilter(KeymapLoader.colorFilter);
        }
        int beginY = getOffsetY(false);
        if (headBitmap != null && !headBitmap.isRecycled()) {
            canvas.drawBitmap(headBitmap, offsets[0], beginY + offsets[1], paint);
        }
        if (footBitmap != null && !footBitmap.isRecycled()) {
            canvas.drawBitmap(footBitmap, offsets[4], beginY + offsets[5], paint);
        }
        if (ImePref.nightMode) {
            paint.setColorFilter(null);
        }
    }

    /**
     * Splits headBitmap into its left and right halves. The left half starts at offsets[0] minus
     * Global.coolDownShort, and the right half ends at Global.keyboardWidthDefault plus
     * Global.coolDownShort minus offsets[0], so the two halves sit at mirrored distances from the
     * edges.
     */
    public void drawStretched(Canvas canvas, Paint paint, Rect src, Rect dst) {
        ensureNightFilter();
        if (ImePref.nightMode) {
            paint.setColorFilter(KeymapLoader.colorFilter);
        }
        int beginY = getOffsetY(false);
        if (headBitmap != null && !headBitmap.isRecycled()) {
            src.set(0, 0, headBitmap.getWidth() / 2, headBitmap.getHeight());
            dst.set(offsets[0] - Global.coolDownShort, offsets[1] + beginY, offsets[0] - Global.coolDownShort + src.width(), src.height() + beginY + offsets[1]);
            canvas.drawBitmap(headBitmap, src, dst, paint);
            src.set(headBitmap.getWidth() / 2, 0, headBitmap.getWidth(), headBitmap.getHeight());
            dst.set(Global.keyboardWidthDefault - headBitmap.getWidth() / 2 + Global.coolDownShort - offsets[0], offsets[1] + beginY,
                    Global.keyboardWidthDefault + Global.coolDownShort - offsets[0], beginY + src.height() + offsets[1]);
            canvas.drawBitmap(headBitmap, src, dst, paint);
        }
        if (ImePref.nightMode) {
            paint.setColorFilter(null);
        }
    }


    /**
     * Zeroing bgColor lets drawBody fall back to the skin's average color.
     */
    public void applyImg(ImgParam param) {
        styleType = 9;
        color = 0;
        bgColor = 0;
        padding = param.getPadding();
        stretchRect = param.paddingRect;
    }

    /**
     * Passing hasShadow as true keeps drawBody from setting the night filter for this body.
     */
    public void drawImg(Canvas canvas, int length1, int length2, ImgParam param) {
        applyImg(param);
        drawBody(canvas, length1, length2, param.bitmap, true);
        if (ImePref.nightMode) {
            paint.setColorFilter(null);
        }
    }

    /**
     * Returns the negative of the smaller of offsets[1] and offsets[5], which lifts the higher of
     * head and foot to 0. With isJQHide, when Global.intJQ is below the last length2, the last
     * length1 is added back; for example, offsets of 40 and 30 with a length1 of 60 give -30 + 60
     * = 30.
     */
    public int getOffsetY(boolean isJQHide) {
        if (offsets == null) {
            return 0;
        }
        int res = 0;
        if (offsets[5] < offsets[1]) {
            res = 0 - offsets[5];
        } else {
            res = 0 - offsets[1];
        }
        if (isJQHide
                && Global.intJQ < offsets[6]) {
            res = res + offsets[7];
        }
        return res;
    }

    /**
     * length1 is where the bar starts and length2 is where it ends, both measured from y 0.
     */
    private void drawBody(Canvas canvas, int length1, int length2, Bitmap bmp, boolean hasShadow) {
        if (styleType == 10) {
            paint.setColor(color);
            canvas.drawRect(Global.coolDownShort, 0f, Global.secondShort,
                    length2, paint);
        } else {
            if (length1 > 0) {
                if (bgColor == 0 && KeymapLoader.themeLoader != null && KeymapLoader.themeLoader.backBitmap != null) {
                    bgColor = ThemeColors.getSkinAverageColor();
                }
                int color = bgColor;
                if (ImePref.nightMode) {
                    color = GraphicsLibrary.changeToNightMode(color);
                }
                paint.setColor(color);
                canvas.drawRect(Global.coolDownShort, 0f, Global.secondShort, length1, paint);
            }
            if (length1 == length2) {
                // 缩放到0时就可以啥都别画了
                offsets[3] = offsets[5] = offsets[4] = offsets[1] = offsets[0] = 0;
            } else {
                offsets[6] = length2;
                offsets[7] = length1;
                // The scale maps the bitmap's height without its top and bottom padding onto
                // length2 - length1. For example, a 120 px bitmap with 10 px top and bottom
                // padding and lengths of 60 and 110 gives 50 / 100 = 0.5.
                int height = bmp.getHeight() - padding[1] - padding[3];
                int diffValue = length2 - length1;
                scale = (float) diffValue / height;
                paint.setAlpha(255);
                // The scaled head is rebuilt only when the bar height or Global.miniMapMode has
                // changed, or when the cached bitmap is missing or recycled. A lastHeight of 0
                // after release always forces a rebuild.
                if (lastHeight == 0 || lastHeight != diffValue || Global.miniMapMode != lastMode
                        || headBitmap == null || headBitmap.isRecycled()) {
                    lastMode = Global.miniMapMode;
                    lastHeight = diffValue;
                    headBitmap = buildScaled(bmp, scale);
                }
                // Shifts the head up and left by its scaled padding, so that its content starts at
                // length1 and at Global.coolDownShort. In the example above, a top padding of 10
                // places the head at 60 - 5 = 55.
                height = length1 - (int) (padding[1] * scale);
                int w = Global.coolDownShort - (int) (padding[0] * scale);
                offsets[3] = headBitmap.getHeight() - scaleValue(padding[3], scale);
                offsets[1] = length1 - scaleValue(padding[1], scale);
                offsets[0] = Global.coolDownShort - scaleValue(padding[0], scale);
                ensureNightFilter();
                if (!hasShadow) {
                    if (ImePref.nightMode) {
                        paint.setColorFilter(KeymapLoader.colorFilter);
                    }
                }
                canvas.drawBitmap(headBitmap, w, height, paint);
            }
        }
    }

    /**
     * A non-zero padding that rounds down to 0 keeps its unscaled value, so a 1 px padding at
     * scale 0.5 stays 1, while a 3 px padding becomes 1.
     */
    private int scaleValue(int paddingValue, float scale) {
        if (paddingValue != 0) {
            int newVal = (int) (paddingValue * scale);
            paddingValue = (newVal == 0 ? paddingValue : newVal);
        } else {
            paddingValue = 0;
        }
        return paddingValue;
    }

    private int lastHeight;
    private byte lastMode;

    /**
     * The output is as wide as the span from Global.coolDownShort to Global.secondShort plus the
     * scaled left and right padding, and as tall as the scaled bitmap; padding must be set before
     * this is called.
     */
    public Bitmap buildScaled(Bitmap bmp, float scale) {
        int dHeight = Math.round(bmp.getHeight() * scale);
        int dWidth = Math.round(bmp.getWidth() * scale);
        Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, dWidth, dHeight, true);
        int limit = (int) (Global.secondShort - Global.coolDownShort + (padding[0] + padding[2]) * scale);
        Bitmap buf = Bitmap.createBitmap(limit, dHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas();
        c.setBitmap(buf);
        switch (styleType) {
            case 9:
            case 3:
                // stretchRect is scaled and clamped to the scaled bitmap. A non-empty side that
                // rounds to zero width or height grows by one pixel; for example, left 10 and
                // width 1 at scale 0.4 give 4 and 4, and right then becomes 5.
                int left, right, top, bottom;
                Rect rc = new Rect(stretchRect);
                left = Math.round(rc.left * scale);
                right = Math.round(rc.width() * scale) + left;
                top = Math.round(rc.top * scale);
                bottom = Math.round(rc.height() * scale) + top;
                if (left < 0 || left > scaledBmp.getWidth())
                    left = 0;
                if (top < 0 || top > scaledBmp.getHeight())
                    top = 0;
                if (right < 0 || right > scaledBmp.getWidth())
                    right = scaledBmp.getWidth();
                if (bottom < 0 || bottom > scaledBmp.getHeight())
                    bottom = scaledBmp.getHeight();
                if (rc.left != rc.right && left == right) {
                    if (right + 1 <= scaledBmp.getWidth())
                        right++;
                    else
                        left--;
                }
                if (rc.top != rc.bottom && top == bottom) {
                    if (bottom + 1 <= scaledBmp.getHeight())
                        bottom++;
                    else
                        top--;
                }
                // The right edge slice starts here so that it ends at limit. Example: limit
                // 300, width 100, right 70 puts slice 70..100 at 270..300.
                int rightSliceStart = limit - (scaledBmp.getWidth() - right);
                // The left column is copied unscaled, and the right column is pinned to the right
                // edge. The middle column is stretched to fill the gap in three bands (above,
                // inside and below the rect), and for style 3 it is tiled instead of stretched.
                if (left > 0) {
                    Rect src = new Rect(0, 0, left, dHeight);
                    c.drawBitmap(scaledBmp, src, src, paint);
                }
                if (right < scaledBmp.getWidth())
                    c.drawBitmap(scaledBmp, new Rect(right, 0, scaledBmp.getWidth(), dHeight),
                            new Rect(rightSliceStart, 0, limit, dHeight), paint);
                if (left < right) {
                    if (styleType == 3) {
                        if (top > 0)
                            StyleParam.drawTiled(c, scaledBmp, new Rect(left, 0, right, top),
                                    new Rect(left, 0, rightSliceStart, top), null);
                        if (bottom < dHeight)
                            StyleParam.drawTiled(c, scaledBmp, new Rect(left, bottom, right, dHeight),
                                    new Rect(left, bottom, rightSliceStart, dHeight), null);
                        if (top < bottom)
                            StyleParam.drawTiled(c, scaledBmp, new Rect(left, top, right, bottom),
                                    new Rect(left, top, rightSliceStart, bottom), null);
                    } else {
                        if (top > 0)
                            c.drawBitmap(scaledBmp, new Rect(left, 0, right, top),
                                    new Rect(left, 0, rightSliceStart, top), paint);
                        if (bottom < scaledBmp.getHeight())
                            c.drawBitmap(scaledBmp, new Rect(left, bottom, right, dHeight),
                                    new Rect(left, bottom, rightSliceStart, dHeight), paint);
                        if (top < bottom)
                            c.drawBitmap(scaledBmp, new Rect(left, top, right, bottom),
                                    new Rect(left, top, rightSliceStart, bottom), paint);
                    }
                }
                break;
            default:
                // Without a stretch rect, the whole scaled bitmap is stretched to fill the output.
                c.drawBitmap(scaledBmp, null, new Rect(0, 0, limit, dHeight), paint);
                break;
        }
        return buf;
    }

    /**
     * The foot is placed relative to the head that drawBody has just positioned, so this order of
     * calls matters.
     */
    public void drawTheme(Canvas canvas, int length1, int length2, ThemeLoader theme) {
        applyTheme(theme);
        drawBody(canvas, length1, length2, theme.barBitmap, false);
        drawFoot(canvas, length1, length2, theme);
        if (ImePref.nightMode) {
            paint.setColorFilter(null);
        }
    }

    /**
     * Draws only when the theme has flag 8, the bar has height and the style is not 10; in those
     * cases drawBody has just built headBitmap, whose size the anchor uses. The icon is scaled by
     * the same factor as the body, and its position is stored in offsets[4] and offsets[5] for the
     * later redraw methods.
     */
    private void drawFoot(Canvas canvas, int length1, int length2, ThemeLoader theme) {
        int y = offsets[1];
        int x = offsets[0];
        if (theme.hasFlag(8) && length1 != length2 && styleType != 10) {
            if (scale == 1.0f) {
                // At scale 1 the theme's icon bitmap is copied without scaling.
                footBitmap = theme.iconBitmap.copy(Bitmap.Config.ARGB_8888, false);
            } else {
                footBitmap = Bitmap.createScaledBitmap(theme.iconBitmap,
                        (int) (theme.iconBitmap.getWidth() * scale), (int) (theme.iconBitmap.getHeight() * scale),
                        true);
            }
            // iconMode picks the anchor. For x: 1, 4, 7 use 0; 2, 5, 8 use half the head width;
            // others use the full width. For y: 1-3 use 0, 4-6 half the head height, others the
            // full height.
            int width = theme.iconMode != 1 && theme.iconMode != 4 && theme.iconMode != 7 ? theme.iconMode != 2 && theme.iconMode != 5 && theme.iconMode != 8 ? headBitmap
                    .getWidth() : (headBitmap.getWidth() >> 1)
                    : 0;
            int height = theme.iconMode != 1 && theme.iconMode != 2 && theme.iconMode != 3 ? theme.iconMode != 4 && theme.iconMode != 5 && theme.iconMode != 6 ? headBitmap
                    .getHeight() : (headBitmap.getHeight() >> 1)
                    : 0;
            int saveX = (int) (width + theme.iconPadding[0] * scale) + offsets[0];
            int saveY = (int) (height + theme.iconPadding[1] * scale) + offsets[1];
            canvas.drawBitmap(footBitmap, saveX, saveY, paint);
            offsets[5] = saveY;
            offsets[4] = saveX;
        }
    }

    /**
     * A lastHeight of 0 and a lastMode of -1 make the next drawBody rebuild the head.
     */
    public void release() {
        lastHeight = 0;
        lastMode = -1;
        if (headBitmap != null) {
            headBitmap.recycle();
            headBitmap = null;
        }
        if (footBitmap != null) {
            footBitmap.recycle();
            footBitmap = null;
        }
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = 0;
        }
    }

    public int getBodyHeight() {
        return offsets[3];
    }

    /**
     * Moves up by the body height so that the body's lower edge meets y. For example, a y of 200
     * with a body height of 50 draws both head and foot at 150, with the foot at x offsets[4].
     */
    public void drawAt(Canvas canvas, Paint paint, int y) {
        ensureNightFilter();
        if (ImePref.nightMode) {
            paint.setColorFilter(KeymapLoader.colorFilter);
        }
        y -= getBodyHeight();
        if (headBitmap != null && !headBitmap.isRecycled()) {
            canvas.drawBitmap(headBitmap, offsets[0], y, paint);
        }
        if (footBitmap != null && !footBitmap.isRecycled()) {
            canvas.drawBitmap(footBitmap, offsets[4], y, paint);
        }
        if (ImePref.nightMode) {
            paint.setColorFilter(null);
        }
    }
}
