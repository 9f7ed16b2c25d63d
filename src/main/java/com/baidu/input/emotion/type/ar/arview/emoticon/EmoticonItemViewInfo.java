/*
 * Immutable pair of an item's top offset and one scale factor applied to both X and Y. toString
 * formats it as, for example, "mTop = 10, mScaleXY = 0.8".
 */
package com.baidu.input.emotion.type.ar.arview.emoticon;

public class EmoticonItemViewInfo {

    private int mTop;

    private float mScaleXY;

    public EmoticonItemViewInfo(int top, float scaleXY) {
        mTop = top;
        mScaleXY = scaleXY;
    }

    public float getScaleXY() {
        return mScaleXY;
    }

    public int getTop() {
        return mTop;
    }

    @Override
    public String toString() {
        return "mTop = " + mTop + ", mScaleXY = " + mScaleXY;
    }
}
