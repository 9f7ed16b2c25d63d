package com.baidu.input.emotion.type.ar.armake.turboimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Canvas of texts and pictures over the AR preview. While touch is enabled the selected object is
 * moved with one finger and scaled and rotated with two; the delete mark at its top right corner
 * removes it. The last placement made by touch is kept, so it can be handed to the next object.
 */
public class TurboRecordView extends View {

    private static final float MAX_WIDTH_RATIO = 0.8f;
    private static final float EDGE_MARGIN_RATIO = 0.05f;
    private static final float MIN_PLACE_SCALE = 0.2f;

    public interface RemoveListener {
        void onRemove(MultiTouchObject object);
    }

    public interface RecordListener {
        void onRecordFinished(Bitmap bitmap);
    }

    private final List<MultiTouchObject> objects = new ArrayList<>();
    private final List<Integer> pendingGravities = new ArrayList<>();
    private final PositionAndScale currentTouch = new PositionAndScale();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private MultiTouchObject selected;
    private Drawable deleteDrawable;
    private RemoveListener removeListener;
    private boolean touchEnable;

    private float lastX;
    private float lastY;
    private float startDistance;
    private float startAngle;
    private float startScaleX;
    private float startScaleY;
    private float startObjectAngle;

    public TurboRecordView(Context context) {
        this(context, null);
    }

    public TurboRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setDeleteDrawable(Drawable drawable) {
        deleteDrawable = drawable;
    }

    public void setObjectSelectedBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setObjectSelectedBorderWdith(int width) {
        borderPaint.setStrokeWidth(width);
    }

    public void setTouchEnable(boolean enable) {
        touchEnable = enable;
        invalidate();
    }

    public boolean isTouchEnable() {
        return touchEnable;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void removeAllObjects() {
        objects.clear();
        pendingGravities.clear();
        selected = null;
        invalidate();
    }

    public void addObject(MultiTouchObject object) {
        objects.add(object);
        pendingGravities.add(Gravity.TOP);
        selected = object;
        invalidate();
    }

    public void addImageObject(Context context, ImageObject object, int gravity) {
        addPlacedObject(object, gravity);
    }

    public void addTextObject(Context context, TextObject object, int gravity) {
        addPlacedObject(object, gravity);
    }

    public void getPositionAndScale(MultiTouchObject object, PositionAndScale ps) {
        object.getPositionAndScale(ps);
    }

    public PositionAndScale getCurrentTouchPointPosAndScale() {
        return currentTouch;
    }

    /**
     * Draws the objects, without the selection marks, into a bitmap of the view's size.
     */
    public void record(RecordListener listener) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (MultiTouchObject object : objects) {
            object.draw(canvas, null);
        }
        listener.onRecordFinished(bitmap);
    }

    private void addPlacedObject(MultiTouchObject object, int gravity) {
        objects.add(object);
        pendingGravities.add(gravity);
        selected = object;
        if (getWidth() > 0 && getHeight() > 0) {
            place(object, gravity);
        }
        invalidate();
    }

    /**
     * Centres the object horizontally at the top or bottom edge, no wider than most of the view
     * as far as the smallest allowed scale permits.
     */
    private void place(MultiTouchObject object, int gravity) {
        if (object.placed || object.getWidth() == 0) {
            return;
        }
        float scale = Math.max(MIN_PLACE_SCALE,
                Math.min(1f, getWidth() * MAX_WIDTH_RATIO / object.getWidth()));
        float halfHeight = object.getHeight() * scale / 2;
        float margin = getHeight() * EDGE_MARGIN_RATIO;
        float centerY = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                ? getHeight() - margin - halfHeight : margin + halfHeight;
        PositionAndScale ps = new PositionAndScale();
        ps.set(getWidth() / 2f, centerY, true, scale, false, scale, scale, false, 0f);
        object.setPositionAndScale(ps);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < objects.size(); i++) {
            place(objects.get(i), pendingGravities.get(i));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (MultiTouchObject object : objects) {
            boolean marked = touchEnable && object == selected;
            object.draw(canvas, marked ? borderPaint : null);
        }
        if (touchEnable && selected != null && deleteDrawable != null) {
            float[] corner = deleteCorner(selected);
            int half = deleteDrawable.getIntrinsicWidth() / 2;
            deleteDrawable.setBounds((int) corner[0] - half, (int) corner[1] - half,
                    (int) corner[0] + half, (int) corner[1] + half);
            deleteDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (selected != null && hitsDelete(event.getX(), event.getY())) {
                    MultiTouchObject removed = selected;
                    int index = objects.indexOf(removed);
                    objects.remove(index);
                    pendingGravities.remove(index);
                    selected = null;
                    if (removeListener != null) {
                        removeListener.onRemove(removed);
                    }
                    invalidate();
                    return true;
                }
                selected = findObject(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return selected != null;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (selected != null && event.getPointerCount() >= 2) {
                    startDistance = distance(event);
                    startAngle = angle(event);
                    startScaleX = selected.scaleX;
                    startScaleY = selected.scaleY;
                    startObjectAngle = selected.angle;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    moveSelected(event);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            default:
                return true;
        }
    }

    private void moveSelected(MotionEvent event) {
        boolean scaled = currentTouch.isUpdateScale();
        boolean rotated = currentTouch.isUpdateAngle();
        float scaleX = selected.scaleX;
        float scaleY = selected.scaleY;
        float rotation = selected.angle;
        float centerX = selected.centerX;
        float centerY = selected.centerY;
        if (event.getPointerCount() >= 2 && startDistance > 0) {
            float factor = distance(event) / startDistance;
            scaleX = startScaleX * factor;
            scaleY = startScaleY * factor;
            rotation = startObjectAngle + angle(event) - startAngle;
            scaled = true;
            rotated = true;
        } else {
            centerX += event.getX() - lastX;
            centerY += event.getY() - lastY;
            lastX = event.getX();
            lastY = event.getY();
        }
        currentTouch.set(centerX, centerY, scaled, (scaleX + scaleY) / 2, false, scaleX, scaleY, rotated, rotation);
        PositionAndScale step = new PositionAndScale();
        step.set(centerX, centerY, true, (scaleX + scaleY) / 2, true, scaleX, scaleY, true, rotation);
        if (selected.setPositionAndScale(step)) {
            invalidate();
        }
    }

    private MultiTouchObject findObject(float x, float y) {
        for (int i = objects.size() - 1; i >= 0; i--) {
            if (objects.get(i).containsPoint(x, y)) {
                return objects.get(i);
            }
        }
        return null;
    }

    private boolean hitsDelete(float x, float y) {
        if (deleteDrawable == null) {
            return false;
        }
        float[] corner = deleteCorner(selected);
        float half = Math.max(deleteDrawable.getIntrinsicWidth(), 1) / 2f;
        return Math.abs(x - corner[0]) <= half && Math.abs(y - corner[1]) <= half;
    }

    private static float[] deleteCorner(MultiTouchObject object) {
        RectF bounds = object.getBounds();
        float[] corner = {bounds.right, bounds.top};
        Matrix rotation = new Matrix();
        rotation.setRotate((float) Math.toDegrees(object.angle), object.centerX, object.centerY);
        rotation.mapPoints(corner);
        return corner;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
    }
}
