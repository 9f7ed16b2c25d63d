package com.baidu.input.modular.switcher;

import android.os.Bundle;

import com.baidu.input.modular.switcher.data.ViewSwitchData;

/**
 * Tracks which module view the candidate area and the soft keyboard area show, and has the
 * switcher put it on screen. A view asked for while the panel is hidden is shown with the panel.
 */
public class ModuleViewSwitchManager {

    private IModuleViewSwitcher switcher;
    private ViewSwitchData candView;
    private ViewSwitchData softView;
    private ViewSwitchData candShown;
    private ViewSwitchData softShown;
    private Bundle candBundle;
    private Bundle softBundle;
    private boolean hidden;

    public void setSwitcher(IModuleViewSwitcher switcher) {
        this.switcher = switcher;
    }

    public void switchCandView(Class moduleClass, String url, Bundle bundle) {
        candView = new ViewSwitchData(moduleClass, url, bundle);
        candBundle = bundle;
        if (!hidden) {
            candShown = apply(candView, candBundle, candShown);
        }
    }

    public void switchSoftView(Class moduleClass, String url, Bundle bundle) {
        softView = new ViewSwitchData(moduleClass, url, bundle);
        softBundle = bundle;
        if (!hidden) {
            softShown = apply(softView, softBundle, softShown);
        }
    }

    /**
     * Switches the area that the view's name starts with: "soft/" views go into the soft keyboard
     * area, the others into the candidate area.
     */
    public void switchView(Class moduleClass, String url, Bundle bundle) {
        if (url != null && url.startsWith("soft/")) {
            switchSoftView(moduleClass, url, bundle);
        } else {
            switchCandView(moduleClass, url, bundle);
        }
    }

    private ViewSwitchData apply(ViewSwitchData target, Bundle bundle, ViewSwitchData shown) {
        if (switcher == null || target.isSameView(shown)) {
            return shown;
        }
        boolean done = shown == null
                ? switcher.openView(target.getViewClass(), target.getUrl(), bundle)
                : switcher.replaceView(target.getViewClass(), target.getUrl(), bundle);
        return done ? target : shown;
    }

    public void show() {
        hidden = false;
        if (candView != null) {
            candShown = apply(candView, candBundle, candShown);
        }
        if (softView != null) {
            softShown = apply(softView, softBundle, softShown);
        }
    }

    public void hide() {
        hidden = true;
        if (switcher != null) {
            switcher.hideView();
        }
        candShown = null;
        softShown = null;
    }

    public void refresh() {
        if (switcher != null) {
            switcher.refreshKeyboard();
        }
    }

    public void onCandWindowHidden() {
        candShown = null;
    }

    public void onSoftWindowHidden() {
        softShown = null;
    }

    public void resetCand() {
        candView = null;
        candShown = null;
        backIfEmpty();
    }

    public void resetSoft() {
        softView = null;
        softShown = null;
        backIfEmpty();
    }

    public void reset() {
        candView = null;
        softView = null;
        candShown = null;
        softShown = null;
        backIfEmpty();
    }

    private void backIfEmpty() {
        if (candView == null && softView == null) {
            if (switcher != null) {
                switcher.backToKeymap();
            }
        }
    }
}
