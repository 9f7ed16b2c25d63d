/*
 * Lets the user frame and crop a bitmap. An outer LinearLayout hosts one full-size anonymous
 * ImageView that draws the picture through a matrix, dims everything outside a centered crop frame
 * and paints cancel, rotate and confirm labels along the top. onLayout sizes the frame from the
 * view size and hwScale and flags a rebuild, and the next onDraw runs init, which fits the image
 * so it covers the frame. Drags and pinches then move or zoom the matrix while keeping the frame
 * covered, and confirm hands the framed pixels to the save listener. Touches are ignored until a
 * valid layout and init have both happened.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;

/**
 * view of crop image.
 *
 */
public class CropImageView extends LinearLayout {

    /**
     * Height-to-width ratio of the crop frame. Only onLayout reads it, so a new value applies at
     * the next layout pass that reports a change.
     */
    private float hwScale = 0.6f;
    /**
     * Rotation in degrees, applied about the view center by init. The rotate label adds 90 each
     * time without wrapping, so readers reduce it with % 180 or % 360.
     */
    private int rotation = 0;

    private AccessibilityManager accessibilityManager;

    /**
     * Each listener may stay null; the touch handler checks before calling any of them.
     */
    public OnSaveButtonClickListener onSaveButtonClickListener;
    public OnBackButtonClickListener onBackButtonClickListener;
    public OnRotateButtonClickListener onRotateButtonClickListener;


    /**
     * Receives the frame interior cut from the rendered view when confirm is released.
     */
    public interface OnSaveButtonClickListener {
        public void onSaveButtonClick(Bitmap newBitmap);
    }

    public interface OnBackButtonClickListener {
        public void onBackButtonClick();
    }

    public interface OnRotateButtonClickListener {
        public void onRotateButtonClick();
    }

