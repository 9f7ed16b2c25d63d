package com.baidu.input.emotion.type.ar.arview;

/**
 * listener for refresh page
 */
public interface ARRefreshListener {

    /**
     * Asks the implementer to reload the page content.
     */
    void onRefresh();
}
