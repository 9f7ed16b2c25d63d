/*
 * Wraps a Key2 and copies its code, labels, position, size, hit box and more-key specs into fields
 * when it is built. Spacer status, output text and alt code are still read from the wrapped key on
 * each call. The constructor shortens the hint label as its last step, because that step needs the
 * wrapped key and the copied hint label to be set first.
 */
package com.baidu.facemoji.keyboard.external;

import android.graphics.Rect;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.Key2;
import com.baidu.facemoji.keyboard.MoreKeySpec;

import java.util.Arrays;

public class KeyExt {
    /**
     * The code of this key.
     */
    public final int mCode;

    /**
     * The label of this key.
     */
    public final String mLabel;

    /**
     * The hint label of this key.
     */
    public String mHintLabel;

    /**
     * Size and position are snapshotted from the key at construction and are final.
     */
    public final int mWidth;
    public final int mHeight;

    public final int mX;
    public final int mY;

    public final Rect mHitBox = new Rect();

    /**
     * Null when the key code is -1; otherwise whatever the wrapped key returns.
     */
    protected final MoreKeySpec[] mMoreKeys;
    /**
     * False both when the specs are null and when the array is empty.
     */
    public final boolean mHasMoreKeys;

    protected Key2 mKey;

    /**
     * Rebuilds from the other object's wrapped key rather than copying its fields, so a hint label
     * reassigned on the source is not carried over.
     */
    protected KeyExt(KeyExt keyExt) {
        this(keyExt.mKey);
    }

    protected KeyExt(Key2 key) {
        mKey = key;
        mCode = key.getCode();
        mX = key.getX();
        mY = key.getY();
        mLabel = key.getLabel();
        mHintLabel = key.getHintLabel();
        mWidth = key.getWidth();
        mHeight = key.getHeight();
        mHitBox.set(key.getHitBox());
        mMoreKeys = (mCode == -1) ? null : key.getMoreKeys();
        mHasMoreKeys = (mMoreKeys != null) && (mMoreKeys.length != 0);
        // Runs last because it reads both mKey and mHintLabel.
        subHintLabel();
    }

    public final boolean isSpacer() {
        return mKey.isSpacer();
    }

    public final boolean isFunctionKey() {
        // Any negative code except -4 counts as a function key; zero and positive codes never do.
        return mCode < 0 && mCode != -4;
    }

    public final String getOutputText() {
        return mKey.getOutputText();
    }

    public final int getAltCode() {
        return mKey.getAltCode();
    }

    /**
     * Clamps the point into the key rectangle and measures to the clamped point, giving 0 inside.
     * For example, a key at (10,20) of size 30x40 with the point (50,10) clamps to (40,20), so the
     * result is 10*10 + 10*10 = 200.
     */
    public int squaredDistanceToEdge(final int x, final int y) {
        final int left = mX;
        final int right = left + mWidth;
        final int top = mY;
        final int bottom = top + mHeight;
        final int edgeX = x < left ? left : (x > right ? right : x);
        final int edgeY = y < top ? top : (y > bottom ? bottom : y);
        final int dx = x - edgeX;
        final int dy = y - edgeY;
        return dx * dx + dy * dy;
    }

    @Override
    public String toString() {
        return "KeyExt{" +
                "mCode=" + mCode +
                ", mLabel='" + mLabel + '\'' +
                ", mHintLabel='" + mHintLabel + '\'' +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mX=" + mX +
                ", mY=" + mY +
                ", mHitBox=" + mHitBox +
                ", mMoreKeys=" + Arrays.toString(mMoreKeys) +
                ", mKey=" + mKey +
                '}';
    }

    /**
     * For a period key whose hint label has two or more characters, keeps just "!" if the label
     * contains one, else its first character: "?!" becomes "!" and "?," becomes "?".
     */
    private void subHintLabel() {
        if(mKey.isPeriod() && !TextUtils.isEmpty(mHintLabel) && mHintLabel.length() != 1) {
            int index = mHintLabel.indexOf('!');
            if(index != -1) {
                mHintLabel = mHintLabel.substring(index, index + 1);
            } else {
                mHintLabel = mHintLabel.substring(0, 1);
            }
        }
    }
}
