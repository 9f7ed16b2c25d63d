package com.baidu.facemoji.keyboard;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.ProximityInfo2;

import java.util.Collections;
import java.util.List;

/**
 * A built keyboard: its keys in layout order, its sizes, and the keys near each point.
 */
public class Keyboard {
    public static final int NOT_A_COORDINATE = -1;

    public final KeyboardId mId;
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
    public final int mMaxMoreKeysKeyboardColumn;
    public final List<Key2> mSortedKeys;
    public final List<Key2> mShiftKeys;
    public final List<Key2> mAltCodeKeysWhileTyping;

    private ProximityInfo2 mProximityInfo;

    public Keyboard(KeyboardParams params) {
        mId = params.mId;
        mOccupiedWidth = params.mOccupiedWidth;
        mOccupiedHeight = params.mOccupiedHeight;
        mBaseWidth = params.mBaseWidth;
        mBaseHeight = params.mBaseHeight;
        mTopPadding = params.mTopPadding;
        mBottomPadding = params.mBottomPadding;
        mLeftPadding = params.mLeftPadding;
        mRightPadding = params.mRightPadding;
        mVerticalGap = params.mVerticalGap;
        mMostCommonKeyHeight = params.mMostCommonKeyHeight;
        mMostCommonKeyWidth = params.mMostCommonKeyWidth;
        mMoreKeysTemplate = params.mMoreKeysTemplate;
        mMaxMoreKeysKeyboardColumn = params.mMaxMoreKeysKeyboardColumn;
        mSortedKeys = Collections.unmodifiableList(params.mSortedKeys);
        mShiftKeys = Collections.unmodifiableList(params.mShiftKeys);
        mAltCodeKeysWhileTyping = Collections.unmodifiableList(params.mAltCodeKeysWhileTyping);
    }

    public synchronized ProximityInfo2 getProximityInfo() {
        if (mProximityInfo == null) {
            mProximityInfo = new ProximityInfo2(mOccupiedWidth, mOccupiedHeight,
                    mMostCommonKeyWidth, mSortedKeys);
        }
        return mProximityInfo;
    }

    public Key2[] getNearestKeys(int x, int y) {
        return getProximityInfo().getNearestKeys(x, y);
    }

    public Key2 getKey(int code) {
        for (Key2 key : mSortedKeys) {
            if (key.getCode() == code) {
                return key;
            }
        }
        return null;
    }

    public boolean hasKey(Key2 aKey) {
        return mSortedKeys.contains(aKey);
    }

    /**
     * The centre of the key for each code point, as x and y pairs; NOT_A_COORDINATE for a code
     * point that has no key.
     */
    public int[] getCoordinates(int[] codePoints) {
        int[] coordinates = new int[codePoints.length * 2];
        for (int i = 0; i < codePoints.length; i++) {
            Key2 key = getKey(codePoints[i]);
            coordinates[i * 2] = key == null ? NOT_A_COORDINATE : key.getX() + key.getWidth() / 2;
            coordinates[i * 2 + 1] = key == null ? NOT_A_COORDINATE : key.getY() + key.getHeight() / 2;
        }
        return coordinates;
    }
}
