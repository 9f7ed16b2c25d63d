/*
 * A KeyboardExt for more-keys keyboards. After the parent constructor has built its KeyDetector,
 * this replaces it with a MoreKeysDetector that uses zero slide allowance and thresholds.
 * Detection still clamps the point into the padded area first.
 */
package com.baidu.facemoji.keyboard.external;

import com.android.inputmethod.keyboard.Key2;
import com.baidu.facemoji.keyboard.Keyboard;
import com.baidu.facemoji.keyboard.MoreKeysDetector;

public class MoreKeysKeyboardExt extends KeyboardExt {

    protected MoreKeysKeyboardExt(Keyboard keyboard) {
        super(keyboard);
        // Runs after super, so it overwrites the detector the parent constructor built.
        initKeyDetector(0f, 0, 0);
    }

    private void initKeyDetector(float slideAllowance,
            int touchNoiseThresholdTime, int touchNoiseThresholdDistance) {
        mKeyDetector = new MoreKeysDetector(slideAllowance);
        mKeyDetector.setKeyboard(mKeyboard, touchNoiseThresholdTime, touchNoiseThresholdDistance);
    }

    @Override
    public KeyExt detectKey(int x, int y) {
        if(mKeyDetector == null) {
            throw new RuntimeException("MoreKeysKeyboardExt has not call initKeyDetector before this!");
        }

        int checkX = checkX(x);
        int checkY = checkY(y);

        Key2 key = mKeyDetector.detectHitKey(checkX, checkY);
        return key == null ? null : new KeyExt(key);
    }
}
