/*
 * Wraps a Keyboard, copying its id, sizes, padding, gaps and more-keys settings, and converting
 * its key lists through KeyExtUtil. The constructor ends by building a KeyDetector with zero
 * correction and zero noise thresholds. detectKey clamps the touch point into the padded area with
 * checkX and checkY, asks the detector for a hit and wraps the result in a fresh KeyExt. Key
 * lookups go to the wrapped keyboard, and equality and hashing use only the wrapped keyboard's id
 * object.
 */
package com.baidu.facemoji.keyboard.external;

import com.android.inputmethod.keyboard.Key2;
import com.baidu.facemoji.keyboard.KeyDetector;
import com.baidu.facemoji.keyboard.Keyboard;

import java.util.List;

public class KeyboardExt {
    public final int mId;

    public final int mOccupiedWidth;
    public final int mOccupiedHeight;

    public final int mBaseWidth;
    public final int mBaseHeight;

    public final int mTopPadding;
    public final int mBottomPadding;
    public final int mLeftPadding;
    public final int mRightPadding;

    public final int mVerticalGap;
    public final int mMostCommonKeyHeight;
    public final int mMostCommonKeyWidth;

    public final int mMoreKeysTemplate;

    /**
     * The maximum number of columns of popup keyboard.
     */
    public final int mMaxMoreKeysKeyboardColumn;

    /**
     * Converted once at construction, so these hold wrapper objects built then.
     */
    public final List<KeyExt> mSortedKeys;

    public final List<KeyExt> mShiftKeys;

    public final List<KeyExt> mAltCodeKeysWhileTyping;

    protected Keyboard mKeyboard;

    protected KeyDetector mKeyDetector;

    protected KeyboardExt(Keyboard keyboard) {
        mKeyboard = keyboard;
        mId = keyboard.mId.mElementId;
        mOccupiedWidth = keyboard.mOccupiedWidth;
        mOccupiedHeight = keyboard.mOccupiedHeight;
        mBaseWidth = keyboard.mBaseWidth;
        mBaseHeight = keyboard.mBaseHeight;
        mTopPadding = keyboard.mTopPadding;
        mBottomPadding = keyboard.mBottomPadding;
        mLeftPadding = keyboard.mLeftPadding;
        mRightPadding = keyboard.mRightPadding;
        mVerticalGap = keyboard.mVerticalGap;
        mMostCommonKeyHeight = keyboard.mMostCommonKeyHeight;
        mMostCommonKeyWidth = keyboard.mMostCommonKeyWidth;
        mMoreKeysTemplate = keyboard.mMoreKeysTemplate;
        mMaxMoreKeysKeyboardColumn = keyboard.mMaxMoreKeysKeyboardColumn;
        mSortedKeys = KeyExtUtil.exchangeKeyList(keyboard.mSortedKeys);
        mShiftKeys = KeyExtUtil.exchangeKeyList(keyboard.mShiftKeys);
        mAltCodeKeysWhileTyping = KeyExtUtil.exchangeKeyList(keyboard.mAltCodeKeysWhileTyping);
        // Built here so detectKey's null check passes for every instance; subclasses may replace
        // the detector afterwards.
        initKeyDetector(0f, 0f, 0, 0);
    }

    /**
     * Private, so a subclass's method of the same name does not override it and cannot be reached
     * through it.
     */
    private void initKeyDetector(float correctionX, float correctionY,
            int touchNoiseThresholdTime, int touchNoiseThresholdDistance) {
        mKeyDetector = new KeyDetector(correctionX, correctionY);
        mKeyDetector.setKeyboard(mKeyboard, touchNoiseThresholdTime, touchNoiseThresholdDistance);
    }

    public KeyExt detectKey(final int x, final int y) {
        if(mKeyDetector == null) {
            throw new RuntimeException("KeyboardExt has not call initKeyDetector before this!");
        }

        // Points in the padding or beyond the keyboard are looked up as if they were at the
        // nearest edge of the key area.
        int checkX = checkX(x);
        int checkY = checkY(y);

        Key2 key = mKeyDetector.detectHitKey(checkX, checkY);
        // Each call wraps in a new KeyExt, so comparing results by reference does not tell whether
        // they are the same key.
        return key == null ? null : new KeyExt(key);
    }

    public boolean hasKey(final KeyExt keyExt) {
        if(keyExt == null) {
            return false;
        }
        // Compares through the wrapped Key2, so a KeyExt from detectKey or getKey matches even
        // though it is a different wrapper.
        return mKeyboard.hasKey(keyExt.mKey);
    }

    public KeyExt getKey(final int code) {
        Key2 key = mKeyboard.getKey(code);
        return (key == null) ? null : new KeyExt(key);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof KeyboardExt))
            return false;
        final KeyboardExt other = (KeyboardExt)obj;
        // Uses the full id object, not the copied mId element id, so two keyboards sharing an
        // element id can still be unequal.
        return mKeyboard.mId.equals(other.mKeyboard.mId);
    }

    @Override
    public int hashCode() {
        return mKeyboard.mId.hashCode();
    }

    @Deprecated
    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    /**
     * Clamps x to [mLeftPadding, mBaseWidth - mRightPadding]. With padding 5 and base width 100,
     * -3 becomes 5, 120 becomes 95 and 50 stays. If the padding exceeds the width, the upper bound
     * is checked second and wins.
     */
    protected int checkX(int x) {
        if (x < mLeftPadding) {
            x = mLeftPadding;
        }
        if (x > (mBaseWidth - mRightPadding)) {
            x = mBaseWidth - mRightPadding;
        }
        return x;
    }

    /**
     * Clamps y the same way between the top and bottom padding.
     */
    protected int checkY(int y) {
        if (y < mTopPadding) {
            y = mTopPadding;
        }
        if (y > (mBaseHeight - mBottomPadding)) {
            y = mBaseHeight - mBottomPadding;
        }
        return y;
    }

}
