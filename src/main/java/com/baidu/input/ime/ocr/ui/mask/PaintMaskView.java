/*
 * Lets the user paint strokes over a dimmed overlay to mark a region for recognition, then hands a
 * bitmap and its vertical band to the host callback. Each drag move extends a Path, widens the
 * scanTop/scanBottom band and posts this view so the host gets onMaskChange. onDraw composites the
 * path onto the overlay, and onMask sends either the original bitmap or a new one built from the
 * bitmap, a white layer and the path. The maskPaint colour is a shared mode flag:
 * Color.TRANSPARENT means whole-area mode, set by setAllScan and cleared by onRest. A reset button
 * in the lower right shows once a stroke exists or whole-area mode is on.
 */
package com.baidu.input.ime.ocr.ui.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.ActionLogger;
import com.baidu.input.R;
import com.baidu.input.pub.SysInfo;

/**
 * Implements Runnable so it can post itself, which delivers onMaskChange to the host on the UI
 * thread after each drag move.
 */
public class PaintMaskView extends AbsMaskView implements Runnable {
    private String resetText;

    private int resetBtnColor;

    private int resetTextPaddingX;
    private int resetTextPaddingY;
    private int resetBtnMargin;
    private int resetBtnInset;
    private int resetTextSize;

    /**
     * The colour of maskPaint is semi-transparent black while painting and Color.TRANSPARENT in
     * whole-area mode, and several methods read it to pick their branch.
     */
    private Paint maskPaint, pathPaint, resetBtnPaint;
    private Path path;
    private Rect resetBtnRect;

    /**
     * touchDownInResetBtn remembers where the gesture began, so a release on the button only
     * resets when the press also started on it.
     */
    private boolean isTouchInResetBtn;
    private boolean touchDownInResetBtn;
    private boolean needDrawResetBtn;

    private int paintStrokeWidth;

    /**
     * Vertical extent of the painted stroke in view pixels; 0 means no move has been tracked yet.
     */
    private int scanTop;
    private int scanBottom;

    public PaintMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        resetText = getResources().getString(R.string.ocr_mask_reset);

        resetBtnColor = Color.argb(0x66, 0x00, 0x00, 0x00);

        resetTextPaddingX = SysInfo.dip2px(getContext(), 7);
        resetTextPaddingY = SysInfo.dip2px(getContext(), 27);

        resetBtnMargin = SysInfo.dip2px(getContext(), 63);
        resetBtnInset = SysInfo.dip2px(getContext(), 20);

        resetTextSize = SysInfo.dip2px(getContext(), 15);

        // onMask widens the reported band by half of this width on each side, because a stroke
        // reaches half its width beyond the touch points.
        paintStrokeWidth = SysInfo.dip2px(getContext(), 23);

        pathPaint = new Paint();
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(paintStrokeWidth);
        pathPaint.setAntiAlias(true);
        pathPaint.setXfermode(xfermode);

        maskPaint = new Paint();
        maskPaint.setColor(Color.argb(0x55, 0x00, 0x00, 0x00));
        maskPaint.setStyle(Paint.Style.FILL);

        resetBtnPaint = new Paint();
        resetBtnPaint.setTextSize(resetTextSize);
        resetBtnPaint.setAntiAlias(true);

        resetBtnRect = new Rect();

