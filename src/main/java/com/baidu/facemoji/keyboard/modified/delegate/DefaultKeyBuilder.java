/*
 * Supplies the stock way to build keys: each factory method passes its arguments unchanged to a
 * Key2 or Key2.Spacer constructor. The two methods that work from a TypedArray also pass this
 * builder into the constructor, so the key or spacer gets the delegate that made it. Subclasses
 * can override any single method and keep the others.
 */
package com.baidu.facemoji.keyboard.modified.delegate;

import com.android.inputmethod.keyboard.Key2;
import com.baidu.facemoji.keyboard.KeyStyle;
import com.baidu.facemoji.keyboard.KeyboardParams;
import com.baidu.facemoji.keyboard.KeyboardRow;
import android.content.res.TypedArray;

public class DefaultKeyBuilder implements KeyBuilderDelegate {
    @Override
    public Key2 createKey(String label, int code, int flags,
                         String outputText, String iconName,
                         int width, int height, int keyboardHeight, int horizontalGap, int verticalGap,
                         int x, int y, int keyboardWidth) {
        return new Key2(label, code, flags, outputText, iconName,
                width, height, keyboardHeight, horizontalGap, verticalGap,
                x, y, keyboardWidth);
    }

    @Override
    public Key2 createKey(String newCode, TypedArray attr, KeyStyle style,
                          KeyboardParams params, KeyboardRow row) {
        // Passing this lets the key call back into the same delegate while it is being built from
        // attributes.
        return new Key2(newCode, attr, style, params, row, this);
    }

    @Override
    public Key2.Spacer createSpacer(TypedArray keyAttr, KeyStyle style,
                              KeyboardParams params, KeyboardRow row) {
        return new Key2.Spacer(keyAttr, style, params, row, this);
    }
}
