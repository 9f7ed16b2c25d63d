package com.baidu.facemoji.keyboard;

import com.android.inputmethod.keyboard.Key2;

/**
 * Finds the key under a touch: among the keys near the corrected point, the one whose hit box
 * holds it and whose edge is nearest.
 */
public class KeyDetector {
    private final float mCorrectionX;
    private final float mCorrectionY;
    protected Keyboard mKeyboard;
    protected int mTouchNoiseThresholdTime;
    protected int mTouchNoiseThresholdDistance;

    public KeyDetector(float correctionX, float correctionY) {
        mCorrectionX = correctionX;
        mCorrectionY = correctionY;
    }

    public void setKeyboard(Keyboard keyboard, int touchNoiseThresholdTime,
            int touchNoiseThresholdDistance) {
        mKeyboard = keyboard;
        mTouchNoiseThresholdTime = touchNoiseThresholdTime;
        mTouchNoiseThresholdDistance = touchNoiseThresholdDistance;
    }

    public Key2 detectHitKey(int x, int y) {
        int touchX = (int) (x + mCorrectionX);
        int touchY = (int) (y + mCorrectionY);
        Key2 hitKey = null;
        int minDistance = Integer.MAX_VALUE;
        for (Key2 key : mKeyboard.getNearestKeys(touchX, touchY)) {
            if (!key.getHitBox().contains(touchX, touchY)) {
                continue;
            }
            int distance = key.squaredDistanceToEdge(touchX, touchY);
            if (distance < minDistance) {
                minDistance = distance;
                hitKey = key;
            }
        }
        return hitKey;
    }
}
