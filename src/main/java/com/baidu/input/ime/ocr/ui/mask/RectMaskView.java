/*
 * Shows a movable, resizable crop rectangle over a dimmed overlay with a 3x3 grid, and crops the
 * supplied bitmap to it. onSizeChanged centres a default-size rectangle. A touch down selects a
 * target: the inner move zone or one of four corner handles. Each move then shifts edges through
 * the four adjust methods, which clamp to the view width and to the band between the toolbar and
 * the bottom bar while keeping a minimum size. Hit zones are rebuilt on release. onMask reports
 * the crop's top and bottom, then delivers the cropped bitmap, and posting this view delivers
 * onMaskChange to the host.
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

import com.baidu.input.pub.SysInfo;

/**
 * Implements Runnable so that posting itself sends onMaskChange to the host on the UI thread
 * during drags.
 */
public class RectMaskView extends AbsMaskView implements Runnable {

    private int cornerRadius;
    private int borderStrokeWidth;
    private int gridStrokeWidth;
    /**
     * All sizes here are dp converted to pixels once in init.
     */
    private int defaultWidth;
    private int minWidth;
    private int minHeight;
    private int handleSize;
    private int maskColor;

    private int mDefaultHeight;
    private int lastTouchX;
    private int lastTouchY;

    /**
     * The crop rectangle's edges in view coordinates, clamped by the adjust methods to x from 0 to
     * getWidth() and y from toolBarHeight to getHeight() minus bottomBarHeight.
     */
    private int cropLeft, cropTop, cropRight, cropBottom;

    private Paint paint;
    private Path path;

    /**
     * isDragging is set on touch down when any target was hit, and it is also onTouchEvent's
     * return value.
     */
    private boolean isDragging, isDragMoving;

    private boolean isDragTopLeft;
    private boolean isDragTopRight;
    private boolean isDragBottomRight;
    private boolean isDragBottomLeft;

    /**
     * moveRect is the crop rectangle narrowed by handleSize on the left and right, and each handle
     * is a square of side twice handleSize centred on a corner.
     */
    private Rect moveRect;
    private Rect topLeftHandle;
    private Rect topRightHandle;
    private Rect bottomRightHandle;
    private Rect bottomLeftHandle;

    public RectMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        Context context = getContext();

        cornerRadius = SysInfo.dip2px(context, 8);
        borderStrokeWidth = SysInfo.dip2px(context, 2);
        gridStrokeWidth = SysInfo.dip2px(context, 1);
        defaultWidth = SysInfo.dip2px(context, 287);
        mDefaultHeight = SysInfo.dip2px(context, 191);
        minWidth = SysInfo.dip2px(context, 33);
        minHeight = SysInfo.dip2px(context, 33);
        handleSize = SysInfo.dip2px(context, 15);

        moveRect = new Rect();
        topLeftHandle = new Rect();
        topRightHandle = new Rect();
        bottomRightHandle = new Rect();
        bottomLeftHandle = new Rect();

        paint = new Paint();
        paint.setAntiAlias(true);

        path = new Path();

        maskColor = Color.argb(0x55, 0x00, 0x00, 0x00);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: at density 3, defaultWidth is 861 px; with w=1080, cropLeft = (int)(219/2) =
        // 109 and cropRight = 970.
        cropLeft = (int) ((w - defaultWidth) * 1f / 2f);
        cropRight = cropLeft + defaultWidth;

        // The default height is centred in the full view height, not in the band between the bars.
        cropTop = (int) ((h - mDefaultHeight) * 1f / 2f);
        cropBottom = cropTop + mDefaultHeight;