        path = new Path();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The button is a square measured in from the view's right edge and from the top of the
        // bottom bar, between resetBtnMargin and resetBtnInset; at density 2 that is 126 to 40 px
        // in, an 86 px square, in local coordinates as onDraw uses.
        resetBtnRect.left = right - left - resetBtnMargin;
        resetBtnRect.top = bottom - top - resetBtnMargin - bottomBarHeight;
        resetBtnRect.right = right - left - resetBtnInset;
        resetBtnRect.bottom = bottom - top - resetBtnInset - bottomBarHeight;
    }

    @Override
    public void setAllScan() {
        // Whole-area mode: the band spans from the toolbar to the bottom bar, and the transparent
        // overlay colour both hides the dimming and marks the mode.
        scanTop = toolBarHeight;
        scanBottom = getHeight() - bottomBarHeight;
        maskPaint.setColor(Color.TRANSPARENT);
        updateNeedDrawResetBtn();
        invalidate();
    }

    @Override
    public void onRest() {
        // Zeroing the band lets the next drag restart its min/max tracking.
        scanTop = scanBottom = 0;
        path.reset();
        maskPaint.setColor(Color.argb(0x55, 0x00, 0x00, 0x00));
        updateNeedDrawResetBtn();
        invalidate();
    }

    @Override
    public void onMask(Bitmap bmp) {
        if (maskHostCallback == null || bmp == null)
            return;

        // With no stroke drawn it falls back to whole-area mode, so the host receives the full
        // band.
        if (path.isEmpty()) {
            setAllScan();

            maskHostCallback.onMaskStart(scanTop, scanBottom);
        } else {
            maskHostCallback.onMaskStart(scanTop
                            - (int) (paintStrokeWidth / 2f),
                    scanBottom + (int) (paintStrokeWidth / 2f));
        }

        // In whole-area mode the original bitmap is passed through unchanged.
        if (maskPaint.getColor() == Color.TRANSPARENT) {
            maskHostCallback.onMaskSuc(bmp);
        } else {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            // The result has the view's size and bmp is drawn at 0,0, so bmp is taken to be in
            // view pixel coordinates.
            Bitmap resBmp = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(resBmp);
            canvas.drawBitmap(bmp, 0, 0, null);
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                    Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                            | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                            | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setXfermode(xfermode);
            canvas.drawPath(path, pathPaint);
            canvas.restoreToCount(layer);
            maskHostCallback.onMaskSuc(resBmp);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // y is clamped between the toolbar and the bottom bar so strokes and band bounds stay out
        // of the bars; x is not clamped.
        if (y < toolBarHeight) {
            y = toolBarHeight;
        } else if (y > getHeight() - bottomBarHeight) {
            y = getHeight() - bottomBarHeight;
        }
        // The button is only hit-tested while it is visible.
        isTouchInResetBtn = needDrawResetBtn && resetBtnRect.contains(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownInResetBtn = isTouchInResetBtn;
                if (!isTouchInResetBtn) {
                    path.moveTo(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isTouchInResetBtn && !isTouchInResetBtn) {
                    // A gesture that began on the button and slid off starts a new subpath here,
                    // rather than joining the previous stroke.
                    if (touchDownInResetBtn) {
                        path.moveTo(x, y);
                        touchDownInResetBtn = false;
                    }
                    // onMaskChange is queued on each move, even in whole-area mode where the path
                    // is not extended.
                    post(this);
                    if (maskPaint.getColor() != Color.TRANSPARENT) {
                        path.lineTo(x, y);
                        updateNeedDrawResetBtn();
                        // Example: the first move at y=300 sets both bounds to 300, a later y=250
                        // lowers scanTop to 250, and y=420 raises scanBottom to 420.
                        if (scanTop == 0) {
                            scanTop = y;
                        } else if (y < scanTop) {
                            scanTop = y;
                        }
                        if (scanBottom == 0) {
                            scanBottom = y;
                        } else if (y > scanBottom) {
                            scanBottom = y;
                        }
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // It resets only when both the press and the release were on the button; any other
                // release records a counter.
                if (!isTouchInResetBtn || !touchDownInResetBtn) {
                    // record the mask action
                    ActionLogger.getInstance().addCount(688);
                } else {
                    onRest();
                }
                break;
        }
        // It always consumes the event so the view keeps receiving the move and up events of the
        // gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn while a host is set that disallows extra drawing.
        if (maskHostCallback == null || maskHostCallback.allowDrawOther()) {
            // The overlay and path go into their own layer so the path's xfermode acts only on the
            // overlay, not on what lies under this view.
            canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                    Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                            | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                            | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.drawRect(0, 0, getWidth(), getHeight(),
                    maskPaint);
            canvas.drawPath(path, pathPaint);
            canvas.restore();

            if (needDrawResetBtn) {
                resetBtnPaint.setColor(resetBtnColor);
                resetBtnPaint.setStyle(Paint.Style.FILL);
                // The circle is inscribed in resetBtnRect, and the label is offset from its
                // top-left corner by the padding.
                canvas.drawCircle(resetBtnRect.centerX(), resetBtnRect.centerY(),
                        resetBtnRect.width() * 1f / 2f, resetBtnPaint);

                resetBtnPaint.setColor(Color.WHITE);
                resetBtnPaint.setStyle(Paint.Style.FILL);

                canvas.drawText(resetText, resetBtnRect.left + resetTextPaddingX, resetBtnRect.top
                        + resetTextPaddingY, resetBtnPaint);
            }
        }
    }

    /**
     * This sets visibility directly until the next updateNeedDrawResetBtn recomputes it.
     */
    public void setNeedDrawResetBtn(boolean needDraw) {
        this.needDrawResetBtn = needDraw;
        invalidate();
    }


    public void updateNeedDrawResetBtn() {
        // The button is visible once the path has content or whole-area mode is on.
        needDrawResetBtn = !path.isEmpty() || maskPaint.getColor() == Color.TRANSPARENT;
        invalidate();
    }

    @Override
    public void run() {
        if (maskHostCallback != null)
            maskHostCallback.onMaskChange();
    }
}
