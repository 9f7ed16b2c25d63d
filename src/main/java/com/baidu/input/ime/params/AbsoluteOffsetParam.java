package com.baidu.input.ime.params;

import android.graphics.Rect;

/**
 * Offset in pixels, whatever the size of the key; resize scales it with the keyboard.
 */
public class AbsoluteOffsetParam implements OffsetParam, Cloneable {

    private int xOffset;
    private int yOffset;

    public AbsoluteOffsetParam(int xOffset, int yOffset) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public void setOffset(int xOffset, int yOffset) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    @Override
    public void resize(float hRatio, float vRatio) {
        xOffset = (int) (xOffset * hRatio);
        yOffset = (int) (yOffset * vRatio);
    }

    @Override
    public int getYOffset(Rect key) {
        return yOffset;
    }

    @Override
    public int getXOffset(Rect key) {
        return xOffset;
    }

    @Override
    public String toString() {
        return "A_POS(" + xOffset + "," + yOffset + ")";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
