package com.baidu.facemoji.keyboard;

import android.content.res.TypedArray;

/**
 * One row of a keyboard being built: it places its keys from left to right at its y.
 */
public class KeyboardRow {
    private final KeyboardParams mParams;
    private final int mY;
    private final int mRowHeight;
    private float mCurrentX;

    public KeyboardRow(KeyboardParams params, int y, int rowHeight) {
        mParams = params;
        mY = y;
        mRowHeight = rowHeight;
        mCurrentX = params.mLeftPadding;
    }

    public int getKeyY() {
        return mY;
    }

    public int getRowHeight() {
        return mRowHeight;
    }

    public float getKeyX(TypedArray keyAttr) {
        return mCurrentX;
    }

    /**
     * The key's own width as a fraction of the base width, or the keyboard's default key width.
     */
    public float getKeyWidth(TypedArray keyAttr) {
        if (keyAttr != null && keyAttr.hasValue(KeyStyle.KEY_WIDTH)) {
            return keyAttr.getFraction(KeyStyle.KEY_WIDTH, mParams.mBaseWidth, mParams.mBaseWidth,
                    mParams.mDefaultKeyWidth);
        }
        return mParams.mDefaultKeyWidth;
    }

    public void advanceXPos(float width) {
        mCurrentX += width;
    }
}
