/*
 * Lets a view receive its presenter of type T.
 */
package com.baidu.input.ime.searchservice.view;

/**
 * 所有View的接口
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
