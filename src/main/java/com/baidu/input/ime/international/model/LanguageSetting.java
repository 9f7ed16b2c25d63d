/*
 * Keeps a user's per-locale input type configuration by forwarding every query and change to one
 * of two ILanguageConfigOperation objects held by a collector, chosen by alternateMode, and
 * mapping the returned locale strings back to InputType objects from the LanguageRoot.
 * loadCollector must run before any method that reaches getOperation, because the collector starts
 * null and is filled only there from the settings store. save persists the whole collector and
 * then runs the optional callback. commit persists only the currently chosen operation, together
 * with input type preferences.
 */
package com.baidu.input.ime.international.model;

import android.text.TextUtils;

import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.bean.LanguageRoot;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.interfaces.ILanguageSettingStore;
import com.baidu.input.ime.international.util.IntlUtils;
import com.baidu.input.ime.international.util.LanguageCompat;

import java.util.ArrayList;
import java.util.List;

public class LanguageSetting implements ILanguageSetting {
    /**
     * Source of every known InputType; locale strings from the operation are matched against its
     * getAllTypes list.
     */
    private final LanguageRoot languageRoot;
    private ILanguageSettingStore settingStore;
    private final Runnable saveCallback;
    /**
     * Null until loadCollector runs; it holds both the portrait and the landscape operation.
     */
    private LanguageConfigOperationCollector operationCollector;
    private boolean alternateMode;

    public LanguageSetting(LanguageRoot languageRoot, Runnable callback) {
        this(languageRoot, callback, LanguageCompat.settingStore);
    }

    public LanguageSetting(LanguageRoot languageRoot, Runnable callback,
                    ILanguageSettingStore store) {
        this.languageRoot = languageRoot;
        this.saveCallback = callback;
        this.settingStore = store;
    }

    public void setAlternateMode(boolean alternateMode) {
        this.alternateMode = alternateMode;
    }

    /**
     * True selects the portrait operation and false the landscape one. The choice is made again on
     * every call, so a setAlternateMode between calls redirects all later reads and writes.
     */
    public ILanguageConfigOperation getOperation() {
        return alternateMode ? operationCollector.getPortraitOperation()
                : operationCollector.getLandscapeOperation();
    }

    public void loadCollector() {
        operationCollector = settingStore.load();
    }

    @Override
    public void save() {
        settingStore.save(operationCollector);
        // The callback is optional; a null one is skipped, and the collector is still persisted.
        if (saveCallback != null) {
            saveCallback.run();
        }
    }

    @Override
    public boolean applyConfig(InputType type, String layoutName, int index,
                               String primary, String secondary) {
        // Extra values are applied only when the layout value is accepted, so a rejected layout
        // leaves index, primary and secondary untouched.
        boolean ret = getOperation().setLayoutValue(type.getLocale(), layoutName, false);
        if (ret) {
            applyValues(type, index, primary, secondary);
        }

        return ret;
    }

    @Override
    public boolean enableWithValues(InputType type, int index,
                                    String primary, String secondary) {
        boolean enabled = getOperation().enable(type.getLocale());
        if (enabled) {
            applyValues(type, index, primary, secondary);
        }
        return enabled;
    }

    private void applyValues(InputType type, int index,
                             String primary, String secondary) {
        // Each value is optional: a negative index and an empty or null string are skipped, so
        // applyValues(type, -1, "", null) changes nothing.
        if (index >= 0) {
            getOperation().setIndex(type.getLocale(), index);
        }
        if (!TextUtils.isEmpty(primary)) {
            getOperation().setPrimaryValue(type.getLocale(), primary);
        }

        if (!TextUtils.isEmpty(secondary)) {
            getOperation().setSecondaryValue(type.getLocale(), secondary);
        }
    }

    @Override
    public boolean removeInputType(InputType type) {
        return getOperation().disable(type.getLocale());
    }

    @Override
    public boolean setSelected(InputType type, boolean selected) {
        return selected ? getOperation().enable(type.getLocale()) : getOperation().disable(type.getLocale());
    }

    @Override
    public boolean isEnabled(InputType type) {
        return getOperation().isActive(type.getLocale());
    }