        updateHandleRects(cropLeft, cropTop, cropRight, cropBottom);
    }

    @Override
    public void setAllScan() {
        // Whole-area mode: the crop spans the full width and the full band between the toolbar and
        // the bottom bar.
        cropLeft = 0;
        cropTop = toolBarHeight;
        cropRight = getWidth();
        cropBottom = getHeight() - bottomBarHeight;
        updateHandleRects(cropLeft, cropTop, cropRight, cropBottom);
        invalidate();
    }

    @Override
    public void onRest() {
    }

    @Override
    public void onMask(Bitmap bmp) {
        if (maskHostCallback == null || bmp == null)
            return;

        // The host is told the vertical band before the cropped bitmap arrives.
        maskHostCallback.onMaskStart(cropTop, cropBottom);

        // Crop coordinates are view pixels, so bmp must cover the crop rectangle or
        // Bitmap.createBitmap throws IllegalArgumentException.
        maskHostCallback.onMaskSuc(Bitmap.createBitmap(bmp, cropLeft, cropTop, cropRight
                - cropLeft, cropBottom - cropTop));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Hit zones are rebuilt only on release, so during a drag they stay where the
                // gesture began.
                updateHandleRects(cropLeft, cropTop, cropRight, cropBottom);
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchX = (int) event.getX();
                lastTouchY = (int) event.getY();

                // All flags are cleared before hit testing so that at most one target is active
                // per gesture.
                isDragTopLeft =
                        isDragBottomLeft =
                                isDragTopRight =
                                        isDragBottomRight =
                                                isDragMoving = false;

                if (moveRect.contains(lastTouchX, lastTouchY)) {
                    isDragMoving = true;

                } else if (topLeftHandle.contains(lastTouchX, lastTouchY)) {
                    isDragTopLeft = true;

                } else if (bottomLeftHandle.contains(lastTouchX, lastTouchY)) {
                    isDragBottomLeft = true;

                } else if (topRightHandle.contains(lastTouchX, lastTouchY)) {
                    isDragTopRight = true;

                } else if (bottomRightHandle.contains(lastTouchX, lastTouchY)) {
                    isDragBottomRight = true;
                }

                isDragging = isDragMoving || isDragTopLeft || isDragBottomLeft || isDragTopRight
                                || isDragBottomRight;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) event.getX() - lastTouchX;
                int deltaY = (int) event.getY() - lastTouchY;

                // The leading edge is adjusted first so the trailing edge's move-mode check sees
                // whether it hit the limit. Example: bottom limit 1800, cropBottom 1790, deltaY
                // 20: the bottom clamps to 1800, then adjustTop finds cropBottom not below 1800
                // and leaves the top in place.
                if (deltaY > 0) {
                    adjustBottom(deltaY);
                    adjustTop(deltaY);
                } else if (deltaY < 0) {
                    adjustTop(deltaY);
                    adjustBottom(deltaY);
                }

                if (deltaX > 0) {
                    adjustRight(deltaX);
                    adjustLeft(deltaX);
                } else if (deltaX < 0) {
                    adjustLeft(deltaX);
                    adjustRight(deltaX);
                }

                // The last position is updated on each move, even when no target is active.
                lastTouchX = (int) event.getX();
                lastTouchY = (int) event.getY();

                // The adjust methods change nothing without an active flag, so redraw and host
                // notification happen only for a real drag.
                if (isDragging) {
                    invalidate();
                    this.post(this);
                }
                break;
        }

        // Returning false on a down that hit no target means the rest of that gesture is not
        // delivered to this view.
        return isDragging;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (maskHostCallback == null || maskHostCallback.allowDrawOther()) {
            drawMask(cropLeft, cropTop, cropRight, cropBottom, canvas);
            drawHandles(cropLeft, cropTop, cropRight, cropBottom, canvas);
            drawGrid(cropLeft, cropTop, cropRight, cropBottom, canvas);
        }
    }

    private void drawMask(int left, int top, int right, int bottom, Canvas canvas) {
        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL);
        // The overlay and crop rectangle are drawn in their own layer so the xfermode only affects
        // the overlay. The paint is shared, so the xfermode is cleared after restore to let the
        // handles and grid draw normally.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint); // draw mask
        paint.setXfermode(xfermode);

        canvas.drawRect(left, top, right, bottom, paint); // draw
                                                          // rect
        canvas.restore();
        paint.setXfermode(null);
    }

    private void drawHandles(int left, int top, int right, int bottom, Canvas canvas) {

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // White discs mark the four corners, then a border stroke outlines the crop.
        canvas.drawCircle(left, top, cornerRadius, paint);
        canvas.drawCircle(right, top, cornerRadius, paint);
        canvas.drawCircle(right, bottom, cornerRadius, paint);
        canvas.drawCircle(left, bottom, cornerRadius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderStrokeWidth);

        // drawHandles and drawGrid share the path, so each resets it before use.
        path.reset();
        path.moveTo(left, top);
        path.lineTo(right, top);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);
        path.lineTo(left, top);
        canvas.drawPath(path, paint);
    }

    private void drawGrid(int left, int top, int right, int bottom, Canvas canvas) {

        final int height = bottom - top;
        final int width = right - left;

        path.reset();

        // Example: with a height of 600, the horizontal grid lines sit at top+200 and top+400.
        path.moveTo(left, top + height * 1f / 3f);
        path.lineTo(right, top + height * 1f / 3f);

        path.moveTo(left, top + height * 2f / 3f);
        path.lineTo(right, top + height * 2f / 3f);

        path.moveTo(left + width * 1f / 3f, top);
        path.lineTo(left + width * 1f / 3f, bottom);

        path.moveTo(left + width * 2f / 3f, top);
        path.lineTo(left + width * 2f / 3f, bottom);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(gridStrokeWidth);

        canvas.drawPath(path, paint);
    }

    private void updateHandleRects(int left, int top, int right, int bottom) {
        moveRect.left = left + handleSize;
        moveRect.top = top;
        moveRect.right = right - handleSize;
        moveRect.bottom = bottom;

        topLeftHandle.left = left - handleSize;
        topLeftHandle.top = top - handleSize;
        topLeftHandle.right = left + handleSize;
        topLeftHandle.bottom = top + handleSize;

        topRightHandle.left = right - handleSize;
        topRightHandle.top = top - handleSize;
        topRightHandle.right = right + handleSize;
        topRightHandle.bottom = top + handleSize;

        bottomRightHandle.left = right - handleSize;
        bottomRightHandle.top = bottom - handleSize;
        bottomRightHandle.right = right + handleSize;
        bottomRightHandle.bottom = bottom + handleSize;

        bottomLeftHandle.left = left - handleSize;
        bottomLeftHandle.top = bottom - handleSize;
        bottomLeftHandle.right = left + handleSize;
        bottomLeftHandle.bottom = bottom + handleSize;
    }

    private void adjustLeft(int deltaX) {
        // In move mode the left edge follows unless the right edge already touches the view's
        // right side and the drag goes right. Example: cropRight 500, minWidth 99, cropLeft 390,
        // deltaX +20: 410+99 is not below 500, so cropLeft becomes 401.
        if (isDragMoving && cropRight < getWidth() || isDragMoving && deltaX < 0 || isDragTopLeft
                        || isDragBottomLeft) {
            if (cropLeft + deltaX > 0) {
                if (cropLeft + deltaX + minWidth < cropRight) {
                    cropLeft = cropLeft + deltaX;
                } else {
                    cropLeft = cropRight - minWidth;
                }
            } else {
                cropLeft = 0;
            }
        }
    }

    private void adjustRight(int deltaX) {
        if (isDragMoving && cropLeft > 0 || isDragMoving && deltaX > 0 || isDragTopRight
                        || isDragBottomRight) {
            // The right edge is capped at getWidth() and kept more than minWidth right of
            // cropLeft, falling back to exactly cropLeft + minWidth.
            if (cropRight + deltaX < getWidth()) {
                if (cropRight + deltaX - cropLeft > minWidth) {
                    cropRight = cropRight + deltaX;
                } else {
                    cropRight = cropLeft + minWidth;
                }
            } else {
                cropRight = getWidth();
            }
        }
    }

    private void adjustTop(int deltaY) {
        // The top edge is bounded below by toolBarHeight, and in move mode it stays put when the
        // bottom edge already touches the bottom bar and the drag goes down.
        if (isDragMoving && cropBottom < getHeight() - bottomBarHeight || isDragMoving && deltaY < 0
                        || isDragTopLeft || isDragTopRight) {
            if (cropTop + deltaY > toolBarHeight) {
                if (cropTop + deltaY + minHeight < cropBottom) {
                    cropTop = cropTop + deltaY;
                } else {
                    cropTop = cropBottom - minHeight;
                }
            } else {
                cropTop = toolBarHeight;
            }
        }
    }

    private void adjustBottom(int deltaY) {
        if (isDragMoving && cropTop > toolBarHeight || isDragMoving && deltaY > 0
                        || isDragBottomRight || isDragBottomLeft) {
            // The bottom edge is capped at the top of the bottom bar and kept more than minHeight
            // below cropTop.
            if (cropBottom + deltaY < getHeight() - bottomBarHeight) {
                if (cropBottom + deltaY - cropTop > minHeight) {
                    cropBottom = cropBottom + deltaY;
                } else {
                    cropBottom = cropTop + minHeight;
                }
            } else {
                cropBottom = getHeight() - bottomBarHeight;
            }
        }
    }

    @Override
    public void run() {
        if (maskHostCallback != null)
            maskHostCallback.onMaskChange();
    }

}
