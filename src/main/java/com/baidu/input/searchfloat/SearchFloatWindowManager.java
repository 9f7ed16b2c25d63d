package com.baidu.input.searchfloat;

import android.text.TextUtils;

import com.baidu.input.pub.Global;

/**
 * Shows the search float window over the app that the search service names, while the keyboard
 * is hidden there.
 */
public class SearchFloatWindowManager {
    private static SearchFloatWindowManager instance;

    private SearchFloatWindow window;
    private SearchFloatInfo info;
    private boolean infoLoaded;
    private String currentPackage;

    private SearchFloatWindowManager() {
    }

    public static synchronized SearchFloatWindowManager getInstance() {
        if (instance == null) {
            instance = new SearchFloatWindowManager();
        }
        return instance;
    }

    private SearchFloatInfo getInfo() {
        if (!infoLoaded) {
            info = SearchFloatUtils.loadFromCache(Global.getAppContext());
            infoLoaded = true;
        }
        return info;
    }

    /**
     * The package of the app the window serves; searches open there.
     */
    public String getDefaultPkg() {
        SearchFloatInfo floatInfo = getInfo();
        return floatInfo == null ? null : floatInfo.getPkg();
    }

    public void onPackageChanged(String packageName) {
        currentPackage = packageName;
        if (isShowing() && !isSearchOn()) {
            hide();
        }
    }

    /**
     * A newly installed app may be the one the search service names.
     */
    public void onPackageAdded(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            infoLoaded = false;
        }
    }

    public boolean isSearchOn() {
        SearchFloatInfo floatInfo = getInfo();
        return floatInfo != null && floatInfo.isEnabled() && currentPackage != null
                && currentPackage.equals(floatInfo.getPkg());
    }

    public boolean isShowing() {
        return window != null && (window.isShown() || window.isShowing());
    }

    /**
     * Shows the window; a window of type 1 goes away on a touch outside it.
     */
    public void showMock(boolean hideOnOutsideTouch) {
        byte type = (byte) (hideOnOutsideTouch ? 1 : 0);
        if (window == null) {
            window = new SearchFloatWindow(Global.getAppContext(), type);
        } else {
            window.setType(type);
        }
        window.show();
    }

    public void hide() {
        if (window != null) {
            window.hide();
        }
    }

    public void dismiss(boolean immediately) {
        if (window == null) {
            return;
        }
        if (immediately) {
            window.dismissImmediately();
        } else {
            window.hide();
        }
    }

    public void release() {
        if (window != null) {
            window.destroy();
            window = null;
        }
        infoLoaded = false;
        info = null;
    }
}
