package com.baidu.input.manager;

import android.app.Activity;
import android.content.Intent;

import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.layout.ciku.CikuView;
import com.baidu.input.layout.store.boutique.BoutqueView;
import com.baidu.input.layout.store.emoji.EmojiStoreTab;
import com.baidu.input.layout.widget.tabactionbar.ITabActionView;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.theme.SkinView;

/**
 * The pages of the app's main screen: the emoji store, the word stocks, the skins and the
 * boutique, in this order of view index. Each enabled page gets the next slot of the action bar;
 * a page's tab id is its main index in AppTabList (0 skins, 1 emoji, 2 word stocks, 3 boutique).
 */
public class AppViewManager {

    public static final int VIEW_EMOJI = 0;
    public static final int VIEW_PUBLIC = 1;
    public static final int VIEW_THEME = 2;
    public static final int VIEW_BOUTIQUE = 3;
    public static final int VIEW_COUNT = 4;

    /** Whether each tab id is shown when its preference is not set. */
    public static final boolean[] defaultSwitches = {true, true, true, true};

    private static final int[] TAB_IDS = {1, 2, 0, 3};

    private final Activity activity;
    private final ITabActionView[] tabActionViews = new ITabActionView[VIEW_COUNT];
    private final int[] slotViews = new int[VIEW_COUNT];
    private final int[] viewSlots = new int[VIEW_COUNT];
    private int slotCount;

    public AppViewManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Gives each enabled page a slot, in view index order.
     */
    public void init() {
        slotCount = 0;
        for (int view = 0; view < VIEW_COUNT; view++) {
            viewSlots[view] = -1;
            if (isEnabled(view)) {
                add(view);
            }
        }
    }

    /**
     * A page that the intent asks for (its "index" is the page's tab id) gets a slot even when it
     * is switched off.
     */
    public void loadIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int view = toView(intent.getIntExtra("index", -1));
        if (view != -1 && viewSlots[view] == -1) {
            add(view);
        }
    }

    private void add(int view) {
        viewSlots[view] = slotCount;
        slotViews[slotCount] = view;
        slotCount++;
    }

    private boolean isEnabled(int view) {
        int tabId = TAB_IDS[view];
        IPreference preference = PreferenceManager.defaultPreference;
        if (preference == null) {
            return defaultSwitches[tabId];
        }
        return preference.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_TAB_VISIBLE_BASE) + tabId, defaultSwitches[tabId]);
    }

    /**
     * The page of each slot, created on the first call.
     */
    public ITabActionView[] getTabActionViews() {
        for (int slot = 0; slot < slotCount; slot++) {
            if (tabActionViews[slot] == null) {
                tabActionViews[slot] = createView(slotViews[slot]);
            }
        }
        return tabActionViews;
    }

    private ITabActionView createView(int view) {
        switch (view) {
            case VIEW_EMOJI:
                return new EmojiStoreTab(activity);
            case VIEW_PUBLIC:
                return new CikuView(activity);
            case VIEW_THEME:
                return new SkinView(activity);
            default:
                return new BoutqueView(activity);
        }
    }

    /**
     * The view index of the page whose tab id is index (the "index" that callers put in the
     * intent, e.g. 0 for skins) when that page has a slot, else -1.
     */
    public int getViewIndex(int index) {
        int view = toView(index);
        return view != -1 && viewSlots[view] != -1 ? view : -1;
    }

    private static int toView(int tabId) {
        for (int view = 0; view < VIEW_COUNT; view++) {
            if (TAB_IDS[view] == tabId) {
                return view;
            }
        }
        return -1;
    }

    /**
     * The slot of the view index; a page without a slot falls back to the first slot.
     */
    public int getTabIndex(int viewIndex) {
        int slot = viewIndex >= 0 && viewIndex < VIEW_COUNT ? viewSlots[viewIndex] : -1;
        return slot == -1 ? 0 : slot;
    }

    /**
     * The view index of the slot, or -1 for an empty slot.
     */
    public int getTabPosition(int slot) {
        return slot >= 0 && slot < slotCount ? slotViews[slot] : -1;
    }

    /**
     * The AppTabList main index of the slot's page, or -1 for an empty slot.
     */
    public int getTabId(int slot) {
        int view = getTabPosition(slot);
        return view == -1 ? -1 : TAB_IDS[view];
    }
}
