/*
 * View-switch requests go to the panel through this class. On construction it registers itself as
 * the switcher of the IPanel's view switch manager. For each open or replace request, it looks up
 * a provider service by class, asks that provider to build a View with the stored context, and
 * passes the View to the panel's keymap view manager. The IPanel is fetched from ServiceLocator2
 * on every call rather than held.
 */
package com.baidu.input.module;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.baidu.ServiceLocator2;
import com.baidu.ViewProvider;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.modular.switcher.IModuleViewSwitcher;
import com.baidu.input.pub.Global;

/**
 * view 界面切换
 * */
public class ModuleViewSwitcherExecutor implements IModuleViewSwitcher {

    private Context context;

    public ModuleViewSwitcherExecutor(Context context) {
        this.context = context;
        IPanel moduleView = ServiceLocator2.getService(IPanel.class);

        moduleView.getViewSwitchManager().setSwitcher(this);
    }

    /**
     * Throws IllegalArgumentException when the service found for aClass is not a ViewProvider.
     * This also happens when the lookup yields null, since instanceof is false for null.
     */
    private View createView(Class aClass, String url, Bundle bundle) {
        Object provider = ServiceLocator2.getService(aClass);
        if(!(provider instanceof ViewProvider)) {
            throw new IllegalArgumentException("Module " + aClass.getName() + " must implement interface " + ViewProvider.class.getName());
        }
        return ((ViewProvider)provider).createView(context, url, bundle);
    }


    @Override
    public boolean openView(Class aClass, String s, Bundle bundle) {
        // 打开界面
        View view = createView(aClass, s, bundle);
        IPanel moduleView = ServiceLocator2.getService(IPanel.class);
        // If the provider returns a null View, the method returns false without touching the
        // panel; otherwise it returns whatever showView reports.
        return view != null ? moduleView.getKeymapViewManager().showView(view) : false;
    }

    @Override
    public boolean replaceView(Class aClass, String s, Bundle bundle) {
        View view = createView(aClass, s, bundle);
        IPanel moduleView = ServiceLocator2.getService(IPanel.class);
        return view != null ? moduleView.getKeymapViewManager().replaceView(view) : false;
    }

    @Override
    public boolean backToKeymap() {
        // This method, like clearViews and hideView, returns true whatever the keymap view manager
        // did.
        IPanel moduleView = ServiceLocator2.getService(IPanel.class);
        moduleView.getKeymapViewManager().backToKeymap();
        return true;
    }


    @Override
    public boolean clearViews() {
        IPanel moduleView = ServiceLocator2.getService(IPanel.class);
        moduleView.getKeymapViewManager().clearViews();
        return true;
    }

    @Override
    public boolean hideView() {
        IPanel moduleView = ServiceLocator2.getService(IPanel.class);
        moduleView.getKeymapViewManager().hideView();
        return true;
    }

    @Override
    public boolean refreshKeyboard() {
        // Passes key code 4 to the input handler and then calls update, in that order, and returns
        // true in every case.
        Global.imeService.inputEventHandler.handleKey(4);
        Global.imeService.inputEventHandler.update();
        return true;
    }
}
