package com.baidu.input.ime.international.presenter;

import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.emotion.base.BasePresenter;

import java.util.List;

/**
 * Presenter contract that queries and updates settings for a single input type, and applies an
 * ordering to a list of them; start comes from BasePresenter.
 */
public interface IInputTypeSettingPresenter extends BasePresenter {
    /**
     * @param inputType input type
     * @return If it is a selectable item
     */
    boolean isSelectable(InputType inputType);

    /**
     * @param inputType input type
     * @return If it is pinned
     */
    boolean isPinned(InputType inputType);

    /**
     * @param type input type
     * @param layout layout
     */
    void setLayout(InputType type, Layout layout);


    /**
     * @param inputType input type
     * @return If it is available
     */
    boolean isAvailable(InputType inputType);

    /**
     * @param inputType input type
     * @return Get the layout set by type
     */
    Layout getCurrentLayout(InputType inputType);

    /**
     * Applies the order of the given input types
     */
    void sort(List<InputType> inputTypeList);

    boolean setEnabled(InputType inputType, boolean enabled);
}
