/*
 * Hosts views on the keyboard layout from the input service's keymap view manager, returning null,
 * so adds are dropped, while either is missing.
 */
package com.baidu.input.view.container;

import android.view.ViewGroup;

import com.baidu.input.pub.Global;

public class InputViewContainer extends BaseViewContainer {
    @Override
    protected ViewGroup getContainer() {
        if (Global.imeService == null
                || Global.imeService.getKeymapViewManager() == null) {
            return null;
        }
        return Global.imeService.getKeymapViewManager().getKeyboardLayout();
    }
}
