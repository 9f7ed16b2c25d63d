package com.baidu.input.ime.international.interfaces;

/**
 * A choice at the end of the language tree: an input type without layouts to choose from, or a
 * layout of an input type.
 */
public interface ILanguageTreeLeafNode {

    /** The code of the input type or layout. */
    int getType();

    /** The InputType or Layout chosen. */
    Object getData();

    boolean isSelected();

    /**
     * With true, makes this the input type (and layout) the keyboard types with and stores the
     * settings.
     */
    void setSelected(boolean selected);
}
