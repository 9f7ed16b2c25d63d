package com.baidu.facemoji.keyboard;

import android.content.Context;
import android.graphics.Paint;

import com.android.inputmethod.keyboard.Key2;
import com.baidu.facemoji.keyboard.modified.KeyboardConfig;

/**
 * The popup keyboard of a key's more keys, laid out in rows of at most the parent keyboard's
 * column count, the first row at the bottom.
 */
public class MoreKeysKeyboard extends Keyboard {

    public MoreKeysKeyboard(MoreKeysKeyboardParams params) {
        super(params);
    }

    public static class MoreKeysKeyboardParams extends KeyboardParams {
        public int mNumColumns;
        public int mNumRows;
    }

    public static class Builder {
        private final Key2 mParentKey;
        private final Keyboard mParentKeyboard;
        private final boolean mIsSingleMoreKeyWithPreview;
        private final int mKeyPreviewVisibleWidth;
        private final int mKeyPreviewVisibleHeight;
        private final Paint mPaint;
        private final KeyboardConfig mConfig;

        public Builder(Context context, Key2 parentKey, Keyboard parentKeyboard,
                boolean isSingleMoreKeyWithPreview, int keyPreviewVisibleWidth,
                int keyPreviewVisibleHeight, Paint paintToMeasure, KeyboardConfig config) {
            mParentKey = parentKey;
            mParentKeyboard = parentKeyboard;
            mIsSingleMoreKeyWithPreview = isSingleMoreKeyWithPreview;
            mKeyPreviewVisibleWidth = keyPreviewVisibleWidth;
            mKeyPreviewVisibleHeight = keyPreviewVisibleHeight;
            mPaint = paintToMeasure;
            mConfig = config;
        }

        public MoreKeysKeyboard build() {
            MoreKeySpec[] specs = mParentKey.getMoreKeys();
            int keyWidth;
            int rowHeight;
            if (mIsSingleMoreKeyWithPreview) {
                keyWidth = mKeyPreviewVisibleWidth;
                rowHeight = mKeyPreviewVisibleHeight;
            } else {
                keyWidth = mParentKeyboard.mMostCommonKeyWidth;
                if (mPaint != null) {
                    for (MoreKeySpec spec : specs) {
                        keyWidth = Math.max(keyWidth, (int) mPaint.measureText(spec.mLabel)
                                + mParentKeyboard.mMostCommonKeyWidth / 2);
                    }
                }
                rowHeight = mParentKeyboard.mMostCommonKeyHeight;
            }
            MoreKeysKeyboardParams params = new MoreKeysKeyboardParams();
            params.mId = mParentKeyboard.mId;
            params.mNumColumns = Math.max(1, Math.min(specs.length, mParentKeyboard.mMaxMoreKeysKeyboardColumn));
            params.mNumRows = (specs.length + params.mNumColumns - 1) / params.mNumColumns;
            params.mMaxMoreKeysKeyboardColumn = params.mNumColumns;
            params.mBaseWidth = params.mOccupiedWidth = params.mNumColumns * keyWidth;
            params.mBaseHeight = params.mOccupiedHeight = params.mNumRows * rowHeight;
            params.mDefaultKeyWidth = keyWidth;
            params.mDefaultRowHeight = rowHeight;
            for (int i = 0; i < specs.length; i++) {
                MoreKeySpec spec = specs[i];
                int x = (i % params.mNumColumns) * keyWidth;
                int y = (params.mNumRows - 1 - i / params.mNumColumns) * rowHeight;
                params.onAddKey(mConfig.getKeyboardBuilderDelegate().createKey(spec.mLabel,
                        spec.mCode, 0, spec.mOutputText, null, keyWidth, rowHeight,
                        params.mOccupiedHeight, 0, 0, x, y, params.mOccupiedWidth));
            }
            return mConfig.getKeyboardBuilderDelegate().createMoreKeysKeyboard(params);
        }
    }
}
