/*
 * Offsets a key by fixed percentages of its own width and height, so the offset follows the key's
 * size and resize has nothing to scale.
 */
package com.baidu.input.ime.params;

import android.graphics.Rect;

public class RelativeOffsetParam implements OffsetParam, Cloneable {

    private final int xPercent;
    private final int yPercent;

    public RelativeOffsetParam(int xPercent, int yPercent) {
        this.xPercent = xPercent;
        this.yPercent = yPercent;
    }

    @Override
    public void resize(float hRatio, float vRatio) {
        // Do nothing
    }

    @Override
    public int getYOffset(Rect key) {
        // Integer division truncates, so 25 percent of a height of 90 gives 22; a null key gives
        // 0.
        return key == null ? 0 : yPercent * key.height() / 100;
    }

    @Override
    public int getXOffset(Rect key) {
        return key == null ? 0 : xPercent * key.width() / 100;
    }

    @Override
    public String toString() {
        return "R_POS(" + xPercent + "," + yPercent + ")";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        return super.clone();
    }

}
