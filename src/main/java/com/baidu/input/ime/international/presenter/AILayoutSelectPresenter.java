/*
 * Lets the user pick among the layouts of one fixed input type code and records the choice.
 * getLayouts and isCurrentLayout read the setting for the current orientation. switchLayout writes
 * a layout preference key and then updates the settings for both orientations.
 */
package com.baidu.input.ime.international.presenter;

import android.text.TextUtils;

import com.baidu.AiPrefKeys;
import com.baidu.input.ime.international.adapter.LayoutLeafNodeAdapter;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.IntlUtils;
import com.baidu.input.emotion.base.BasePresenter;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

public class AILayoutSelectPresenter implements BasePresenter {

    @Override
    public void start() {
    }

    public List<Layout> getLayouts() {
        ILanguageSetting setting = LanguageManager.getInstance()
                .getLanguageSetting(Global.isPortrait);
        List<InputType> inputTypes = setting.getSelectedTypes();
        List<Layout> layouts = new ArrayList<>();
        for (InputType type : inputTypes) {
            // Only selected types with this one type code contribute layouts; null entries in
            // their layout lists are dropped.
            if (type.getType() == 33619968) {
                List<Layout> temp = type.getLayouts();
                for (Layout tempLayout : temp) {
                    if (tempLayout != null) {
                        layouts.add(tempLayout);
                    }
                }
            }
        }
        return layouts;
    }

    public void switchLayout(Layout layout) {
        String key;
        // The preference stores "1" for one layout type code and "2" for every other layout.
        if (layout.getType() == 33620224) {
            key = String.valueOf(1);
        } else {
            key = String.valueOf(2);
        }
        if (!TextUtils.isEmpty(key)) {
            PreferenceManager.defaultPreference
                    .putString(AiPrefKeys.LAYOUT_KEY, key)
                    .apply();
        }

        // The other orientation's setting is cleared for this layout before the current
        // orientation's setting selects it.
        ILanguageSetting plainSetting = LanguageManager
                .getInstance().getLanguageSetting(!Global.isPortrait);
        LayoutLeafNodeAdapter plainLayout =
                new LayoutLeafNodeAdapter(layout, plainSetting);
        plainLayout.setSelected(false);

        ILanguageSetting primarySetting = LanguageManager
                .getInstance().getLanguageSetting(Global.isPortrait);
        LayoutLeafNodeAdapter primaryLayout =
                new LayoutLeafNodeAdapter(layout, primarySetting);
        primaryLayout.setSelected(true);
    }

    public boolean isCurrentLayout(Layout layout) {
        ILanguageSetting setting = LanguageManager.getInstance()
                .getLanguageSetting(Global.isPortrait);
        // The current layout is found through the input type linked to the Chinese language. A
        // missing type or layout, or a null argument, gives false; otherwise layouts match by type
        // code rather than by identity.
        InputType inputType = setting.getTypeForLanguage(
                IntlUtils.getChineseLanguage());
        Layout currentLayout = setting.getCurrentLayout(inputType);
        return currentLayout != null && layout != null
                && layout.getType() == currentLayout.getType();
    }
}
