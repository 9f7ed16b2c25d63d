package com.baidu.facemoji.keyboard;

import com.android.inputmethod.keyboard.Key2;

/**
 * Finds the key of a more-keys popup under a finger that slides from the parent key: the
 * nearest key, as long as the finger stays within the slide allowance below the popup.
 */
public class MoreKeysDetector extends KeyDetector {
    private final int mSlideAllowanceSquare;
    private final int mSlideAllowanceSquareTop;

    public MoreKeysDetector(float slideAllowance) {
        super(0, 0);
        mSlideAllowanceSquare = (int) (slideAllowance * slideAllowance);
        mSlideAllowanceSquareTop = mSlideAllowanceSquare * 2;
    }

    @Override
    public Key2 detectHitKey(int x, int y) {
        Key2 nearestKey = null;
        int nearestDistance = y < 0 ? mSlideAllowanceSquareTop : mSlideAllowanceSquare;
        for (Key2 key : mKeyboard.mSortedKeys) {
            if (key.isSpacer()) {
                continue;
            }
            int distance = key.squaredDistanceToEdge(x, y);
            if (distance <= nearestDistance) {
                nearestKey = key;
                nearestDistance = distance;
            }
        }
        return nearestKey;
    }
}
