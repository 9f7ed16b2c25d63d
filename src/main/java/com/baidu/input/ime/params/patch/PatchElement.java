/*
 * Applies patch rules to the parameters of an IIniParamProvider for one slot. The common rules
 * from slot 0 come first, then the requested slot's own rules, and each slot's KeymapRuleLoader is
 * created on first use and cached in ruleLoaders. Each rule is routed by its modify type.
 * Categories where hasPatchable is true have matching array elements deleted, modified or
 * replaced, or get a new element inserted. Other categories have their single panel removed,
 * modified or replaced. One ResFetcherImpl over the CssLoader is shared by every loader and rule;
 * bindResFetcher hands it to the loader, and clean releases the loader.
 */
package com.baidu.input.ime.params.patch;

import com.baidu.input.ime.params.CssLoader;
import com.baidu.input.ime.params.util.SkinPathUtil;

import java.util.ArrayList;
import java.util.List;

public class PatchElement {

    /**
     * One rule-loader slot per entry of SkinPathUtil.bdSkins; applyPatches ignores any slotIndex
     * at or above this count.
     */
    private static final int ruleSlotCount = SkinPathUtil.bdSkins.length;
    private final ResFetcherImpl resFetcher;
    private final String resourceDir;
    private final CssLoader cssLoader;
    private final PatchInfo patchInfo;
    /**
     * Allocated on the first applyPatches call and filled lazily per slot; entry 0 holds the
     * loader for the common rules that every slot receives.
     */
    private KeymapRuleLoader[] ruleLoaders;

    public PatchElement(String path, PatchInfo info, CssLoader loader) {
        resourceDir = path;
        patchInfo = info;
        cssLoader = loader;
        resFetcher = new ResFetcherImpl(loader);
    }

    /**
     * Passes the shared fetcher to the CssLoader's load; does nothing when the element was built
     * without a loader.
     */
    public void bindResFetcher() {
        if (cssLoader != null) {
            cssLoader.load(resFetcher);
        }
    }

    /**
     * A negative or too-large slot returns without touching the provider. Example with 3 slots:
     * slotIndex 2 applies the slot-0 rules, then the slot-2 rules; slotIndex 0 applies the slot-0
     * rules once, because the second block is skipped.
     */
    public void applyPatches(byte slotIndex, IIniParamProvider targetProvider) {
        if (slotIndex >= ruleSlotCount || slotIndex < 0) {
            return;
        }
        List<PatchRule> list = new ArrayList<PatchRule>();
        if (ruleLoaders == null) {
            ruleLoaders = new KeymapRuleLoader[ruleSlotCount];
        }
        // The slot-0 loader is needed even when another slot is asked for, since its rules go
        // first in the list and later rules act on what earlier ones produced.
        if (ruleLoaders[0] == null) {
            ruleLoaders[0] = new KeymapRuleLoader(resourceDir, resFetcher);
        }
        List<PatchRule> common = ruleLoaders[0].getRules((byte) 0);
        if (common != null) {
            list.addAll(common);
        }
        if (slotIndex != 0) {
            if (ruleLoaders[slotIndex] == null) {
                ruleLoaders[slotIndex] = new KeymapRuleLoader(resourceDir, resFetcher);
            }
            List<PatchRule> currentRuler = ruleLoaders[slotIndex].getRules(slotIndex);
            if (currentRuler != null) {
                list.addAll(currentRuler);
            }
        }
        for (PatchRule rule : list) {
            int type = rule.getCateType();
            PatchModifyType modify = rule.getModifyType();
            switch (modify) {
            case DELETE:
            case MODIFY:
            case REPLACE:
                if (targetProvider.hasPatchable(type)) {
                    applyToParams(type, targetProvider, rule);
                } else {
                    applyModifyOrDelete(type, targetProvider, rule);
                }
                break;
            // INSERT only acts on array categories; for any other category the rule is skipped.
            case INSERT:
                if (targetProvider.hasPatchable(type)) {
                    insertParam(type, targetProvider, rule);
                }
                break;
            }
        }
    }

