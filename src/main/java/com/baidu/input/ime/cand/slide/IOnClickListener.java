/*
 * Callback for a click on one item of type T.
 */
package com.baidu.input.ime.cand.slide;

public interface IOnClickListener<T> {
    /**
     * 点击时的回调
     */
    void onItemClick(T item);
}
