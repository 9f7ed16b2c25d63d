package com.baidu.input.modular.definekeymap;

import android.graphics.Rect;

/**
 * The lifecycle of a module view shown in place of the keymap; onKeymapSizeChanged answers the
 * size the view wants.
 */
public interface IDefineKeymapViewLifeCycle {

    void onCreate();

    void onDestory();

    void onConfigrationChanged();

    int onKeymapSizeChanged(int oldSize, int newSize, Rect displayState);
}
