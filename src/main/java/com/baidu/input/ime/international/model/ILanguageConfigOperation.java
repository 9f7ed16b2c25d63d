package com.baidu.input.ime.international.model;

import java.util.List;

/**
 * The input type settings of one screen orientation, by input type key ("拼音"): which types
 * exist and are enabled, their order, layouts and half-screen slots, the current type and the
 * type each language is linked to.
 */
public interface ILanguageConfigOperation {

    boolean isPortrait();

    void addInputType(String locale, String layoutName, boolean available);

    boolean enable(String locale);

    boolean disable(String locale);

    boolean isActive(String locale);

    boolean canSelect(String locale);

    boolean isAvailableLocale(String locale);

    boolean isPinnedLocale(String locale);

    List<String> getAllLocales();

    /** The enabled types in their switching order. */
    List<String> getSelectedLocales();

    String getLocaleAt(int index);

    int indexOf(String locale);

    void setIndex(String locale, int index);

    void sort(List<String> locales);

    String getLayoutName(String locale);

    void setLayoutName(String locale, String layoutName);

    /**
     * Sets the layout of a type, adding the type when it is missing (an installed type, as
     * LanguageSetting.applyConfig asks) unless existingOnly is set; false when it is not added.
     */
    boolean setLayoutValue(String locale, String layoutName, boolean existingOnly);

    void setPrimaryValue(String locale, String value);

    void setSecondaryValue(String locale, String value);

    void setCurrent(String language, String locale);

    void linkLocale(String language, String locale);

    String getLinkedLocale(String language);

    void setHalfInputType(int slot, String locale);

    boolean isHalfInputType(String locale);

    void setValue(int index, String value);

    String getValue(String key);
}
