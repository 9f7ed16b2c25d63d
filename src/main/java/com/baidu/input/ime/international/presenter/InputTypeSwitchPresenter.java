/*
 * Builds the flat list of switchable entries from the chosen input types, one leaf node for each
 * non-null, available type. A type that is itself a leaf is wrapped in an
 * InputTypeLeafNodeAdapter. Any other type is shown through its current Layout in a
 * LayoutLeafNodeAdapter, and is dropped when it has no current layout.
 */
package com.baidu.input.ime.international.presenter;

import com.baidu.input.ime.international.adapter.InputTypeLeafNodeAdapter;
import com.baidu.input.ime.international.adapter.LayoutLeafNodeAdapter;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.interfaces.ILanguageTreeLeafNode;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.emotion.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class InputTypeSwitchPresenter implements BasePresenter {

    private final ILanguageSetting languageSetting;

    public InputTypeSwitchPresenter(ILanguageSetting languageSetting) {
        this.languageSetting = languageSetting;
    }

    @Override
    public void start() {
    }

    /**
     * A new list is built on every call, and its order follows getSelectedTypes.
     */
    public List<ILanguageTreeLeafNode> getLeafNodes() {
        final List<InputType> inpuputTypeList = languageSetting.getSelectedTypes();
        List<ILanguageTreeLeafNode> leafNodeList = new ArrayList<>();
        for (InputType inputType : inpuputTypeList) {
            if (inputType != null && languageSetting.isAvailable(inputType)) {
                if (inputType.isLeafNode()) {
                    leafNodeList.add(new InputTypeLeafNodeAdapter(inputType, languageSetting));
                } else {
                    final Layout layout = languageSetting.getCurrentLayout(inputType);
                    if (layout != null) {
                        leafNodeList.add(new LayoutLeafNodeAdapter(layout, languageSetting));
                    }
                }
            }
        }
        return leafNodeList;
    }
}
