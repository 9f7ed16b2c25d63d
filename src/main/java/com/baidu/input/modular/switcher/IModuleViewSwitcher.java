package com.baidu.input.modular.switcher;

import android.os.Bundle;

/**
 * Puts a module's view into the keyboard panel in place of the keymap, and back.
 */
public interface IModuleViewSwitcher {

    boolean openView(Class moduleClass, String url, Bundle bundle);

    boolean replaceView(Class moduleClass, String url, Bundle bundle);

    boolean backToKeymap();

    boolean clearViews();

    boolean hideView();

    boolean refreshKeyboard();
}
