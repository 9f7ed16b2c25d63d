/*
 * Adds keyboard-level factories to the default key builder. Keyboards and more-keys popups are
 * built directly from their params, and attribute parsing does nothing, so params keep whatever
 * values they already hold.
 */
package com.baidu.facemoji.keyboard.modified.delegate;

import android.util.AttributeSet;

import com.baidu.facemoji.keyboard.Keyboard;
import com.baidu.facemoji.keyboard.KeyboardParams;
import com.baidu.facemoji.keyboard.MoreKeysKeyboard;
import android.content.res.TypedArray;

public class DefaultKeyboardBuilder extends DefaultKeyBuilder implements KeyboardBuilderDelegate {
    @Override
    public Keyboard createKeyboard(KeyboardParams params) {
        return new Keyboard(params);
    }

    /**
     * Leaves params unchanged; an override can read extra keyboard attributes into params here.
     */
    @Override
    public void parseKeyboardAttributes(AttributeSet inflater, TypedArray keyboardAttrs,
                                        KeyboardParams params) {
    }

    @Override
    public MoreKeysKeyboard createMoreKeysKeyboard(
            MoreKeysKeyboard.MoreKeysKeyboardParams params) {
        return new MoreKeysKeyboard(params);
    }
}
