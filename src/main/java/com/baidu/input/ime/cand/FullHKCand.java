/*
 * Lays out and draws the two paging arrows at the right end of a full-width hard-keyboard
 * candidate bar, and maps touches to regions. resize shrinks contentRect from the screen width by
 * the arrow area, the gap, the edge padding and two arrow offsets, then places the left arrow tip
 * arrowAreaWidth past the content and the right tip edgePadding in from bounds.right. hitTest
 * returns 4 inside the content and splits the arrow area at the midpoint between the two tips into
 * 2 and 3. drawBackgroundLayer checks those same codes in pressedAction to color each arrow.
 */
package com.baidu.input.ime.cand;

import android.graphics.Canvas;

import com.baidu.ServiceLocator3;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.pub.Global;

public final class FullHKCand extends AbsHKCand {
    /**
     * Arrow tip positions, computed in resize from contentRect and bounds.
     */
    private int leftArrowX;
    private int leftArrowY;
    private int rightArrowX;
    private int rightArrowY;
    private int arrowAreaWidth; // space between the content area and the left arrow
    private int gapWidth;
    private int edgePadding; // margin to the right of the right arrow
    /**
     * Arrow half-height and horizontal depth; contentRect reserves it twice.
     */
    private int arrowOffset;
    private boolean arrowsVisible;

    @Override
    public final void layoutContent() {
        // contentRect takes its top and bottom from bounds, so bounds must be set before layout.
        resize();
        arrowsVisible = true;
        paint.setTypeface(TypefaceUtils.getInstance().getTypeface());
        hasSideIcon = false;
    }

    public FullHKCand() {
        sizeFixed = false;
    }

    private void resize() {
        arrowOffset = (int) (6.6666666666f * Global.getScale());
        if (Global.imeService.skinStatus.getPadUtil().isPadMode()) {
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
        contentRect.set(1, bounds.top + 1, Global.screenWidth - 1, bounds.bottom - 1);
        // Example in portrait at scale 1: 22 + 11 + 24 + 6 + 6 = 69 pixels are reserved, so the
        // content ends 69 pixels before screenWidth - 1.
        contentRect.right -= arrowAreaWidth + gapWidth + edgePadding + arrowOffset + arrowOffset;

        leftArrowX = contentRect.right + arrowAreaWidth;
        leftArrowY = contentRect.centerY();
        rightArrowX = bounds.right - edgePadding;
        rightArrowY = leftArrowY;
    }

    @Override
    protected final void drawBackgroundLayer(Canvas canvas) {
        if (arrowsVisible) {
            StyleParam params = keyStyle;
            if (pressedAction == 2) {
                paint.setColor(params.pressedColor);
            } else {
                paint.setColor(params.normalColor);
                // The left arrow dims to alpha 128 when there are no candidates, and the right one
                // when hasNextCandidate is false.
                if (candEmpty) {
                    paint.setAlpha(128);
                }
            }
            // Sign 1 draws a left-pointing arrow, and sign -1 below draws a right-pointing one.
            drawArrow(canvas, 1, leftArrowX, leftArrowY);

            if (pressedAction == 3) {
                paint.setColor(params.pressedColor);
            } else {
                paint.setColor(params.normalColor);
                if (!hasNextCandidate()) {
                    paint.setAlpha(128);
                }
            }
            drawArrow(canvas, -1, rightArrowX, rightArrowY);

            // In hard-keyboard classic style a grey frame is drawn on the bottom, left and right
            // edges, leaving the top open.
            if (Global.isHardKeyboardMode() && ServiceLocator3.getState().isClassicStyle()) {
                paint.setColor(0xFFB3B3B3);
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, paint);
                canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paint);
                canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, paint);
            }
        }
    }

    @Override
    protected final byte hitTest(int x, int y) {
        if (arrowsVisible && bounds.contains(x, y)) {
            if (x > contentRect.right) {
                // Example: tips at 900 and 1000 split at 950, so x 940 returns 2 and x 960 returns
                // 3.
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
     * sign 1 draws arms going right from the tip (pointing left); sign -1 points right. paint
     * is shared, so its stroke width is restored.
     */
    private final void drawArrow(Canvas canvas, final int sign, int x, int y) {
        float earlierWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(Global.getScale());
        // Both arms end arrowOffset away in x and in y, giving arms at 45 degrees.
        final int xWithSign = x + arrowOffset * sign;
        canvas.drawLine(x, y, xWithSign, y - arrowOffset, paint);
        canvas.drawLine(x, y, xWithSign, y + arrowOffset, paint);
        paint.setStrokeWidth(earlierWidth);
    }
}
