/*
 * Extends the key hooks with keyboard-level ones: building a keyboard or a more-keys keyboard from
 * its params, and a step that may copy keyboard attributes into params. DEFAULT is a shared
 * DefaultKeyboardBuilder.
 */
package com.baidu.facemoji.keyboard.modified.delegate;

import android.util.AttributeSet;

import com.baidu.facemoji.keyboard.Keyboard;
import com.baidu.facemoji.keyboard.KeyboardParams;
import com.baidu.facemoji.keyboard.MoreKeysKeyboard;
import android.content.res.TypedArray;

public interface KeyboardBuilderDelegate extends KeyBuilderDelegate {
    public static final KeyboardBuilderDelegate DEFAULT = new DefaultKeyboardBuilder();

    public Keyboard createKeyboard(KeyboardParams params);

    public void parseKeyboardAttributes(AttributeSet inflater, TypedArray keyboardAttrs,
                                        KeyboardParams params);

    public MoreKeysKeyboard createMoreKeysKeyboard(
            MoreKeysKeyboard.MoreKeysKeyboardParams params);
}
