/*
 * Converts between tab name strings and TabIndex pairs (main tab, sub tab) using string-array
 * resources, and checks stored visibility flags for a tab. Main indexes 0 to 3 match positions in
 * app_tab_list; main 0, 1 and 2 have sub lists from the skin, emoji and vocabulary arrays, and
 * main 3 has none. Each array is loaded on first use and then cached in a static field.
 * isTabEnabled parses the name first and then reads a main flag and, when one applies, a sub flag.
 */
package com.baidu.input.pub;

import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.layout.ciku.CikuView;
import com.baidu.input.layout.store.emoji.EmojiStoreTab;
import com.baidu.input.manager.AppViewManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.tab.TabIndex;
import com.baidu.input.theme.SkinView;

public class AppTabList {
    /**
     * Loaded on first need from resources and kept for the life of the process; the three fields
     * below are handled the same way.
     */
    private static String[] skinTabs = null;

    private static String[] appTabs = null;

    private static String[] emojiTabs = null;
    private static String[] vocabularyTabs = null;

    /**
     * 根据name的前缀返回可能的对应的tab序号
     *
     * @param name
     * @return index
     */
    public static TabIndex parseTabIndex(String name) {
        // -1 in either field means no match; an unmatched name stays (-1, -1).
        TabIndex ti = new TabIndex(-1, -1);

        if (appTabs == null)
            appTabs = Global.getAppContext().getResources().getStringArray(R.array.app_tab_list);

        if (appTabs != null && name != null) {
            // Prefixes are tested in the order 2, 1, 0, 3, so if prefixes overlap, the earlier
            // entry wins. A name with a matching prefix but no exact sub-list match returns (main,
            // -1); one equal to vocabularyTabs[1] returns (2, 1).
            if (name.startsWith(appTabs[2])) {
                ti.main = 2;
                if (vocabularyTabs == null)
                    vocabularyTabs = Global.getAppContext().getResources().getStringArray(R.array.vocabulary_tab_list);
                if (vocabularyTabs != null) {
                    for (int i = 0; i < vocabularyTabs.length; i++) {
                        if (name.equals(vocabularyTabs[i])) {
                            ti.sub = i;
                            return ti;
                        }
                    }
                }
            } else if (name.startsWith(appTabs[1])) {
                ti.main = 1;
                if (emojiTabs == null)
                    emojiTabs = Global.getAppContext().getResources().getStringArray(R.array.emoji_tab_list);
                if (emojiTabs != null) {
                    for (int i = 0; i < emojiTabs.length; i++) {
                        if (name.equals(emojiTabs[i])) {
                            ti.sub = i;
                            return ti;
                        }
                    }
                }
            } else if (name.startsWith(appTabs[0])){
                ti.main = 0;
                if (skinTabs == null)
                    skinTabs = Global.getAppContext().getResources().getStringArray(R.array.skin_tab_list);
                if (skinTabs != null) {
                    for (int i = 0; i < skinTabs.length; i++) {
                        if (name.equals(skinTabs[i])) {
                            ti.sub = i;
                            return ti;
                        }
                    }
                }
            } else if (name.startsWith(appTabs[3]))
                ti.main = 3;
        }

        return ti;
    }

    public static String toTabName(TabIndex ti) {
        if (ti == null)
            return null;
        int main = ti.main;
        int sub = ti.sub;

        if (appTabs == null)
            appTabs = Global.getAppContext().getResources().getStringArray(R.array.app_tab_list);

        switch (main) {
        case 0:
            if (skinTabs == null)
                skinTabs = Global.getAppContext().getResources().getStringArray(R.array.skin_tab_list);

            // A sub of -1 names the main tab itself, and a sub past the list end falls out to
            // null.
            if (sub == -1)
                return appTabs[main];
            else if (sub < skinTabs.length)
                return skinTabs[sub];
            break;
        case 2:
            if (vocabularyTabs == null)
                vocabularyTabs = Global.getAppContext().getResources().getStringArray(R.array.vocabulary_tab_list);

            if (sub == -1)
                return appTabs[main];
            else if (sub < vocabularyTabs.length)
                return vocabularyTabs[sub];
            break;
        case 1:
            if (emojiTabs == null)
                emojiTabs = Global.getAppContext().getResources().getStringArray(R.array.emoji_tab_list);

            if (sub == -1)
                return appTabs[main];
            else if (sub < emojiTabs.length)
                return emojiTabs[sub];
            break;
        case 3:
            // Main 3 ignores sub; after this case, and for any main outside 0 to 3, the result is
            // null.
            if (main < appTabs.length)
                return appTabs[main];
        default:
            break;
        }

        return null;
    }

    public static boolean isTabEnabled(String name) {
        boolean enabled = false;
        TabIndex ti = AppTabList.parseTabIndex(name);
        // Any name that parses to no main tab, such as null or an unknown prefix, is disabled
        // without reading preferences.
        if (ti == null || (ti.main < 0 || ti.main >= 4))
            return false;
        IPreference preference = PreferenceManager.defaultPreference;
        // Without a default preference the result stays false.
        if (preference != null)
            switch (ti.main) {
             case 0:
                // The main flag key is getValue(230) plus the main index. For example, main 0
                // reads getValue(230) + "0", and the default comes from defaultSwitches.
                enabled = preference.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_TAB_VISIBLE_BASE) + ti.main, AppViewManager.defaultSwitches[0]);
                // The sub flag replaces the main result only when the main flag is on and sub is
                // inside the bounds checked. For example, a name equal to emoji tab 1 with its
                // main flag on reads the emoji key plus "1", with default
                // EmojiStoreTab.enabledFlags[1]. A sub of -1 keeps the main flag.
                if (enabled && ti.sub >= 0 && ti.sub < 4)
                    enabled = preference.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_SKIN_TAB_VISIBLE) + ti.sub, SkinView.enabledTabs[ti.sub]);
                break;
             case 2:
                enabled = preference.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_TAB_VISIBLE_BASE) + ti.main, AppViewManager.defaultSwitches[2]);
                if (enabled && ti.sub >= 0 && ti.sub < 4)
                    enabled = preference.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_CIKU_TAB_VISIBLE) + ti.sub, CikuView.enabledTabs[ti.sub]);
                break;
            case 1:
                enabled = preference.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_TAB_VISIBLE_BASE) + ti.main, AppViewManager.defaultSwitches[1]);
                // The emoji branch checks sub below 2, while the skin and vocabulary branches
                // check below 4.
                if (enabled && ti.sub >= 0 && ti.sub < 2)
                    enabled = preference.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_EMOJI_TAB_VISIBLE) + ti.sub, EmojiStoreTab.enabledFlags[ti.sub]);
                break;
            case 3:
                // Main 3 has no sub flag, so only its main flag counts.
                enabled = preference.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_TAB_VISIBLE_BASE) + ti.main, AppViewManager.defaultSwitches[3]);
                break;
            default:
                break;
            }

        return enabled;
    }

}
