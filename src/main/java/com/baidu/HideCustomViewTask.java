/*
 * Runnable that leaves the web view's custom full-screen view. It shows the current web view
 * again, turns full screen off and removes the full-screen container from the activity's decor
 * view. It then clears the custom view, notifies the stored callback and restores the saved screen
 * orientation. It acts only when the web view's context is an Activity, and any exception is
 * logged and swallowed.
 */
package com.baidu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailorWebView;

public class HideCustomViewTask implements Runnable {

    final BdSailorWebView webView;

    public HideCustomViewTask(BdSailorWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        try {
            Context context = webView.getContext();
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
            if (activity != null) {
                if (null != webView.getCurrentWebView()) {
                    webView.getCurrentWebView().setVisibility(View.VISIBLE);
                }
                webView.setFullscreen(activity, false);
                Window window = activity.getWindow();
                // A missing window or decor view ends the task here, after full screen is already
                // off but before the custom view, callback and orientation are touched.
                if (window == null) {
                    return;
                }
                FrameLayout decorView = (FrameLayout) window.getDecorView();
                if (decorView == null) {
                    return;
                }
                if (webView.mFullscreenContainer != null) {
                    decorView.removeView(webView.mFullscreenContainer);
                    webView.mFullscreenContainer = null;
                }
                webView.mCustomView = null;
                if (webView.mCustomViewCallback != null) {
                    webView.mCustomViewCallback.onCustomViewHidden();
                }
                activity.setRequestedOrientation(webView.mOriginalOrientation);
            }
        } catch (Exception ex) {
            BdLog.e(BdSailorWebView.LOG_TAG, "Exception happened when hide custom view");
            ex.printStackTrace();
        }
    }
}
