/*
 * Soft-keyboard keymap view backed by the global IME service's softKeyboardView: getView returns
 * its view, or null when there is none. A size change is accepted as newSize, and the lifecycle
 * callbacks do nothing.
 */
package com.baidu.input.ime.viewmanager.implement.keymap;

import android.graphics.Rect;
import android.view.View;

import com.baidu.input.ime.viewmanager.IKeymapView;
import com.baidu.input.pub.Global;

public class DefaultSoft implements IKeymapView {

    @Override
    public void onCreate() {

    }

    @Override
    public void onConfigrationChanged() {

    }

    @Override
    public View getView() {
        return Global.imeService.softKeyboardView != null ? Global.imeService.softKeyboardView.getView() : null;
    }

    @Override
    public int onKeymapSizeChanged(int oldsize, int newSize, Rect rect) {
        return newSize;
    }

    @Override
    public void onDestory() {

    }
}