    @Override
    public boolean isSelectable(InputType type) {
        if (type == null) {
            return false;
        }

        Language language = type.getLanguage();
        if (LanguageFactory.isSpecialLanguage(language)) {
            return getOperation().canSelect(type.getLocale());
        } else {
            // Non-special languages are capped. Locales from getAllLocales that are not in the
            // stat list are counted: with 4 such locales the answer falls to canSelect, and with 5
            // or more it is false. Special languages skip the cap.
            final int LANGUAGES_COUNT_LIMIT = 5;
            int langIdx = 0;
            for (String locale : getOperation().getAllLocales()) {
                if (!IntlUtils.isInStatList(locale)) {
                    langIdx++;
                }
            }
            if (langIdx < LANGUAGES_COUNT_LIMIT) {
                return getOperation().canSelect(type.getLocale());
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean isPinned(InputType type) {
        return getOperation().isPinnedLocale(type.getLocale());
    }

    @Override
    public void linkToLanguage(InputType type) {
        Language language = type.getLanguage();
        // Only special languages carry a locale link; calls for any other language do nothing.
        if (LanguageFactory.isSpecialLanguage(language)) {
            getOperation().linkLocale(language.getLocale(), type.getLocale());
        }
    }

    @Override
    public void setLayout(InputType type, Layout layout) {
        getOperation().setLayoutName(type.getLocale(), layout.getName());
    }

    @Override
    public List<InputType> getSelectedTypes() {
        List<InputType> inputTypes = languageRoot.getAllTypes();
        List<String> selectedLocales = getOperation().getSelectedLocales();

        List<InputType> selectedTypes = new ArrayList<>();
        // The result follows the order of the selected locales rather than the root list. A locale
        // shared by several types adds each of those types.
        for (String locale : selectedLocales) {
            for (InputType type : inputTypes) {
                if (locale.equals(type.getLocale())) {
                    selectedTypes.add(type);
                }
            }
        }

        return selectedTypes;
    }

    @Override
    public List<InputType> getUnselectedTypes() {
        List<InputType> all = languageRoot.getAllTypes();
        List<String> selected = getOperation().getSelectedLocales();

        List<InputType> unselected = new ArrayList<>();
        // Keeps the root's order; a type counts as unselected when its locale is absent from the
        // selected locales.
        for (InputType type : all) {
            if (!selected.contains(type.getLocale())) {
                unselected.add(type);
            }
        }

        return unselected;
    }

    @Override
    public List<InputType> getAllTypes() {
        return languageRoot.getAllTypes();
    }

    @Override
    public boolean isAvailable(InputType type) {
        return getOperation().isAvailableLocale(type.getLocale());
    }

    @Override
    public boolean isSelected(InputType type) {
        List<String> selected = getOperation().getSelectedLocales();

        return selected.contains(type.getLocale());
    }

    @Override
    public Layout getCurrentLayout(InputType type) {
        if (type == null || CollectionUtil.isEmpty(type.getLayouts())) {
            return null;
        }

        // Matching is by name with TextUtils.equals, which treats two nulls as equal; no match
        // returns null.
        String layoutName = getOperation().getLayoutName(type.getLocale());
        for (Layout layout : type.getLayouts()) {
            if (TextUtils.equals(layoutName, layout.getName())) {
                return layout;
            }
        }
        return null;
    }

    @Override
    public void sort(List<InputType> typeList) {
        if (CollectionUtil.isEmpty(typeList)) {
            return;
        }

        // Only the locales are passed on, in the list's order, so the operation reorders its own
        // entries; a null or empty list is ignored.
        List<String> locales = new ArrayList<>();
        for (InputType type : typeList) {
            locales.add(type.getLocale());
        }
        getOperation().sort(locales);
    }

    @Override
    public InputType getTypeForLanguage(Language language) {
        // A non-special language resolves to its first input type. A special one resolves through
        // its linked locale and yields null when nothing is linked or when no type carries that
        // locale.
        if (!LanguageFactory.isSpecialLanguage(language)) {
            return language.getInputTypes().get(0);
        } else {
            String locale = getOperation().getLinkedLocale(language.getLocale());
            if (TextUtils.isEmpty(locale)) {
                return null;
            } else {
                for (InputType type : language.getInputTypes()) {
                    if (locale.equals(type.getLocale())) {
                        return type;
                    }
                }
                return null;
            }
        }
    }

    @Override
    public int getIndex(InputType type) {
        return getOperation().indexOf(type.getLocale());
    }

    public String getValue(String layoutName) {
        return getOperation().getValue(layoutName);
    }

    @Override
    public InputType getTypeAt(int index) {
        // An empty or null locale at that position gives null, and so does a locale with no
        // matching type in the root.
        String locale = getOperation().getLocaleAt(index);
        if (TextUtils.isEmpty(locale)) {
            return null;
        }

        for (InputType type : languageRoot.getAllTypes()) {
            if (locale.equals(type.getLocale())) {
                return type;
            }
        }

        return null;
    }

    @Override
    public void setValueAt(int index, String value) {
        getOperation().setValue(index, value);
    }

    @Override
    public void commit() {
        // Saves only the active operation, then stores input type preferences for the same mode;
        // unlike save, this does not run the callback.
        settingStore.saveOperation(getOperation());
        LanguageCompat.saveInputTypePrefs(this, alternateMode);
    }
}
