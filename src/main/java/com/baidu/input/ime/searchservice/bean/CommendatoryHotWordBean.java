/*
 * Serializable holder for three lookup tables keyed by an integer: hot-word arrays, switch arrays
 * and vertical category arrays. The constructor copies entries into its own HashMaps, so later
 * changes to the caller's maps are not seen here, though the arrays themselves are shared. Null or
 * empty input leaves a table empty.
 */
package com.baidu.input.ime.searchservice.bean;

import com.baidu.input.common.utils.CollectionUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索推荐区
 */
public class CommendatoryHotWordBean implements Serializable {
    private static final long serialVersionUID = -3897267791394626838L;
    private final HashMap<Integer, String[]> commendatoryHotMap;
    private final HashMap<Integer, String[]> switchMap;
    private final HashMap<Integer, VerticalCategoryBean[]> verticalCategoryMap;

    public CommendatoryHotWordBean(Map<Integer, String[]> hotWords,
                                   Map<Integer, String[]> switchParam,
                                   Map<Integer, VerticalCategoryBean[]> verticalCategoryMap) {
        commendatoryHotMap = new HashMap<>();
        switchMap = new HashMap<>();
        this.verticalCategoryMap = new HashMap<>();
        if (!CollectionUtil.isEmpty(hotWords)) {
            commendatoryHotMap.putAll(hotWords);
        }
        if (!CollectionUtil.isEmpty(switchParam)) {
            switchMap.putAll(switchParam);
        }
        if (!CollectionUtil.isEmpty(verticalCategoryMap)) {
            this.verticalCategoryMap.putAll(verticalCategoryMap);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CommendatoryHotWordBean that = (CommendatoryHotWordBean) o;

        // Map equality compares the array values with Object.equals, so two beans are equal only
        // when each key maps to the same array instances; hashCode follows the same identity rule
        // and stays consistent with equals.
        return commendatoryHotMap.equals(that.commendatoryHotMap)
                && switchMap.equals(that.switchMap)
                && verticalCategoryMap.equals(that.verticalCategoryMap);
    }

    @Override
    public int hashCode() {
        int result = commendatoryHotMap.hashCode();
        result = 31 * result + switchMap.hashCode();
        result = 31 * result + verticalCategoryMap.hashCode();

        return result;
    }

    public String[] getHotWords(int length) {
        // Returns null when no entry exists for the key; the same holds for the two getters below.
        return commendatoryHotMap.get(length);
    }

    public String[] getSwitch(int length) {
        return switchMap.get(length);
    }

    public VerticalCategoryBean[] getVerticalCategory(int length) {
        return verticalCategoryMap.get(length);
    }

    public Collection<VerticalCategoryBean[]> categoryValues() {
        // Returns a live view of the internal table's values, not a copy.
        return verticalCategoryMap.values();
    }
}
