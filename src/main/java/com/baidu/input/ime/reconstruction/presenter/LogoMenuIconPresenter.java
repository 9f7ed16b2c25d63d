package com.baidu.input.ime.reconstruction.presenter;

import com.baidu.input.pub.FLauncherManager;

import java.util.List;

/**
 * Connects the logo menu to the stored order of its entries.
 */
public class LogoMenuIconPresenter {

    /**
     * The stored entry codes in menu order, with the entries whose place the user fixed put back.
     */
    public List<Short> getMenuCodes() {
        return FLauncherManager.getInstance().refreshMenuIcons();
    }

    /**
     * An entry was inserted at or removed from index: the fixed places behind it move with it.
     */
    public void notifyIconChanged(boolean inserted, int index) {
        FLauncherManager.getInstance().setIconVisible(inserted, index);
    }

    /**
     * The user dragged the entry at from to to.
     */
    public void setPosition(int from, int to) {
        FLauncherManager.getInstance().swapIcons(from, to);
    }
}