    /**
     * The crop surface. It owns the bitmap, the matrix and all touch state, while rotation,
     * hwScale and the listeners belong to the enclosing view.
     */
    ImageView imageView = new ImageView(getContext()) {
        private Bitmap bitmap;

        private Paint paint = new ImeBasePaint();
        private Paint textPaint = new ImeBasePaint();

        private Rect cancelRect;
        private Rect rotateRect;
        private Rect confirmRect;

        private int mWidth;
        private int mHeight;
        private int cropWidth;
        private int cropHeight;

        // -1 means idle, 0 a one-finger drag and 1 a two-finger pinch. Down and pointer events set
        // it, and ACTION_MOVE reads it to choose between moving and zooming.
        private int touchMode = -1;
        private float touchX;
        private float touchY;
        private float secondX;
        private float secondY;

        // Pointer positions from the previous event. Drags and pinches work from the change since
        // then, not since the gesture began.
        private float lastX;
        private float lastY;
        private float lastSecondX;
        private float lastSecondY;

        private Matrix mMatrix = new Matrix();

        private boolean needsInit = true;
        // Scale that init computed to make the image just cover the frame. A pinch may never bring
        // the on-axis scale down to this value or below.
        private float baseScale;

        // Scratch buffer for Matrix.getValues: indices 0 and 4 hold scale, 1 and 3 skew, 2 and 5
        // translation. After a 90 or 270 degree turn the scale moves into the skew slots.
        private float[] matrixValues = new float[9];
        private int imageWidth;
        private int imageHeight;
        // Outline width in pixels. Confirm insets the cut by this amount on every side, so the
        // white outline is left out of the result.
        private int strokeWidth = 2;


        // Both flags gate onTouchEvent. sizeValid is set only after a layout gave a positive size
        // on whichever side decides the frame.
        private boolean initialized = false;
        private boolean sizeValid = false;

        // Requesting a rebuild also clears initialized, so touches are ignored until init has
        // rebuilt the matrix and the label rects.
        private void setNeedsInit(boolean needsInit) {
            this.needsInit = needsInit;
            if (needsInit) {
                initialized = false;
            }
        }

        private boolean needsInit() {
            return needsInit;
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            // Records the source size in image pixels for init's fit and for the drag bounds, and
            // leaves the actual fitting to the next draw.
            imageHeight = bm.getHeight();
            imageWidth = bm.getWidth();
            bitmap = bm;
            setNeedsInit(true);
            invalidate();
        }

        // First translates the image so it sits centered, then scales and rotates about the view
        // center so it stays centered. The scale is the larger of the two frame-to-image ratios,
        // so both frame sides are covered; with a quarter turn the image sides swap. Example: a
        // 400x300 image and a 900x540 frame give max(1.8, 2.25) = 2.25 unrotated and max(1.35, 3)
        // = 3 at 90 degrees.
        private void init() {
            setScaleType(ScaleType.MATRIX);
            mMatrix = new Matrix();

            int tempLx = (getWidth() - imageWidth) / 2;
            int tempLy = (getHeight() - imageHeight) / 2;
            mMatrix.setTranslate(tempLx, tempLy);
            float scale = 0;
            if (rotation % 180 == 0) {
                scale = Math.max((float) cropHeight / imageHeight, (float) cropWidth / imageWidth);
            } else {
                scale = Math.max((float) cropHeight / imageWidth, (float) cropWidth / imageHeight);
            }
            mMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            mMatrix.postRotate(rotation, getWidth() / 2, getHeight() / 2);
            this.setImageMatrix(mMatrix);
            // Calling the superclass setter gives ImageView the bitmap without re-entering the
            // override, which would set needsInit again.
            super.setImageBitmap(bitmap);
            baseScale = scale;

            // Label boxes are a fifteenth of the shorter side tall and start 30 px down. Cancel
            // takes the left fifth, rotate the middle fifth and confirm the right fifth. In a
            // 1000x1000 view each box is 66 px tall, so cancel spans x 0–200 and y 30–96.
            int labelBoxHigh = Math.min(mWidth, mHeight) / 15;
            cancelRect = new Rect();
            cancelRect.set(0, 30, mWidth / 5, 30 + labelBoxHigh);
            rotateRect = new Rect();
            rotateRect.set(mWidth * 2 / 5, 30, mWidth * 3 / 5, 30 + labelBoxHigh);
            confirmRect = new Rect();
            confirmRect.set(mWidth * 4 / 5, 30, mWidth, 30 + labelBoxHigh);
            this.setBackgroundColor(Color.BLACK);

            setNeedsInit(false);
            initialized = true;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (changed) {
                mWidth = right - left;
                mHeight = bottom - top;

                // Picks whichever side limits the frame. In a 1000x500 view, 1000 × 0.6 = 600 ≥
                // 500, so the frame is 80% of the height: 400 tall and 400 / 0.6 = 666 wide. In a
                // 1000x1000 view it is 90% of the width: 900 wide and 540 tall. A zero size on the
                // deciding side leaves sizeValid false and keeps the old frame.
                if (mWidth * hwScale >= mHeight && mHeight > 0) {
                    cropHeight = (int) (0.8 * mHeight);
                    cropWidth = (int) (cropHeight / hwScale);
                    sizeValid = true;
                } else if (mWidth * hwScale < mHeight && mWidth > 0) {
                    cropWidth = (int) (0.9 * mWidth);
                    cropHeight = (int) (cropWidth * hwScale);
                    sizeValid = true;
                } else {
                    sizeValid = false;
                }
                if (sizeValid) {
                    setNeedsInit(true);
                }
            }

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // needsInit starts true, so the first draw always runs init and creates the label
            // rects before drawButtons uses them. init runs after super.onDraw has painted, so the
            // matrix it sets shows from the next draw.
            if (needsInit()) {
                init();
                setNeedsInit(false);
            }
            drawMask(canvas);


            drawButtons(canvas);
        }


        private void drawButtons(Canvas canvas) {
            drawLabel(canvas, getResources().getString(R.string.bt_cancel), cancelRect);
            drawLabel(canvas, getResources().getString(R.string.bt_rotate), rotateRect);
            drawLabel(canvas, getResources().getString(R.string.bt_confirm), confirmRect);
        }


        private void drawLabel(Canvas canvas, String text, Rect rect) {
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(rect.height() * 0.7f);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // Centers text vertically in the box. fontMetrics.top is negative, so the baseline is
            // the box top, plus half the room left after the font's full top-to-bottom extent,
            // minus top. The text size is 70% of the box height.
            int baseline = rect.top + (rect.bottom - rect.top
                    - fontMetrics.bottom + fontMetrics.top) / 2
                    - fontMetrics.top;
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, rect.centerX(), baseline, textPaint);
        }


