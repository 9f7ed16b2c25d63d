package com.baidu.input.ime.reconstruction.source;

import com.baidu.input.ime.editor.popupdelegate.AbsPopupDelegate;

/**
 * The icons of the logo menu, at the menu's scale.
 */
public class LogoIconSource extends IconSource {
    private static final LogoIconSource INSTANCE = new LogoIconSource();

    public static LogoIconSource getInstance() {
        return INSTANCE;
    }

    private LogoIconSource() {
    }

    @Override
    protected String getFolder() {
        return "logo";
    }

    @Override
    protected float getDensity() {
        return AbsPopupDelegate.density;
    }
}
