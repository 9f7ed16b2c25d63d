/*
 * Decides which logo menu function gets a highlight animation, and clears it again afterwards,
 * through a lazily created singleton. selectAnimation looks only at functions whose launcher icon
 * index is below the current menu offset. It checks six fixed functions in priority order (search,
 * lazy, theme, emoji, CK, tool) against option flags or ints and their logo status, then falls
 * back to the other launcher icons by status alone. The choice is kept in hasAnimation and
 * animFunction. stopAnimation reads animFunction to reset the trigger for that function, so it
 * must follow a selectAnimation call.
 */
package com.baidu.input.ime.logoanim;

import com.baidu.input.ime.aremotion.ARUtil;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.reconstruction.DraggableManager;
import com.baidu.input.ime.reconstruction.LogoMenuDataUtil;
import com.baidu.input.ime.reconstruction.factory.MenuIconFactory;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;

public class CandAnimManger {
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private volatile static CandAnimManger instance = null;
    public boolean hasAnimation = false;
    public MenuFunction animFunction;

    public static CandAnimManger getInstance() {
        if (instance == null) {
            synchronized (CandAnimManger.class) {
                if (instance == null) {
                    instance = new CandAnimManger();
                }
            }
        }
        return instance;
    }

    private CandAnimManger() {
    }

    /**
     * A logo status of 1 or 2 counts as pending in every branch. For each of lazy, theme, emoji
     * and CK, an option int of 1 or 2 also triggers it. Only the first matching function is kept.
     */
    public boolean selectAnimation() {
        int offset = DraggableManager.getMenuOffset();
        // Set early and then overwritten by whichever branch runs.
        hasAnimation = true;
        int searchStatus = LogoAnimManager.getInstance().getLogoStatusForKey(
                MenuIconFactory.getMenuIcon(
                        MenuFunction.CLICK_INDEX_SEARCH).getDisplayName()
        );
        int comcenterStatus = LogoAnimManager.getInstance().getLogoStatusForKey(
                MenuIconFactory.getMenuIcon(
                        MenuFunction.CLICK_INDEX_LAZY).getDisplayName()
        );
        int themeStatus = LogoAnimManager.getInstance().getLogoStatusForKey(
                MenuIconFactory.getMenuIcon(
                        MenuFunction.CLICK_INDEX_THEME).getDisplayName()
        );
        int emojiStatus = LogoAnimManager.getInstance().getLogoStatusForKey(
                MenuIconFactory.getMenuIcon(
                        MenuFunction.CLICK_INDEX_EMOJI).getDisplayName()
        );
        int ckStatus = LogoAnimManager.getInstance().getLogoStatusForKey(
                MenuIconFactory.getMenuIcon(
                        MenuFunction.CLICK_INDEX_CK).getDisplayName()
        );
        int tmStatus = LogoAnimManager.getInstance().getLogoStatusForKey(
                MenuIconFactory.getMenuIcon(
                        MenuFunction.CLICK_INDEX_TOOL).getDisplayName()
        );
        if (isFunctionInRange(MenuFunction.CLICK_INDEX_SEARCH, offset)
                && (Global.option.getFlag(2843)
                || searchStatus == 2
                || searchStatus == 1)){
            hasAnimation = true;
            animFunction = MenuFunction.CLICK_INDEX_SEARCH;
        } else if (isFunctionInRange(MenuFunction.CLICK_INDEX_LAZY, offset)
                && (Global.option.getInt(2897)
                == 2
                || Global.option.getInt(2897)
                == 1
                || comcenterStatus == 2
                || comcenterStatus == 1)){
            hasAnimation = true;
            animFunction = MenuFunction.CLICK_INDEX_LAZY;
        } else if (isFunctionInRange(MenuFunction.CLICK_INDEX_THEME, offset)
                && (Global.option.getInt(2894)
                == 2
                || Global.option.getInt(2894)
                == 1
                || themeStatus == 2
                || themeStatus == 1)){
            hasAnimation = true;
            animFunction = MenuFunction.CLICK_INDEX_THEME;
        } else if (isFunctionInRange(MenuFunction.CLICK_INDEX_EMOJI, offset)
                && (Global.option.getInt(2895)
                == 2
                || Global.option.getInt(2895)
                == 1
                || emojiStatus == 2
                || emojiStatus == 1
                || !PreferenceManager.mmkvPreference.getBoolean("ar_hasplayed_animation", false)
                && ARUtil.isSupported())){
            hasAnimation = true;
            animFunction = MenuFunction.CLICK_INDEX_EMOJI;
        } else if (isFunctionInRange(MenuFunction.CLICK_INDEX_CK, offset)
                && (Global.option.getInt(2896)
                == 2
                || Global.option.getInt(2896)
                == 1
                || ckStatus == 2
                || ckStatus == 1)){
            hasAnimation = true;
            animFunction = MenuFunction.CLICK_INDEX_CK;
        } else if (isFunctionInRange(MenuFunction.CLICK_INDEX_TOOL, offset)
                && (!Global.option.getFlag(1712)
                ||  tmStatus == 2
                || tmStatus == 1)){
            hasAnimation = true;
            animFunction = MenuFunction.CLICK_INDEX_TOOL;
        } else {
            // Returns at the first icon, in refreshMenuIcons order, that is in range and has
            // status 1 or 2.
            for (Short icon : FLauncherManager.getInstance().refreshMenuIcons()) {
                MenuFunction animMenu = LogoMenuDataUtil.toMenuFunction(icon);
                String animMenuKey = MenuIconFactory.getIconKey(animMenu);
                int animStatus = LogoAnimManager.getInstance().getLogoStatusForKey(animMenuKey);
                if (isFunctionInRange(animMenu, offset)
                                && (animStatus == 2
                                || animStatus == 1)) {
                    animFunction = animMenu;
                    hasAnimation = true;
                    return true;
                }
            }
            hasAnimation = false;
            animFunction = null;
        }
        return hasAnimation;
    }

