/*
 * Sailor feature named WEBVIEWPAGER that places a pager around a web view. createView builds a
 * WebViewPagerController for the web view and returns its pager; key and touch dispatch, first
 * paint and destroy then reach the controller or pager only when the container is a WebViewPager,
 * and otherwise return false or do nothing.
 */
package com.baidu;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.platform.featurecenter.SailorFeature;

public class WebViewPagerFeature extends SailorFeature implements WebViewPagerHook {
    /**
     * Log tag that SnapshotView also uses.
     */
    public static final String TAG = WebViewPagerFeature.class.getSimpleName();

    protected WebViewPagerFeature() {
        super(null);
    }

    @Override
    public String getName() {
        return "WEBVIEWPAGER";
    }

    /**
     * Returns the controller's shouldInterceptScroll result for the key, or false when the
     * container is not a WebViewPager or has no controller.
     */
    @Override
    public boolean dispatchKey(ViewGroup container, int keyCode) {
        boolean result = false;
        if (container instanceof WebViewPager) {
            WebViewPager viewPager = (WebViewPager) container;
            if (viewPager != null && viewPager.getController() != null) {
                result = viewPager.getController().shouldInterceptScroll(viewPager, keyCode);
            }
        }
        return result;
    }

    /**
     * Returns the controller's handlePagerTouch result, or false when there is no WebViewPager or
     * no controller to handle the event.
     */
    @Override
    public boolean dispatchTouch(ViewGroup container, MotionEvent event) {
        boolean result = false;
        if (container instanceof WebViewPager) {
            WebViewPager viewPager = (WebViewPager) container;
            if (viewPager != null && viewPager.getController() != null) {
                result = viewPager.getController().handlePagerTouch(viewPager, event);
            }
        }
        return result;
    }

    /**
     * Returns null for a null web view; otherwise each call makes a new controller and the caller
     * gets its pager.
     */
    @Override
    public WebViewPager createView(BdSailorWebView sailorWebView, VideoInfo videoInfo) {
        if (sailorWebView != null) {
            WebViewPagerController controller = new WebViewPagerController(sailorWebView, videoInfo);
            return controller.getWebViewPager();
        }
        return null;
    }

    @Override
    public void onViewShown(ViewGroup container) {
        if (container instanceof WebViewPager) {
            WebViewPager viewPager = (WebViewPager) container;
            if (viewPager != null && viewPager.getController() != null) {
                viewPager.getController().onFirstPaint(viewPager);
            }
        }
    }

    @Override
    public void onViewDestroy(ViewGroup container) {
        if (container instanceof WebViewPager) {
            WebViewPager viewPager = (WebViewPager) container;
            if (viewPager != null) {
                viewPager.destroy();
            }
        }
    }
}
