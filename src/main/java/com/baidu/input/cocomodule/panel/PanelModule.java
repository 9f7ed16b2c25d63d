/*
 * Installs an ImePanelObserver and exposes its async-run and readiness methods through IPanel,
 * along with two managers. The view-switch manager is created together with the observer in
 * createObserver, while the keymap view manager exists only after initKeymapViews, so both getters
 * can return null before then. runAsync, waitUntilReady and isReady cast getObserver() to
 * ImePanelObserver and delegate to it.
 */
package com.baidu.input.cocomodule.panel;

import android.content.Context;

import com.baidu.input.ime.viewmanager.IKeymapView;
import com.baidu.input.ime.viewmanager.KeymapViewManager;
import com.baidu.input.ime.viewmanager.container.IImeParentContainer;
import com.baidu.input.modular.ImeAbstractObserver;
import com.baidu.input.modular.ImeLifecycleModule;
import com.baidu.input.modular.ObservableImeService;
import com.baidu.input.modular.switcher.ModuleViewSwitchManager;

/**
 * 处理键盘面板相关逻辑
 *
 */
public class PanelModule extends ImeLifecycleModule implements IPanel {

    private KeymapViewManager keymapViewManager;
    private ModuleViewSwitchManager viewSwitchManager;

    @Override
    protected ImeAbstractObserver createLifecycleObserver(ObservableImeService imeService) {
        return createObserver(imeService);
    }

    protected ImePanelObserver createObserver(ObservableImeService imeService) {
        // A new switch manager is created with each observer and replaces any earlier one.
        viewSwitchManager = new ModuleViewSwitchManager();
        return new ImePanelObserver(imeService);
    }

    @Override
    public void runAsync(Runnable runnable) {
        ((ImePanelObserver) getObserver()).runAsync(runnable);
    }

    @Override
    public void waitUntilReady() {
        ((ImePanelObserver) getObserver()).waitUntilReady();
    }

    @Override
    public boolean isReady() {
        return ((ImePanelObserver) getObserver()).isReady();
    }

    @Override
    public KeymapViewManager getKeymapViewManager() {
        return keymapViewManager;
    }

    @Override
    public void initKeymapViews(final IKeymapView defaultKeymapView, final IKeymapView fullKeymapView,
                                final IImeParentContainer defaultKeymapViewParentContainer, final IImeParentContainer fullKeymapViewParentContainer,
                                final Context context) {
        // Each call builds a new manager from the given views and containers and replaces the
        // previous one.
        keymapViewManager = new KeymapViewManager(defaultKeymapView, fullKeymapView,
                defaultKeymapViewParentContainer, fullKeymapViewParentContainer, context);
    }

    @Override
    public ModuleViewSwitchManager getViewSwitchManager() {
        return viewSwitchManager;
    }
}