    /**
     * A negative index (icon not found) is never in range, and range is exclusive. For example, an
     * offset of 4 accepts indices 0 to 3.
     */
    private boolean isFunctionInRange(MenuFunction functionNative, int range) {
        int pos = FLauncherManager.getInstance().getIconIndex(LogoMenuDataUtil.toIconId(functionNative));
        return pos >= 0 && pos < range;
    }
    
    /**
     * Each branch resets the trigger that selectAnimation tests for the same function and removes
     * its status key. Search clears flag 2843, and the int-based functions zero their int. Emoji
     * also records the AR animation as played, and tool sets flag 1712.
     */
    public void stopAnimation() {
        if (animFunction == MenuFunction.CLICK_INDEX_SEARCH) {
            Global.option.setFlag(2843, false);
            LogoAnimManager.getInstance().removeLogoKey(
                    MenuIconFactory.getMenuIcon(MenuFunction.CLICK_INDEX_SEARCH).getDisplayName());
        } else if (animFunction == MenuFunction.CLICK_INDEX_LAZY) {
            Global.option.setFlag(2814, false);
            Global.option.setInt(
                    2897, 0);
            LogoAnimManager.getInstance().removeLogoKey(
                    MenuIconFactory.getMenuIcon(MenuFunction.CLICK_INDEX_LAZY).getDisplayName());
        } else if (animFunction == MenuFunction.CLICK_INDEX_THEME) {
            Global.option.setFlag(2813, false);
            Global.option.setInt(2894, 0);
            LogoAnimManager.getInstance().removeLogoKey(
                    MenuIconFactory.getMenuIcon(MenuFunction.CLICK_INDEX_THEME).getDisplayName());
        } else if (animFunction == MenuFunction.CLICK_INDEX_EMOJI) {
            Global.option.setFlag(2782, false);
            Global.option.setInt(2895, 0);
            PreferenceManager.mmkvPreference.putBoolean("ar_hasplayed_animation", true).apply();
            LogoAnimManager.getInstance().removeLogoKey(
                    MenuIconFactory.getMenuIcon(MenuFunction.CLICK_INDEX_EMOJI).getDisplayName());
        } else if (animFunction == MenuFunction.CLICK_INDEX_CK) {
            Global.option.setFlag(2859,false);
            Global.option.setInt(2896, 0);
            LogoAnimManager.getInstance().removeLogoKey(
                    MenuIconFactory.getMenuIcon(MenuFunction.CLICK_INDEX_CK).getDisplayName());
        } else if (animFunction == MenuFunction.CLICK_INDEX_TOOL) {
            Global.option.setFlag(1712, true);
            LogoAnimManager.getInstance().removeLogoKey(
                    MenuIconFactory.getMenuIcon(MenuFunction.CLICK_INDEX_TOOL).getDisplayName());
        } else {
            for (Short icon : FLauncherManager.getInstance().refreshMenuIcons()) {
                MenuFunction animMenu = LogoMenuDataUtil.toMenuFunction(icon);
                if (animFunction == animMenu) {
                    String animMenuKey = MenuIconFactory.getIconKey(animMenu);
                    LogoAnimManager.getInstance().removeLogoKey(animMenuKey);
                }
            }
        }
        hasAnimation = false;
        animFunction = null;
    }
}
