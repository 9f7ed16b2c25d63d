/*
 * Supplies items by index plus their total; CoreStringSlidingCellFactory implements it without a
 * type argument.
 */
package com.baidu.input.ime.cand.slide;

public interface ISlidingCellFactory<T> {
    /**
     * 获取位置为index的条目的适配器（adapter）
     */
    T getItem(int index);

    /**
     * 获取所有条目的总数
     */
    int getItemCount();
}
