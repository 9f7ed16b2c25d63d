package com.baidu.input.emotion.type.ar.armake.turboimageview;

/**
 * Placement of an object: its centre, uniform and per-axis scale and rotation in radians. The
 * update flags tell which of the values are to be applied.
 */
public class PositionAndScale {

    private float xOff;
    private float yOff;
    private boolean updateScale;
    private float scale = 1f;
    private boolean updateScaleXY;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private boolean updateAngle;
    private float angle;

    public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
                    float scaleX, float scaleY, boolean updateAngle, float angle) {
        this.xOff = xOff;
        this.yOff = yOff;
        this.updateScale = updateScale;
        this.scale = scale == 0f ? 1f : scale;
        this.updateScaleXY = updateScaleXY;
        this.scaleX = scaleX == 0f ? 1f : scaleX;
        this.scaleY = scaleY == 0f ? 1f : scaleY;
        this.updateAngle = updateAngle;
        this.angle = angle;
    }

    public float getXOff() {
        return xOff;
    }

    public float getYOff() {
        return yOff;
    }

    public boolean isUpdateScale() {
        return updateScale;
    }

    public float getScale() {
        return scale;
    }

    public boolean isUpdateScaleXY() {
        return updateScaleXY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public boolean isUpdateAngle() {
        return updateAngle;
    }

    public float getAngle() {
        return angle;
    }
}
