package com.baidu.input.accessibility;

import android.content.Context;

import com.baidu.input.ime.SubList;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.pub.CoreString;

/**
 * Speaks the keys, the sub list items and the words of a keymap that the finger moves over.
 */
public class KeymapAccessibilityHelper extends AccessibilityHelper
        implements AccessibilityHelper.IKeyEventDispatcher,
        AccessibilityHelper.ISubListEventDispatcher, AccessibilityHelper.IWordEventDispatcher {

    public KeymapAccessibilityHelper(Context context, AccessibilityHelperManager helperManager) {
        super(context, helperManager);
    }

    /**
     * A key reads its description, else its label text, else the character of its label code.
     */
    @Override
    public void dispatchKeyEvent(KeyMap keyMap, KeyParam keyParam, int eventType) {
        String text = null;
        if (keyParam != null) {
            text = keyParam.keyDescription != null ? keyParam.keyDescription : keyParam.getText(0);
            if (text == null && keyParam.labelMode > 0 && keyParam.labelMode < 0x10000) {
                text = String.valueOf((char) keyParam.labelMode);
            }
        }
        sendHoverEvent(null, text, eventType);
    }

    @Override
    public void dispatchSubListEvent(SubList subList, SubList.Cell cell, int eventType) {
        sendHoverEvent(null, cell != null ? cell.label : null, eventType);
    }

    @Override
    public void dispatchWordEvent(int pos, CoreString coreString, int eventType) {
        sendHoverEvent(null, coreString != null ? coreString.value : null, eventType);
    }
}
