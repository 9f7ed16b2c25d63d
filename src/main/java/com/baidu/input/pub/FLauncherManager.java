/*
 * Keeps the logo menu's icon categories (Chinese, international and game) and the operating icons
 * in one lazily created singleton. Each menu query or edit goes to the category that fits the
 * current keyboard state. Loading is lazy: every category accessor calls init, which loads the
 * three categories once under the class lock, so callers need no setup call. refresh clears the
 * loaded flag and reloads, and saveAllCategories persists all three whatever the active one is.
 */
package com.baidu.input.pub;

import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.editor.popupdelegate.FLauncherSelectorDelegate;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.editor.popupdelegate.logomenu.OperatingIcon;
import com.baidu.input.ime.reconstruction.DraggableManager;
import com.baidu.input.ime.reconstruction.data.CnMenuIconCategory;
import com.baidu.input.ime.reconstruction.data.GameMenuIconCategory;
import com.baidu.input.ime.reconstruction.data.IMenuIconCategory;
import com.baidu.input.ime.reconstruction.data.IntlMenuIconCategory;
import com.baidu.input.ime.reconstruction.data.OperatingIconCategory;

import java.util.List;

public final class FLauncherManager {
    public static final byte[] menuFunctionCodes = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 2, (byte) 3, (byte) 25, (byte) 24, (byte) 26, (byte) 29, (byte) 30};
    /**
     * Volatile so the unlocked first check in getInstance never sees a partly built instance.
     */
    private static volatile FLauncherManager instance = null;
    private IMenuIconCategory cnMenuCategory;
    private IMenuIconCategory gameMenuCategory;
    /**
     * Volatile so init's unlocked check sees a true written by another thread; the load and the
     * write happen under the class lock.
     */
    private volatile boolean initialized;
    private IMenuIconCategory intlMenuCategory;
    private OperatingIconCategory operatingIconCategory;

    /**
     * Builds the categories without loading them; loading waits for the first init.
     */
    private FLauncherManager() {
        this.initialized = false;
        this.cnMenuCategory = new CnMenuIconCategory();
        this.intlMenuCategory = new IntlMenuIconCategory();
        this.gameMenuCategory = new GameMenuIconCategory();
        this.operatingIconCategory = new OperatingIconCategory();
    }

    public static FLauncherManager getInstance() {
        if (instance == null) {
            synchronized (FLauncherManager.class) {
                if (instance == null) {
                    instance = new FLauncherManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        if (!this.initialized) {
            synchronized (FLauncherManager.class) {
                if (!this.initialized) {
                    this.cnMenuCategory.load();
                    this.intlMenuCategory.load();
                    this.gameMenuCategory.load();
                    this.initialized = true;
                }
            }
        }
    }

    /**
     * Closes the launcher selector when it is the popup on screen.
     */
    public void dismiss() {
        if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()
                && Global.keymapPopupView.getPopupHandler() instanceof FLauncherSelectorDelegate) {
            Global.keymapPopupView.dismiss();
        }
    }

    public void placeFirstIcon() {
        getCurrentMenuCategory().performAction(0);
    }

    public void placeSecondIcon() {
        getCurrentMenuCategory().performAction(1);
    }

    /**
     * Codes at position 4 or later give -1. When the keymap is not switchable, an index past the
     * 3848 item shifts up one. Example: 3848 at index 1 and the code at index 2 give 3.
     */
    public int getAdjustedIconIndex(short iconCode) {
        int index = getMenuIcons() != null ? getMenuIcons().indexOf(iconCode) : -1;
        if (index >= 4) {
            return -1;
        }
        if (!Global.isKeymapSwitchable() && getSpecialIconIndex() < index) {
            index++;
        }
        return index;
    }

    /**
     * The international category wins whenever the keymap is switchable, so the game category
     * applies only to non-switchable keyboards with the game corpus active.
     */
    private IMenuIconCategory getCurrentMenuCategory() {
        init();
        if (Global.isKeymapSwitchable()) {
            return this.intlMenuCategory;
        }
        if (GameKeyboardManager.getInstance().isCorpusActive()) {
            return this.gameMenuCategory;
        }
        return this.cnMenuCategory;
    }

    private CnMenuIconCategory getCnMenuCategory() {
        init();
        return (CnMenuIconCategory) this.cnMenuCategory;
    }

    private IntlMenuIconCategory getIntlMenuCategory() {
        init();
        return (IntlMenuIconCategory) this.intlMenuCategory;
    }

    private GameMenuIconCategory getGameMenuCategory() {
        init();
        return (GameMenuIconCategory) this.gameMenuCategory;
    }

    public List<Short> getMenuIcons() {
        return getCurrentMenuCategory().getMenuItems();
    }

    /**
     * Unboxes the current list into an array; a null list gives an empty array.
     */
    public short[] getMenuIds() {
        List<Short> icons = getMenuIcons();
        short[] ids = new short[icons != null ? icons.size() : 0];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = icons.get(i);
        }
        return ids;
    }

    /**
     * Loads the three categories again, so that a changed keyboard state picks its menu anew.
     */
    public void refresh() {
        synchronized (FLauncherManager.class) {
            this.initialized = false;
        }
        init();
    }

    public final short[] getCnMenuShortcuts() {
        return getCnMenuCategory().getItemArray();
    }

    public final void setCnMenuShortcuts(short[] menuIcons) {
        getCnMenuCategory().setItems(menuIcons);
    }

    public boolean containsSearchIcon() {
        return getMenuIcons().contains((short) 3848);
    }

    /**
     * Performs the current category's first action before reading its items, so the returned list
     * reflects that action.
     */
    public List<Short> refreshMenuIcons() {
        placeFirstIcon();
        return getCurrentMenuCategory().getMenuItems();
    }

    public void saveAllCategories() {
        getCnMenuCategory().save();
        getIntlMenuCategory().save();
        getGameMenuCategory().save();
    }

    /**
     * Looks up item 3848 in the current category, so the result changes with keyboard state.
     */
    public int getSpecialIconIndex() {
        return getCurrentMenuCategory().indexOfItem((short) 3848);
    }

    public boolean isIndexFunction(MenuFunction menuFunction) {
        return menuFunction == MenuFunction.CLICK_INDEX_EDITOR || menuFunction == MenuFunction.CLICK_INDEX_VOICE || menuFunction == MenuFunction.CLICK_INDEX_LAZY || menuFunction == MenuFunction.CLICK_INDEX_SOUND || menuFunction == MenuFunction.CLICK_INDEX_FONTSIZE;
    }

    /**
     * Gives null when the Chinese list is null, "" when it is empty, and titles joined by "|"
     * otherwise; two items titled A and B give "A|B".
     */
    public String joinCnMenuIcons() {
        String str = null;
        List<Short> iconList = getCnMenuCategory().getMenuItems();
        if (iconList != null) {
            str = "";
            for (int i = 0; i < iconList.size(); i++) {
                str = str + DraggableManager.getMenuTitle(iconList.get(i));
                if (i < iconList.size() - 1) {
                    str = str + "|";
                }
            }
        }
        return str;
    }

    /**
     * Edits go to the current category, so the same call changes a different list in game or
     * international mode.
     */
    public void setIconVisible(boolean visible, int sourceIndex) {
        getCurrentMenuCategory().shiftPositions(visible, sourceIndex);
    }

    public void swapIcons(int from, int to) {
        getCurrentMenuCategory().moveItem(from, to);
    }

    public int getIconIndex(short iconCode) {
        return getCurrentMenuCategory().indexOfItem(iconCode);
    }

    /**
     * Gives null for non-Chinese languages or an active game corpus, so callers must handle null;
     * these icons come from a category that init never loads.
     */
    public List<OperatingIcon> getOperatingIcons() {
        if (Global.isNonChineseLanguage() || GameKeyboardManager.getInstance().isCorpusActive()) {
            return null;
        }
        return this.operatingIconCategory.getOperatingIcons();
    }
}
