package com.baidu.input.emotion.type.ar.armake.turboimageview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A movable, scalable and rotatable item of a TurboRecordView, drawn around its centre.
 */
public abstract class MultiTouchObject {

    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 5f;

    float centerX;
    float centerY;
    float scaleX = 1f;
    float scaleY = 1f;
    float angle;
    boolean placed;

    protected MultiTouchObject() {
    }

    protected MultiTouchObject(MultiTouchObject other) {
        centerX = other.centerX;
        centerY = other.centerY;
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        angle = other.angle;
        placed = other.placed;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    protected abstract void drawContent(Canvas canvas);

    /**
     * Moves the object, and scales or rotates it where the flags say so; false when the scale
     * would leave the allowed range, in which case nothing changes.
     */
    public boolean setPositionAndScale(PositionAndScale ps) {
        float newScaleX = scaleX;
        float newScaleY = scaleY;
        if (ps.isUpdateScaleXY()) {
            newScaleX = ps.getScaleX();
            newScaleY = ps.getScaleY();
        } else if (ps.isUpdateScale()) {
            newScaleX = ps.getScale();
            newScaleY = ps.getScale();
        }
        if (newScaleX < MIN_SCALE || newScaleX > MAX_SCALE || newScaleY < MIN_SCALE || newScaleY > MAX_SCALE) {
            return false;
        }
        centerX = ps.getXOff();
        centerY = ps.getYOff();
        scaleX = newScaleX;
        scaleY = newScaleY;
        if (ps.isUpdateAngle()) {
            angle = ps.getAngle();
        }
        placed = true;
        return true;
    }

    void getPositionAndScale(PositionAndScale ps) {
        ps.set(centerX, centerY, false, (scaleX + scaleY) / 2, false, scaleX, scaleY, false, angle);
    }

    /**
     * The object's bounds before rotation, in view coordinates.
     */
    RectF getBounds() {
        float halfWidth = getWidth() * scaleX / 2;
        float halfHeight = getHeight() * scaleY / 2;
        return new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    boolean containsPoint(float x, float y) {
        float[] point = {x, y};
        Matrix inverse = new Matrix();
        inverse.setRotate((float) -Math.toDegrees(angle), centerX, centerY);
        inverse.mapPoints(point);
        return getBounds().contains(point[0], point[1]);
    }

    void draw(Canvas canvas, Paint borderPaint) {
        canvas.save();
        canvas.rotate((float) Math.toDegrees(angle), centerX, centerY);
        canvas.translate(centerX, centerY);
        canvas.scale(scaleX, scaleY);
        canvas.translate(-getWidth() / 2f, -getHeight() / 2f);
        drawContent(canvas);
        canvas.restore();
        if (borderPaint != null) {
            canvas.save();
            canvas.rotate((float) Math.toDegrees(angle), centerX, centerY);
            canvas.drawRect(getBounds(), borderPaint);
            canvas.restore();
        }
    }
}
