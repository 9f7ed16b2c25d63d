package com.baidu.input.ime.international.model;

import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.bean.Layout;

import java.util.List;

/**
 * The input types of the languages and, per type, whether it is enabled, its place in the
 * switching order and its layout.
 */
public interface ILanguageSetting {

    void save();

    void commit();

    boolean applyConfig(InputType type, String layoutName, int index, String primary, String secondary);

    boolean enableWithValues(InputType type, int index, String primary, String secondary);

    boolean isEnabled(InputType type);

    /** Disables type; false when it was not enabled. */
    boolean removeInputType(InputType type);

    /** Shows or hides type among the switchable types; false when nothing changed. */
    boolean setSelected(InputType type, boolean selected);

    boolean isSelectable(InputType type);

    boolean isPinned(InputType type);

    boolean isAvailable(InputType type);

    boolean isSelected(InputType type);

    void linkToLanguage(InputType type);

    void setLayout(InputType type, Layout layout);

    Layout getCurrentLayout(InputType type);

    List<InputType> getSelectedTypes();

    List<InputType> getUnselectedTypes();

    List<InputType> getAllTypes();

    void sort(List<InputType> typeList);

    InputType getTypeForLanguage(Language language);

    int getIndex(InputType type);

    InputType getTypeAt(int index);

    void setValueAt(int index, String value);
}
