package com.baidu.facemoji.keyboard;

import com.android.inputmethod.keyboard.Key2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a keyboard is built from: its id, sizes and paddings, and the keys added so far, with the
 * most common key width and height among them.
 */
public class KeyboardParams {
    public static final int CODE_SHIFT = -1;

    public KeyboardId mId;
    public int mOccupiedWidth;
    public int mOccupiedHeight;
    public int mBaseWidth;
    public int mBaseHeight;
    public int mTopPadding;
    public int mBottomPadding;
    public int mLeftPadding;
    public int mRightPadding;
    public int mVerticalGap;
    public int mHorizontalGap;
    public int mDefaultRowHeight;
    public float mDefaultKeyWidth;
    public int mMostCommonKeyHeight;
    public int mMostCommonKeyWidth;
    public int mMoreKeysTemplate;
    public int mMaxMoreKeysKeyboardColumn = 5;

    public final List<Key2> mSortedKeys = new ArrayList<>();
    public final List<Key2> mShiftKeys = new ArrayList<>();
    public final List<Key2> mAltCodeKeysWhileTyping = new ArrayList<>();

    private final Map<Integer, Integer> mHeightHistogram = new HashMap<>();
    private final Map<Integer, Integer> mWidthHistogram = new HashMap<>();
    private int mMaxHeightCount;
    private int mMaxWidthCount;

    public void onAddKey(Key2 key) {
        mSortedKeys.add(key);
        if (key.isSpacer()) {
            return;
        }
        if (key.getCode() == CODE_SHIFT) {
            mShiftKeys.add(key);
        }
        if (key.getAltCode() != key.getCode()) {
            mAltCodeKeysWhileTyping.add(key);
        }
        int heightCount = count(mHeightHistogram, key.getHeight() + mVerticalGap);
        if (heightCount > mMaxHeightCount) {
            mMaxHeightCount = heightCount;
            mMostCommonKeyHeight = key.getHeight() + mVerticalGap;
        }
        int widthCount = count(mWidthHistogram, key.getWidth() + mHorizontalGap);
        if (widthCount > mMaxWidthCount) {
            mMaxWidthCount = widthCount;
            mMostCommonKeyWidth = key.getWidth() + mHorizontalGap;
        }
    }

    private static int count(Map<Integer, Integer> histogram, int size) {
        Integer count = histogram.get(size);
        int next = count == null ? 1 : count + 1;
        histogram.put(size, next);
        return next;
    }
}