        // Dims with four translucent black bands: full-width strips above and below the frame, and
        // side strips only as tall as the frame, so no area is darkened twice. It then outlines
        // the frame in white.
        private void drawMask(Canvas canvas) {
            canvas.save();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x66000000);
            canvas.drawRect(0, 0, getWidth(), (getHeight() - cropHeight) / 2, paint);
            canvas.drawRect(0, (getHeight() + cropHeight) / 2, getWidth(), getHeight(), paint);
            canvas.drawRect(0, (getHeight() - cropHeight) / 2, (getWidth() - cropWidth) / 2,
                    (getHeight() + cropHeight) / 2, paint);
            canvas.drawRect((getWidth() + cropWidth) / 2, (getHeight() - cropHeight) / 2, getWidth(),
                    (getHeight() + cropHeight) / 2, paint);
            paint.reset();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect((mWidth - cropWidth) / 2, (mHeight - cropHeight) / 2,
                    (mWidth + cropWidth) / 2, (mHeight + cropHeight) / 2, paint);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every event is consumed, since the method always returns true, but nothing reacts
            // until init has run with a valid frame. A touch that lands in a label rect never
            // reaches the drag and pinch code, whatever its action.
            if (initialized && sizeValid) {
                // Cancel, rotate and confirm act only on ACTION_UP inside their rects.
                if (cancelRect.contains((int) event.getX(), (int) event.getY())) {
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && onBackButtonClickListener != null) {
                        onBackButtonClickListener.onBackButtonClick();
                    }
                } else if (rotateRect.contains((int) event.getX(), (int) event.getY())) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Resetting the bitmap flags a rebuild. init then runs at once with the
                        // new rotation, so the image re-fits the frame from scratch and any drag
                        // or zoom is discarded. Its own setNeedsInit(false) stops onDraw from
                        // rebuilding again.
                        setImageBitmap(bitmap);
                        rotation = rotation + 90;
                        init();
                        if (onRotateButtonClickListener != null) {
                            onRotateButtonClickListener.onRotateButtonClick();
                        }
                    }
                } else if (confirmRect.contains((int) event.getX(), (int) event.getY())) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Uses the view's rendered pixels, which include the mask and labels. The
                        // cut stays inside the outline, so neither the mask nor the stroke reaches
                        // the result. If no drawing cache is available, the view is rendered into
                        // a fresh bitmap instead.
                        imageView.setDrawingCacheEnabled(true);
                        Bitmap cacheBmp = null;
                        cacheBmp = imageView.getDrawingCache();
                        if (cacheBmp == null) {
                            cacheBmp = CropImageView.loadBitmapFromView(imageView);
                        }
                        // For a 1000x1000 render and a 900x540 frame, the cut starts at x = 2 + 50
                        // = 52 and y = 2 + 230 = 232 and is 896x536: the frame interior less the 2
                        // px outline.
                        Bitmap clearBmp = Bitmap.createBitmap(cacheBmp,
                                strokeWidth + (cacheBmp.getWidth() - cropWidth) / 2,
                                strokeWidth + (cacheBmp.getHeight() - cropHeight) / 2,
                                cropWidth - strokeWidth * 2,
                                cropHeight - strokeWidth * 2);
                        if (onSaveButtonClickListener != null) {
                            onSaveButtonClickListener.onSaveButtonClick(clearBmp);
                        }
                        imageView.setDrawingCacheEnabled(false);
                    }
                } else {
                    // Uses the masked action so a second finger's ACTION_POINTER_DOWN and UP are
                    // recognized. Lifting any finger ends the gesture, and movement resumes only
                    // after a fresh ACTION_DOWN.
                    int action = event.getAction() & MotionEvent.ACTION_MASK;
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            touchMode = 0;
                            touchX = event.getX();
                            touchY = event.getY();
                            lastX = touchX;
                            lastY = touchY;
                            break;
                        case MotionEvent.ACTION_UP:
                            touchMode = -1;
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            touchMode = -1;
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // Pointer indices 0 and 1 are the two pinch fingers. Both previous
                            // positions are reset so the first move compares against this moment.
                            touchX = event.getX(0);
                            touchY = event.getY(0);
                            secondX = event.getX(1);
                            secondY = event.getY(1);
                            lastX = touchX;
                            lastY = touchY;
                            lastSecondX = secondX;
                            lastSecondY = secondY;
                            touchMode = 1;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (touchMode == 0) {
                                touchX = event.getX();
                                touchY = event.getY();
                                float moveX = touchX - lastX;
                                float moveY = touchY - lastY;
                                float afterLeft = 0;
                                float afterTop = 0;
                                float afterRight = 0;
                                float afterBottom = 0;
                                // Derives the image's on-screen bounding box from the matrix. The
                                // translation is where the image origin landed: the top-left
                                // corner unrotated, the top-right after 90 degrees, the
                                // bottom-right after 180 and the bottom-left after 270. Width and
                                // height follow from the scale in the scale or skew slots.
                                mMatrix.getValues(matrixValues);
                                switch (rotation % 360) {
                                    case 90:
                                        afterRight = matrixValues[2];
                                        afterTop = matrixValues[5];
                                        afterLeft = afterRight
                                                - imageHeight * Math.abs(matrixValues[1]);
                                        afterBottom = afterTop
                                                + imageWidth * Math.abs(matrixValues[3]);
                                        break;
                                    case 180:
                                        afterRight = matrixValues[2];
                                        afterBottom = matrixValues[5];
                                        afterLeft = afterRight
                                                - imageWidth * Math.abs(matrixValues[0]);
                                        afterTop = afterBottom
                                                - imageHeight * Math.abs(matrixValues[4]);
                                        break;
                                    case 270:
                                        afterLeft = matrixValues[2];
                                        afterBottom = matrixValues[5];
                                        afterRight = afterLeft
                                                + imageHeight * Math.abs(matrixValues[1]);
                                        afterTop = afterBottom
                                                - imageWidth * Math.abs(matrixValues[3]);
                                        break;
                                    default:
                                        afterLeft = matrixValues[2];
                                        afterTop = matrixValues[5];
                                        afterRight = afterLeft
                                                + imageWidth * matrixValues[0];
                                        afterBottom = afterTop
                                                + imageHeight * matrixValues[4];
                                        break;
                                }
                                // A move that would bring an image edge onto or inside the frame
                                // is dropped on that axis entirely rather than shortened. Example:
                                // with the frame's left edge at (1000 − 900) / 2 = 50 and the
                                // image's left edge at 40, a moveX of +15 gives 55 ≥ 50, so moveX
                                // becomes 0.
                                if (afterLeft + moveX >= (getWidth() - cropWidth) / 2) {
                                    moveX = 0;
                                } else if (afterRight + moveX <= (getWidth() + cropWidth) / 2) {
                                    moveX = 0;
                                }

                                if (afterTop + moveY >= (getHeight() - cropHeight) / 2) {
                                    moveY = (float) (0);
                                } else if (afterBottom + moveY <= (getHeight() + cropHeight) / 2) {
                                    moveY = 0;
                                }
                                mMatrix.postTranslate(moveX, moveY);
                                lastX = touchX;
                                lastY = touchY;
                            } else if (touchMode == 1) {
                                touchX = event.getX(0);
                                touchY = event.getY(0);
                                secondX = event.getX(1);
                                secondY = event.getY(1);
                                // The zoom factor is the current finger distance divided by the
                                // previous one; fingers going from 200 px to 220 px apart give
                                // 1.1. Factors compound over successive moves because the last
                                // positions are updated every time.
                                float deltaScale = (float) Math.sqrt((Math.pow(touchX - secondX, 2) + Math
                                        .pow(touchY - secondY, 2)) / (Math.pow(lastX - lastSecondX, 2) + Math.pow(
                                        lastY - lastSecondY, 2)));
                                mMatrix.getValues(matrixValues);
                                boolean toScale = false;
                                // Reads the current scale from the scale slot when unrotated or
                                // half-turned, and from the skew slot after a quarter turn. The
                                // pinch proceeds only if the result stays above baseScale: at
                                // baseScale 2.25 and a current 2.3, a factor of 0.95 gives 2.185
                                // and is refused.
                                if (rotation % 180 == 0) {
                                    if (Math.abs(matrixValues[0]) * deltaScale <= baseScale) {
                                        toScale = false;
                                    } else {
                                        toScale = true;
                                    }
                                } else {
                                    if (Math.abs(matrixValues[1]) * deltaScale <= baseScale) {
                                        toScale = false;
                                    } else {
                                        toScale = true;
                                    }
                                }
                                if (toScale) {
                                    // The zoom is first tried on a copy, about the midpoint
                                    // between the fingers. It is committed to mMatrix only if no
                                    // edge of the scaled image would touch or enter the frame;
                                    // otherwise this step is skipped, not clamped.
                                    Matrix tempMatrix = new Matrix();
                                    tempMatrix.set(mMatrix);
                                    tempMatrix.postScale(deltaScale, deltaScale, (touchX + secondX) / 2,
                                            (touchY + secondY) / 2);
                                    tempMatrix.getValues(matrixValues);
                                    float afterLeft = 0;
                                    float afterTop = 0;
                                    float afterRight = 0;
                                    float afterBottom = 0;
                                    switch (rotation % 360) {
                                        case 90:
                                            afterRight = matrixValues[2];
                                            afterTop = matrixValues[5];
                                            afterLeft = afterRight
                                                    - imageHeight * Math.abs(matrixValues[1]);
                                            afterBottom = afterTop
                                                    + imageWidth * Math.abs(matrixValues[3]);
                                            break;
                                        case 180:
                                            afterRight = matrixValues[2];
                                            afterBottom = matrixValues[5];
                                            afterLeft = afterRight
                                                    - imageWidth * Math.abs(matrixValues[0]);
                                            afterTop = afterBottom
                                                    - imageHeight * Math.abs(matrixValues[4]);
                                            break;
                                        case 270:
                                            afterLeft = matrixValues[2];
                                            afterBottom = matrixValues[5];
                                            afterRight = afterLeft
                                                    + imageHeight * Math.abs(matrixValues[1]);
                                            afterTop = afterBottom
                                                    - imageWidth * Math.abs(matrixValues[3]);
                                            break;
                                        default:
                                            afterLeft = matrixValues[2];
                                            afterTop = matrixValues[5];
                                            afterRight = afterLeft
                                                    + imageWidth * matrixValues[0];
                                            afterBottom = afterTop
                                                    + imageHeight * matrixValues[4];
                                            break;
                                    }
                                    boolean toMove = true;
                                    // Uses the same edge test as dragging, with no offset: any
                                    // image edge meeting or crossing its frame edge cancels the
                                    // zoom.
                                    if ((afterLeft + 0 >= (getWidth() - cropWidth) / 2)) {
                                        toMove = false;
                                    } else if ((afterRight + 0 <= (getWidth() + cropWidth) / 2)) {
                                        toMove = false;
                                    }

                                    if ((afterTop + 0 >= (getHeight() - cropHeight) / 2)) {
                                        toMove = false;
                                    } else if ((afterBottom + 0 <= (getHeight() + cropHeight) / 2)) {
                                        toMove = false;
                                    }

                                    if (toMove) {
                                        mMatrix.postScale(deltaScale, deltaScale,
                                                (touchX + secondX) / 2, (touchY + secondY) / 2);
                                    }
                                }
                                // Positions are updated even when the zoom was refused, so the
                                // next factor measures only the newest finger movement.
                                lastX = touchX;
                                lastY = touchY;
                                lastSecondX = secondX;
                                lastSecondY = secondY;
                            }
                            break;
                        default:
                            break;
                    }
                    this.setImageMatrix(mMatrix);
                }
            }
            return true;
        }


        // Speaks the three labels. Hover moves are swallowed without feedback. Entering or leaving
        // a label's rect sends a hover-enter or hover-exit accessibility event carrying that
        // label's text, if accessibility is enabled. Hovers elsewhere send nothing, and the hover
        // is always reported as handled.
        @Override
        protected boolean dispatchHoverEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                return true;
            }
            int x = (int) event.getX();
            int y = (int) event.getY();

            AccessibilityEvent evt = null;
            if (cancelRect.contains(x, y)) {
                evt = createAccessibilityEvent(event.getAction());
                String cancelStr = getResources().getString(R.string.bt_cancel);
                evt.getText().add(cancelStr);
            } else if (rotateRect.contains(x, y)) {
                evt = createAccessibilityEvent(event.getAction());
                String rotateStr = getResources().getString(R.string.bt_rotate);
                evt.getText().add(rotateStr);

            } else if (confirmRect.contains(x, y)) {
                evt = createAccessibilityEvent(event.getAction());
                String confirmStr = getResources().getString(R.string.bt_confirm);
                evt.getText().add(confirmStr);
            }

            if (accessibilityManager != null
                    && accessibilityManager.isEnabled()
                    && evt != null) {
                accessibilityManager.sendAccessibilityEvent(evt);
            }

            return true;
        }

        // Maps a hover action to the matching accessibility event type and returns null for any
        // other action. The event is tagged with the app package and this anonymous view's class
        // name.
        private AccessibilityEvent createAccessibilityEvent(int type) {
            AccessibilityEvent evt = null;
            if (type == MotionEvent.ACTION_HOVER_ENTER) {
                evt = AccessibilityEvent.obtain(AccessibilityEvent
                        .TYPE_VIEW_HOVER_ENTER);
            } else if (type == MotionEvent.ACTION_HOVER_EXIT) {
                evt = AccessibilityEvent.obtain(AccessibilityEvent
                        .TYPE_VIEW_HOVER_EXIT);
            }
            if (evt != null) {
                evt.setPackageName(getContext().getPackageName());
                evt.setClassName(this.getClass().getName());
                evt.setEnabled(true);
            }
            return evt;
        }

    };


    public CropImageView(Context context) {
        super(context);
        accessibilityManager = (AccessibilityManager) context.getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        accessibilityManager = (AccessibilityManager) context.getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        init();
    }

    /**
     * Adds the image view as the only child, filling the layout, and enables drawing for the
     * layout itself, which a ViewGroup skips by default.
     */
    private void init() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(imageView, params);
        setWillNotDraw(false);


    }

    /**
     * The inner override leaves fitting to the next draw and ignores touches until then.
     */
    public void setCropImage(Bitmap image) {
        if (imageView != null) {
            imageView.setImageBitmap(image);
        }
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of its current size. The canvas is shifted back
     * by the scroll offset so the visible content starts at the origin, and a null view gives
     * null. A view not yet laid out has zero size, which createBitmap rejects.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b;
        if (v == null) {
            b = null;
        } else {
            b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.translate(-v.getScrollX(), -v.getScrollY());
            v.draw(c);
        }
        return b;
    }

    public void setOnSaveButtonClickListener(
            OnSaveButtonClickListener onSaveButtonClickListener) {
        this.onSaveButtonClickListener = onSaveButtonClickListener;
    }

    public void setOnBackButtonClickListener(
            OnBackButtonClickListener onBackButtonClickListener) {
        this.onBackButtonClickListener = onBackButtonClickListener;
    }

    public void setOnRotateButtonClickListener(
            OnRotateButtonClickListener onRotateButtonClickListener) {
        this.onRotateButtonClickListener = onRotateButtonClickListener;
    }

    /**
     * Non-positive ratios fall back to 1, a square frame. Like any ratio, it applies at the next
     * changed layout.
     */
    public void setHWScale(float scale) {
        if (scale <= 0) {
            hwScale = 1;
        } else {
            hwScale = scale;
        }

    }

    /**
     * The matrix reflects the new angle only when init next runs, for example after setCropImage.
     */
    public void setRotate(int rotate) {
        rotation = rotate;
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
    }

}
