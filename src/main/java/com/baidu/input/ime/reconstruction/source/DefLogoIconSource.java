package com.baidu.input.ime.reconstruction.source;

import com.baidu.input.ime.editor.popupdelegate.AbsPopupDelegate;

/**
 * The default logo menu icons, shown where the skin brings none.
 */
public class DefLogoIconSource extends IconSource {
    private static final DefLogoIconSource INSTANCE = new DefLogoIconSource();

    public static DefLogoIconSource getInstance() {
        return INSTANCE;
    }

    private DefLogoIconSource() {
    }

    @Override
    protected String getFolder() {
        return "logodef";
    }

    @Override
    protected float getDensity() {
        return AbsPopupDelegate.density;
    }
}
