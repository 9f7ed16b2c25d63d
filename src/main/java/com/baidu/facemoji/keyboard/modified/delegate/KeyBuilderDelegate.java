/*
 * Defines the hooks through which keys and spacers are made. A key comes either from explicit
 * content and geometry values, or from a styled attribute set read within the context of the
 * keyboard params and the current row. DEFAULT holds a shared DefaultKeyBuilder for callers that
 * need no custom behaviour.
 */
package com.baidu.facemoji.keyboard.modified.delegate;

import com.android.inputmethod.keyboard.Key2;
import com.baidu.facemoji.keyboard.KeyStyle;
import com.baidu.facemoji.keyboard.KeyboardParams;
import com.baidu.facemoji.keyboard.KeyboardRow;
import android.content.res.TypedArray;

public interface KeyBuilderDelegate {
    public static final KeyBuilderDelegate DEFAULT = new DefaultKeyBuilder();

    public Key2 createKey(String label, int code, int flags,
                         String outputText, String iconName,
                         int width, int height, int keyboardHeight, int horizontalGap, int verticalGap,
                         int x, int y, int keyboardWidth);

    public Key2 createKey(String newCode, TypedArray attr, KeyStyle style,
                          KeyboardParams params, KeyboardRow row);

    public Key2.Spacer createSpacer(TypedArray keyAttr, KeyStyle style,
                              KeyboardParams params, KeyboardRow row);
}
