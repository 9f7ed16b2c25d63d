/*
 * Contract for the keyboard panel: access to its keymap view and view-switch managers, and a way
 * to run work asynchronously while other callers poll isReady or block in waitUntilReady until
 * that work ends.
 */
package com.baidu.input.cocomodule.panel;

import android.content.Context;

import com.baidu.input.ime.viewmanager.IKeymapView;
import com.baidu.input.ime.viewmanager.KeymapViewManager;
import com.baidu.input.ime.viewmanager.container.IImeParentContainer;
import com.baidu.input.modular.switcher.ModuleViewSwitchManager;

public interface IPanel {

    void waitUntilReady();

    boolean isReady();

    KeymapViewManager getKeymapViewManager();

    ModuleViewSwitchManager getViewSwitchManager();

    void initKeymapViews(final IKeymapView defaultKeymapView, final IKeymapView fullKeymapView,
                         final IImeParentContainer defaultKeymapViewParentContainer, final IImeParentContainer fullKeymapViewParentContainer,
                         final Context context);

    void runAsync(Runnable runnable);
}
