package com.baidu.facemoji.keyboard;

import android.text.TextUtils;

/**
 * One key of a key's more-keys popup: a single character is typed as its code, a longer label
 * is typed as text.
 */
public class MoreKeySpec {
    public final int mCode;
    public final String mLabel;
    public final String mOutputText;

    public MoreKeySpec(String label) {
        mLabel = label;
        if (label.length() == 1) {
            mCode = label.charAt(0);
            mOutputText = null;
        } else {
            mCode = com.android.inputmethod.keyboard.Key2.CODE_OUTPUT_TEXT;
            mOutputText = label;
        }
    }

    /**
     * The specs of a comma-separated list, or null for none.
     */
    public static MoreKeySpec[] parse(String moreKeys) {
        if (TextUtils.isEmpty(moreKeys)) {
            return null;
        }
        String[] labels = moreKeys.split(",");
        MoreKeySpec[] specs = new MoreKeySpec[labels.length];
        for (int i = 0; i < labels.length; i++) {
            specs[i] = new MoreKeySpec(labels[i]);
        }
        return specs;
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
