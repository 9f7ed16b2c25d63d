package com.baidu.input.ime.reconstruction.factory;

import android.graphics.Bitmap;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuIcon;
import com.baidu.input.ime.reconstruction.LogoMenuDataUtil;
import com.baidu.input.ime.reconstruction.source.DefLogoIconSource;
import com.baidu.input.ime.reconstruction.source.LogoIconSource;
import com.baidu.input.pub.Global;

/**
 * Builds the built-in logo menu entries from their functions.
 */
public final class MenuIconFactory {
    private MenuIconFactory() {
    }

    public static MenuIcon getMenuIcon(MenuFunction function) {
        return new MenuIcon(function, LogoMenuDataUtil.toItemId(function), getIconKey(function));
    }

    /**
     * The entry's name, which also keys its logo animation state.
     */
    public static String getIconKey(MenuFunction function) {
        if (function == null || function.getName() == 0) {
            return "";
        }
        return getString(function.getName());
    }

    /**
     * The skin's picture of the function, or the default one where the skin has none.
     */
    public static Bitmap createIcon(MenuFunction function) {
        int index = function == null ? 0 : function.getBitmapIndex();
        Bitmap icon = LogoIconSource.getInstance().getIcon(index);
        return icon != null ? icon : DefLogoIconSource.getInstance().getIcon(index);
    }

    public static String getString(int resId) {
        return Global.getAppContext().getString(resId);
    }
}
