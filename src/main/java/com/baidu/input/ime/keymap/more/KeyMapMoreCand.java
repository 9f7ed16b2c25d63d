package com.baidu.input.ime.keymap.more;

import com.baidu.input.accessibility.AccessibilityHelper;
import com.baidu.input.pub.CoreString;

/**
 * The grid of the more-candidates view; a hovered word is spoken at its candidate index.
 */
public final class KeyMapMoreCand extends KeyMapCand {

    @Override
    protected void dispatchWordEvent(AccessibilityHelper.IWordEventDispatcher dispatcher, CoreString word, int LDB_key) {
        dispatcher.dispatchWordEvent(word.index, word, LDB_key);
    }
}
