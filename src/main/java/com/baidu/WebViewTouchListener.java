package com.baidu;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.baidu.browser.sailor.webkit.BdWebView;

public interface WebViewTouchListener {
    boolean isTouchEnabled();

    boolean onTouchDown(MotionEvent event, BdWebView webView);

    boolean onTouchUp(MotionEvent event, BdWebView webView);

    void trackVelocity(VelocityTracker velocityTracker);

    void drawVideoOverlay(Canvas canvas, BdWebView webView);
}
