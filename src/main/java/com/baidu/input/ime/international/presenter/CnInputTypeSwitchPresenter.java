/*
 * Builds the list of switchable entries for special-language input types and orders them for
 * display. getLeafNodes turns each selected, available type into one or more leaf nodes that share
 * the same ILanguageSetting. It then moves nodes whose type codes appear in typeOrder to the
 * front. selectNode and isCurrent act on those nodes through the setting's linked-type and
 * current-layout data.
 */
package com.baidu.input.ime.international.presenter;

import com.baidu.input.ime.international.adapter.InputTypeLeafNodeAdapter;
import com.baidu.input.ime.international.adapter.LayoutLeafNodeAdapter;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.interfaces.ILanguageTreeLeafNode;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.emotion.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class CnInputTypeSwitchPresenter implements BasePresenter {
    // Leaf node types listed first, in this order; all others follow
    private static final int[] typeOrder = {33620224,
            33620480, 33751296,
            33751552,
            33947648,
            33816832,
            33817088, 33882112,
            33685760, 33686016,
            34078720, 34013184};
    private final ILanguageSetting settings;

    public CnInputTypeSwitchPresenter(ILanguageSetting setting) {
        settings = setting;
    }

    @Override
    public void start() {
    }

    public List<ILanguageTreeLeafNode> getLeafNodes() {
        final List<InputType> inputTypes = settings.getSelectedTypes();
        final List<ILanguageTreeLeafNode> cnSettingLeafNodes =
                new ArrayList<>();
        for (InputType type : inputTypes) {
            // Types of non-special languages and unavailable types are skipped.
            if (!LanguageFactory.isSpecialLanguage(type.getLanguage())
                    || !settings.isAvailable(type)) {
                continue;
            }
            // A direct type becomes a single type node. The one type code below gets a node only
            // for its current layout, which may be null. Every other type gets one node per
            // layout.
            if (type.isDirect()) {
                final InputTypeLeafNodeAdapter typeNode =
                        new InputTypeLeafNodeAdapter(type, settings);
                cnSettingLeafNodes.add(typeNode);
            } else if (type.getType() == 33751040) {
                final Layout layout = settings.getCurrentLayout(type);
                final LayoutLeafNodeAdapter layoutNode =
                        new LayoutLeafNodeAdapter(layout, settings);
                cnSettingLeafNodes.add(layoutNode);
            } else {
                final List<Layout> layouts = type.getLayouts();
                for (Layout layout1 : layouts) {
                    final LayoutLeafNodeAdapter layoutNode =
                            new LayoutLeafNodeAdapter(layout1, settings);
                    cnSettingLeafNodes.add(layoutNode);
                }
            }
        }

        List<ILanguageTreeLeafNode> sortLeafNodes = new ArrayList<>();
        // Each code moves at most its first matching node, so nodes [A(33620480), B(other),
        // C(33620224)] become [C, A, B]. A second node with a listed code stays behind with the
        // unlisted nodes, which keep their original order at the end.
        for (int index = 0; index < typeOrder.length; index++) {
            for (int j = 0; j < cnSettingLeafNodes.size(); j++) {
                ILanguageTreeLeafNode iLanguageTreeLeafNode =
                        cnSettingLeafNodes.get(j);
                if (iLanguageTreeLeafNode.getType() == typeOrder[index]) {
                    sortLeafNodes.add(iLanguageTreeLeafNode);
                    // Removing and then breaking out keeps index j valid and stops the same node
                    // from being taken twice.
                    cnSettingLeafNodes.remove(j);
                    break;
                }
            }
        }
        sortLeafNodes.addAll(cnSettingLeafNodes);
        return sortLeafNodes;
    }

    public void selectNode(ILanguageTreeLeafNode node) {
        node.setSelected(true);
    }

    public boolean isCurrent(ILanguageTreeLeafNode node) {
        // A node is current when its type code equals that of the default language's current
        // layout. When there is no layout, it is compared with the linked input type itself, and
        // with no linked type the answer is false.
        InputType inputType =
                settings.getTypeForLanguage(LanguageFactory.getDefaultLanguage());
        Layout layout = settings.getCurrentLayout(inputType);
        if (layout == null) {
            if (inputType == null) {
                return false;
            } else {
                return node.getType() == inputType.getType();
            }
        } else {
            return node.getType() == layout.getType();
        }
    }
}
