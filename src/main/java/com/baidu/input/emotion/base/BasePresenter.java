package com.baidu.input.emotion.base;

/**
 * 所有Presenter的接口
 */
public interface BasePresenter {
    /**
     * Called by the view once it is set up, to load what it shows.
     */
    void start();
}
