package com.baidu.facemoji.keyboard.modified;

import com.baidu.facemoji.keyboard.modified.delegate.KeyboardBuilderDelegate;

/**
 * How the keyboards of a layout set are built: the delegate that makes their keys and keyboards.
 */
public class KeyboardConfig {
    private KeyboardBuilderDelegate mKeyboardBuilderDelegate = KeyboardBuilderDelegate.DEFAULT;

    public KeyboardBuilderDelegate getKeyboardBuilderDelegate() {
        return mKeyboardBuilderDelegate;
    }

    public void setKeyboardBuilderDelegate(KeyboardBuilderDelegate delegate) {
        mKeyboardBuilderDelegate = delegate;
    }
}
