package com.baidu.facemoji.keyboard;

import com.baidu.facemoji.subtype.Subtype;

/**
 * Which keyboard of which layout set: the element (alphabet, shifted, symbols, ...) for the
 * subtype at the given size.
 */
public class KeyboardId {
    public final int mElementId;
    public final Subtype mSubtype;
    public final int mWidth;
    public final int mHeight;

    public KeyboardId(int elementId, Subtype subtype, int width, int height) {
        mElementId = elementId;
        mSubtype = subtype;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KeyboardId)) {
            return false;
        }
        KeyboardId other = (KeyboardId) o;
        return mElementId == other.mElementId && mWidth == other.mWidth && mHeight == other.mHeight
                && (mSubtype == null ? other.mSubtype == null : mSubtype.equals(other.mSubtype));
    }

    @Override
    public int hashCode() {
        return ((mElementId * 31 + mWidth) * 31 + mHeight) * 31
                + (mSubtype == null ? 0 : mSubtype.hashCode());
    }
}
