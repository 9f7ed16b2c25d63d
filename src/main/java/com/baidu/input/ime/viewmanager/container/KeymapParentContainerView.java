/*
 * Keymap-area container that passes its context and impl to AbsImeParentContainer; its visibility
 * override only calls the parent, adding no behaviour.
 */
package com.baidu.input.ime.viewmanager.container;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("ViewConstructor")
public class KeymapParentContainerView extends AbsImeParentContainer {
    public KeymapParentContainerView(Context context, IImeParentContainer impl) {
        super(context, impl);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }
}
