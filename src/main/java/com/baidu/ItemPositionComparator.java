/*
 * Orders pager items by ascending position through subtraction; a negative result puts lhs first,
 * e.g. positions 2 and 5 give -3.
 */
package com.baidu;

import com.baidu.browser.sailor.feature.webViewpager.ViewPager;

import java.util.Comparator;

/**
 * Sorts pager items by their position.
 */
public final class ItemPositionComparator implements Comparator<ViewPager.ItemInfo> {

    @Override
    public int compare(ViewPager.ItemInfo lhs, ViewPager.ItemInfo rhs) {
        return lhs.position - rhs.position;
    }
}
