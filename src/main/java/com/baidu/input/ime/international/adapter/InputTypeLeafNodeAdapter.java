package com.baidu.input.ime.international.adapter;

import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.interfaces.ILanguageTreeLeafNode;
import com.baidu.input.ime.international.model.ILanguageSetting;

/**
 * An input type as a leaf of the language tree.
 */
public class InputTypeLeafNodeAdapter implements ILanguageTreeLeafNode {

    protected final InputType inputType;
    protected final ILanguageSetting setting;

    public InputTypeLeafNodeAdapter(InputType inputType, ILanguageSetting setting) {
        this.inputType = inputType;
        this.setting = setting;
    }

    @Override
    public int getType() {
        return inputType.getType();
    }

    @Override
    public Object getData() {
        return inputType;
    }

    @Override
    public boolean isSelected() {
        return setting.getTypeForLanguage(inputType.getLanguage()) == inputType;
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            setting.linkToLanguage(inputType);
            setting.commit();
        }
    }
}
