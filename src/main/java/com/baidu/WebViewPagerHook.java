/*
 * Callbacks a feature implements to create a pager view for a web view and to receive its key,
 * touch, shown and destroy events.
 */
package com.baidu;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.baidu.browser.sailor.BdSailorWebView;

public interface WebViewPagerHook {

    boolean dispatchKey(ViewGroup container, int keyCode);

    boolean dispatchTouch(ViewGroup container, MotionEvent event);

    WebViewPager createView(BdSailorWebView sailorWebView, VideoInfo videoInfo);

    void onViewShown(ViewGroup container);

    void onViewDestroy(ViewGroup container);

}
