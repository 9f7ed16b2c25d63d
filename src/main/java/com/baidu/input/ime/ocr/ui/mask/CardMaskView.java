/*
 * Darkens everything outside a centred, card-shaped frame, outlines the frame with corner marks,
 * and crops a bitmap to that frame on request. onSizeChanged computes the frame from the view
 * size. setAllScan instead widens the frame to the area between the tool bar and the bottom bar
 * and stops the mask from drawing. onMask reports the frame's vertical extent to the host and then
 * passes it the cropped bitmap. Touches fall through to the views underneath.
 */
package com.baidu.input.ime.ocr.ui.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.input.pub.SysInfo;

public class CardMaskView extends AbsMaskView {

    /**
     * Card size in pixels, recomputed on every size change.
     */
    public int cardWidth;
    public int cardHeight;
    private int cornerLength;
    private int cardTop;
    private int cardLeft;
    private int cardRight;
    private int cardBottom;

    private Paint maskPaint;
    private Paint mLinePaint;

    /**
     * Four rects tile the area outside the card: top and bottom span the full width, while left
     * and right cover only the card's rows.
     */
    private Rect leftMaskRect, topMaskRect, rightMaskRect, bottomMaskRect;
    /**
     * Stroke width in pixels, also used to inset the corner marks from the outline.
     */
    private int lineWidth = 3;
    /**
     * Keeps onDraw from drawing until the first size change has built the rects and paints.
     */
    private boolean initialized = false;
    /**
     * Once set, the flag stays true, so later size changes rebuild the card and then reapply the
     * full-scan bounds.
     */
    private boolean allScan = false;

    public CardMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // init overwrites the card edges from the new size, so setAllScan must run after it to
        // restore the full-scan bounds.
        init();
        if (allScan) {
            setAllScan();
        }
    }

    private void init() {
        // The card is 80dp narrower than the view, which leaves a 40dp margin on each side.
        cardWidth = getWidth() - SysInfo.dip2px(getContext(), 80);
        // card aspect ratio of 85.6 x 54
        cardHeight = (int) (cardWidth * 54 / 85.6);
        // The card is centred vertically and then raised by 35dp; for example, height 1800 and
        // cardHeight 630 at 70px per 35dp give 900 - 315 - 70 = 515.
        cardTop = getMeasuredHeight() / 2 - cardHeight / 2 -
                SysInfo.dip2px(getContext(), 35);
        cardLeft = (getMeasuredWidth() - cardWidth) / 2;
        cardBottom = cardTop + cardHeight;
        cardRight = cardLeft + cardWidth;

        topMaskRect = new Rect(0, 0, getMeasuredWidth(), cardTop);
        leftMaskRect = new Rect(0, cardTop, cardLeft, cardBottom);
        rightMaskRect = new Rect(cardRight, cardTop, getMeasuredWidth(), cardBottom);
        bottomMaskRect = new Rect(0, cardBottom, getMeasuredWidth(), getMeasuredHeight());

        cornerLength = SysInfo.dip2px(getContext(), 20);
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(lineWidth);
        mLinePaint.setAlpha(255);

        maskPaint = new Paint();
        // Translucent black fill for the area outside the card.
        maskPaint.setColor(0xa0000000);
        initialized = true;
    }

    @Override
    public void setAllScan() {
        // In full-scan mode the frame covers the full width between the tool bar and the bottom
        // bar; the mask rects keep their old bounds but are not drawn.
        cardLeft = 0;
        cardTop = toolBarHeight;
        cardRight = getWidth();
        cardBottom = getHeight() - bottomBarHeight;
        allScan = true;
        invalidate();
    }

    @Override
    public void onRest() {

    }

    @Override
    public void onMask(Bitmap bitmap) {
        // Does nothing without a host or a bitmap. The crop uses the current card edges in this
        // view's pixels, so the bitmap must reach at least the frame's bottom-right corner, or
        // Bitmap.createBitmap throws IllegalArgumentException.
        if (maskHostCallback != null && bitmap != null) {
            maskHostCallback.onMaskStart(cardTop, cardBottom);
            maskHostCallback.onMaskSuc(Bitmap.createBitmap(bitmap, cardLeft, cardTop, cardRight -
                    cardLeft, cardBottom - cardTop));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch for the views beneath.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The mask and frame are drawn only after init, outside full-scan mode, and when there is
        // no host or the host allows it.
        if ((maskHostCallback == null || maskHostCallback.allowDrawOther()) &&
                initialized && !allScan) {
            canvas.drawRect(bottomMaskRect, maskPaint);
            canvas.drawRect(leftMaskRect, maskPaint);
            canvas.drawRect(topMaskRect, maskPaint);
            canvas.drawRect(rightMaskRect, maskPaint);

            // The card outline is drawn first, then eight short strokes form an L at each corner,
            // inset by lineWidth. For example, with lineWidth 3 and cornerLength 40, the top-left
            // vertical stroke runs from (left+3, top+1) to (left+3, top+43); the ±2 terms shift
            // where each corner's two strokes begin.
            canvas.drawRect(cardLeft, cardTop, cardRight, cardBottom, mLinePaint);
            canvas.drawLine(cardLeft + lineWidth, cardTop + lineWidth - 2, cardLeft +
                            lineWidth, cardTop + lineWidth + cornerLength,
                    mLinePaint);
            canvas.drawLine(cardLeft + lineWidth + 2, cardTop + lineWidth, cardLeft +
                            cornerLength + lineWidth, cardTop + lineWidth,
                    mLinePaint);
            canvas.drawLine(cardLeft + lineWidth, cardBottom - lineWidth + 2, cardLeft +
                            lineWidth, cardBottom - cornerLength - lineWidth,
                    mLinePaint);
            canvas.drawLine(cardLeft + lineWidth, cardBottom - lineWidth, cardLeft +
                            cornerLength + lineWidth, cardBottom - lineWidth,
                    mLinePaint);
            canvas.drawLine(cardRight - lineWidth, cardTop + lineWidth - 2, cardRight -
                            lineWidth, cardTop + cornerLength + lineWidth,
                    mLinePaint);
            canvas.drawLine(cardRight - lineWidth - 2, cardTop + lineWidth, cardRight -
                            cornerLength - lineWidth, cardTop + lineWidth,
                    mLinePaint);
            canvas.drawLine(cardRight - lineWidth, cardBottom - lineWidth, cardRight - lineWidth,
                    cardBottom - cornerLength - lineWidth, mLinePaint);
            canvas.drawLine(cardRight - lineWidth + 2, cardBottom - lineWidth, cardRight -
                            cornerLength - lineWidth, cardBottom - lineWidth,
                    mLinePaint);
        }
    }
}
