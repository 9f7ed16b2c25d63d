package com.android.inputmethod.keyboard;

import android.content.res.TypedArray;
import android.graphics.Rect;

import com.baidu.facemoji.keyboard.KeyStyle;
import com.baidu.facemoji.keyboard.KeyboardParams;
import com.baidu.facemoji.keyboard.KeyboardRow;
import com.baidu.facemoji.keyboard.MoreKeySpec;
import com.baidu.facemoji.keyboard.modified.delegate.KeyBuilderDelegate;

/**
 * One key of a keyboard: its code, labels, more keys and place. The hit box takes in the gaps
 * around the key and reaches the keyboard's edges for the keys that touch them.
 */
public class Key2 {
    public static final int CODE_UNSPECIFIED = 0;
    public static final int CODE_OUTPUT_TEXT = -4;
    private static final int LABEL_FLAGS_HAS_ALT_CODE = 0x1;

    private final int mCode;
    private final String mLabel;
    private final String mHintLabel;
    private final String mOutputText;
    private final String mIconName;
    private final int mLabelFlags;
    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;
    private final MoreKeySpec[] mMoreKeys;
    private final Rect mHitBox = new Rect();

    public Key2(String label, int code, int flags, String outputText, String iconName,
            int width, int height, int keyboardHeight, int horizontalGap, int verticalGap,
            int x, int y, int keyboardWidth) {
        mLabel = label;
        mCode = code;
        mLabelFlags = flags;
        mOutputText = outputText;
        mIconName = iconName;
        mHintLabel = null;
        mMoreKeys = null;
        mX = x;
        mY = y;
        mWidth = width - horizontalGap;
        mHeight = height - verticalGap;
        setHitBox(x, y, width, height, keyboardWidth, keyboardHeight);
    }

    /**
     * A key of a layout: its values come from the attributes, falling back to the key style, and
     * its place from the row.
     */
    public Key2(String newCode, TypedArray attr, KeyStyle style, KeyboardParams params,
            KeyboardRow row, KeyBuilderDelegate delegate) {
        String keySpec = style.getString(attr, KeyStyle.KEY_SPEC);
        mLabel = keySpec;
        mCode = newCode != null ? KeyStyle.parseCode(newCode)
                : keySpec == null ? CODE_UNSPECIFIED
                : keySpec.length() == 1 ? keySpec.charAt(0) : CODE_OUTPUT_TEXT;
        mOutputText = mCode == CODE_OUTPUT_TEXT ? keySpec : style.getString(attr, KeyStyle.OUTPUT_TEXT);
        mHintLabel = style.getString(attr, KeyStyle.HINT_LABEL);
        mIconName = style.getString(attr, KeyStyle.ICON_NAME);
        mLabelFlags = style.getFlags(attr, KeyStyle.LABEL_FLAGS);
        mMoreKeys = MoreKeySpec.parse(style.getString(attr, KeyStyle.MORE_KEYS));
        float keyWidth = row.getKeyWidth(attr);
        mX = Math.round(row.getKeyX(attr));
        mY = row.getKeyY();
        mWidth = Math.round(keyWidth) - params.mHorizontalGap;
        mHeight = row.getRowHeight() - params.mVerticalGap;
        row.advanceXPos(keyWidth);
        setHitBox(mX, mY, Math.round(keyWidth), row.getRowHeight(), params.mOccupiedWidth,
                params.mOccupiedHeight);
    }

    private void setHitBox(int x, int y, int width, int height, int keyboardWidth, int keyboardHeight) {
        mHitBox.set(x, y, x + width, y + height);
        if (x <= 0) {
            mHitBox.left = 0;
        }
        if (x + width >= keyboardWidth) {
            mHitBox.right = keyboardWidth;
        }
        if (y + height >= keyboardHeight) {
            mHitBox.bottom = keyboardHeight;
        }
    }

    public int getCode() {
        return mCode;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getHintLabel() {
        return mHintLabel;
    }

    public String getOutputText() {
        return mOutputText;
    }

    public String getIconName() {
        return mIconName;
    }

    /**
     * The code typed while typing fast on a key that has one; otherwise its own code.
     */
    public int getAltCode() {
        return (mLabelFlags & LABEL_FLAGS_HAS_ALT_CODE) != 0 && mOutputText != null
                && mOutputText.length() == 1 ? mOutputText.charAt(0) : mCode;
    }

    public MoreKeySpec[] getMoreKeys() {
        return mMoreKeys;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public Rect getHitBox() {
        return mHitBox;
    }

    public boolean isSpacer() {
        return false;
    }

    public boolean isPeriod() {
        return mCode == '.';
    }

    /**
     * Squared distance from the point to the nearest point of the key, 0 inside it.
     */
    public int squaredDistanceToEdge(int x, int y) {
        int edgeX = Math.max(mX, Math.min(x, mX + mWidth));
        int edgeY = Math.max(mY, Math.min(y, mY + mHeight));
        int dx = x - edgeX;
        int dy = y - edgeY;
        return dx * dx + dy * dy;
    }

    @Override
    public String toString() {
        return "Key2{" + mLabel + " " + mCode + " " + mHitBox + "}";
    }

    /**
     * An empty place in a row: it takes room and is never hit.
     */
    public static class Spacer extends Key2 {
        public Spacer(TypedArray keyAttr, KeyStyle style, KeyboardParams params, KeyboardRow row,
                KeyBuilderDelegate delegate) {
            super(null, keyAttr, style, params, row, delegate);
        }

        @Override
        public boolean isSpacer() {
            return true;
        }
    }
}