    /**
     * 对array类的参数(主要是Ls和qamn类的参数)添加数据.
     * <p>
     * 对一个param数组类型的参数，添加一个数据
     */
    private void insertParam(int type, IIniParamProvider targetProvider, PatchRule rule) {
        AbsPatchableIniParam[] target = targetProvider.getPatchableArray(type);
        AbsPatchableIniParam newParam = targetProvider.createPatchable(type);
        if (target != null && newParam != null) {
            // Walks back from the end to the last non-null entry, stopping at 1 so element 0 is
            // never examined, and the slot after it becomes the insert position. Example with
            // length 5 and only entries 1 and 2 set: index stops at 2, becomes 3, and the new
            // param goes into target[3]. If target[4] is set, index becomes 5, equal to the
            // length, so addPatchable is used instead. Null gaps before the last set entry are not
            // reused.
            int index = target.length - 1;
            while (index >= 1) {
                if (target[index] != null) {
                    break;
                }
                index--;
            }
            index++;
            //如果原表已满，则添加到表尾，否则使用空位
            if (index < target.length) {
                rule.apply(newParam, resFetcher);
                target[index] = newParam;
            } else {
                rule.apply(newParam, resFetcher);
                targetProvider.addPatchable(type, newParam);
            }
        }
    }

    /**
     * <p>
     * 修饰或删除那些不搜索ID因而识别唯一的IniParam
     */
    private void applyModifyOrDelete(int type, IIniParamProvider targetProvider, PatchRule rule) {
        // The whole panel for the type is the target here, so the rule's matches is never
        // consulted.
        PatchModifyType modifyType = rule.getModifyType();
        if (null != modifyType) {
            switch (modifyType) {
            case DELETE:
                targetProvider.removePatchable(type);
                break;
            case MODIFY:
                // Edits the existing panel in place; applyModifications returns at once if
                // getPatchablePanel gives null.
                rule.applyModifications(targetProvider.getPatchablePanel(type), resFetcher);
                break;
            case REPLACE:
                // Builds a fresh param, fills it from the rule and installs it; nothing changes if
                // createPatchable returns null.
                AbsPatchableIniParam targetParam = targetProvider.createPatchable(type);
                if (targetParam != null) {
                    rule.apply(targetParam, resFetcher);
                    targetProvider.setPatchablePanel(type, targetParam);
                }
                break;
            }
        }
    }

    /**
     * 对array类参数中与规则匹配的元素进行删除、修改或替换.
     * <P>
     * 第一个元素&nbsp;targets[0]&nbsp;仅仅保存数据,不进行实际修改.
     */
    private void applyToParams(int type, IIniParamProvider targetProvider, PatchRule rule) {
        AbsPatchableIniParam target[] = targetProvider.getPatchableArray(type);
        if (target != null) {
            // Element 0 is skipped as the reserved data holder. Every element that matches is
            // changed, not just the first.
            for (int i = 1; i < target.length; i++) {
                AbsPatchableIniParam oneParam = target[i];
                if (oneParam != null && rule.matches(oneParam)) {
                    PatchModifyType modifyType = rule.getModifyType();
                    if (null == modifyType) {
                        return;
                    }
                    switch (modifyType) {
                    case DELETE:
                        // Leaves a null hole; a later INSERT fills it only if no set entry follows
                        // it.
                        target[i] = null;
                        break;
                    case MODIFY:
                        rule.applyModifications(target[i], resFetcher);
                        break;
                    case REPLACE:
                        // Each matched element gets its own newly created param.
                        AbsPatchableIniParam newParam = targetProvider.createPatchable(type);
                        rule.apply(newParam, resFetcher);
                        target[i] = newParam;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the element was built without a loader.
     */
    public void clean() {
        if (cssLoader != null) {
            cssLoader.clean();
        }
    }

}
