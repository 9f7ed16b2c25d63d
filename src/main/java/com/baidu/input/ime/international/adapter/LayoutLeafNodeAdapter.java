package com.baidu.input.ime.international.adapter;

import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.interfaces.ILanguageTreeLeafNode;
import com.baidu.input.ime.international.model.ILanguageSetting;

/**
 * A layout of an input type as a leaf of the language tree.
 */
public class LayoutLeafNodeAdapter implements ILanguageTreeLeafNode {

    private final Layout layout;
    private final ILanguageSetting setting;

    public LayoutLeafNodeAdapter(Layout layout, ILanguageSetting setting) {
        this.layout = layout;
        this.setting = setting;
    }

    @Override
    public int getType() {
        return layout.getType();
    }

    @Override
    public Object getData() {
        return layout;
    }

    @Override
    public boolean isSelected() {
        InputType type = layout.getParent();
        return setting.getTypeForLanguage(type.getLanguage()) == type
                && setting.getCurrentLayout(type) == layout;
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            InputType type = layout.getParent();
            setting.setLayout(type, layout);
            setting.linkToLanguage(type);
            setting.commit();
        }
    }
}
