package com.baidu.input.ime.cand;

import android.graphics.Canvas;

import com.baidu.ServiceLocator3;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.pub.Global;

/**
 * Full-width candidate bar. Page arrows are placed in space reserved at its right end.
 */
public final class FullHKCand extends AbsHKCand {
    private int leftArrowX;
    private int leftArrowY;
    private int rightArrowX;
    private int rightArrowY;
    private int arrowAreaWidth; // space between the content area and the left arrow
    private int gapWidth;
    private int edgePadding; // margin to the right of the right arrow
    private int arrowOffset;

    @Override
    protected final void layoutContent() {
        resize();
        candPaint.setTypeface(TypefaceUtils.getInstance().getTypeface());
        hasSideIcon = false;
    }

    public FullHKCand() {
        sizeFixed = false;
    }

    private void resize() {
        arrowOffset = (int) (6.6666666666f * Global.getScale());
        if (Global.isPadMode) {
            arrowAreaWidth = (int) (15 * Global.getScale());
            edgePadding = (int) (15 * Global.getScale());
            gapWidth = (int) (6.6666666666f * Global.getScale());
        } else if (Global.isLandscape) {
            arrowAreaWidth = (int) (8.3333333333f * Global.getScale());
            edgePadding = (int) (24 * Global.getScale());
            gapWidth = (int) (6.6666666666f * Global.getScale());
        } else {
            arrowAreaWidth = (int) (22.6666666666f * Global.getScale());
            edgePadding = (int) (24 * Global.getScale());
            gapWidth = (int) (11.6666666666f * Global.getScale());
        }
        // The content starts as the whole screen width inside a 1 px border. Its right side then
        // gives up room for the arrows. For example, portrait at scale 3 reserves 68+35+72+20+20 =
        // 215 px.
        contentRect.set(1, candRect.top + 1, Global.screenWidth - 1, candRect.bottom - 1);
        contentRect.right -= arrowAreaWidth + gapWidth + edgePadding + arrowOffset + arrowOffset;

        // The left arrow tip sits arrowAreaWidth past the content. The right arrow tip sits
        // edgePadding in from the bar's right edge.
        leftArrowX = contentRect.right + arrowAreaWidth;
        leftArrowY = contentRect.centerY();
        rightArrowX = candRect.right - edgePadding;
        rightArrowY = leftArrowY;
    }

    @Override
    protected final void drawBackgroundLayer(Canvas canvas) {
        if (arrowsVisible) {
            short type = keyConfig.styleTable
                .getCurrentEntry()
                .styleId;
            StyleParam params = KeymapLoader.rootCss.getStyle(type);
            if (pressedArrow == 2) {
                candPaint.setColor(params.pressedColor);
            } else {
                candPaint.setColor(params.normalColor);
                if (leftArrowDisabled) {
                    // setAlpha must follow setColor, because setColor replaces the alpha. Disabled
                    // arrows are drawn at half opacity.
                    candPaint.setAlpha(128);
                }
            }
            drawArrow(canvas, 1, leftArrowX, leftArrowY);

            if (pressedArrow == 3) {
                candPaint.setColor(params.pressedColor);
            } else {
                candPaint.setColor(params.normalColor);
                if (rightArrowDisabled) {
                    candPaint.setAlpha(128);
                }
            }
            drawArrow(canvas, -1, rightArrowX, rightArrowY);

            if (Global.isHardKeyboardMode() && ServiceLocator3.getState().isClassicStyle()) {
                candPaint.setColor(0xFFB3B3B3);
                canvas.drawLine(candRect.left, candRect.bottom, candRect.right, candRect.bottom, candPaint);
                canvas.drawLine(candRect.left, candRect.top, candRect.left, candRect.bottom, candPaint);
                canvas.drawLine(candRect.right, candRect.top, candRect.right, candRect.bottom, candPaint);
            }
        }
    }

    @Override
    protected final byte resolveTouch(int x, int y) {
        // Return codes: 2 is the left arrow, 3 the right arrow, 4 the content, and 0 is outside
        // the bar or arrows hidden. The arrow area is split at the midpoint between the two tips.
        if (arrowsVisible && candRect.contains(x, y)) {
            if (x > contentRect.right) {
                if (x < (leftArrowX + rightArrowX) / 2) {
                    return (byte) 2;
                } else {
                    return (byte) 3;
                }
            } else {
                return (byte) 4;
            }
        } else {
            return (byte) 0;
        }
    }

    /**
     * sign 1 draws arms going right from the tip (pointing left); sign -1 points right. candPaint
     * is shared, so its stroke width is restored.
     */
    private final void drawArrow(Canvas canvas, final int sign, int x, int y) {
        float earlierWidth = candPaint.getStrokeWidth();
        candPaint.setStrokeWidth(Global.getScale());
        final int xWithSign = x + arrowOffset * sign;
        canvas.drawLine(x, y, xWithSign, y - arrowOffset, candPaint);
        canvas.drawLine(x, y, xWithSign, y + arrowOffset, candPaint);
        candPaint.setStrokeWidth(earlierWidth);
    }
}
