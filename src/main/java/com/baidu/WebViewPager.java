/*
 * A ViewPager that holds a web view and a controller, slides pages with a custom transform, and
 * shifts drag touch events by the paging touch slop before the base pager handles them. Touch
 * events with more than one pointer are returned unhandled. When a gesture ends without a drag,
 * the controller is reset. destroy releases the controller and clears both references, after which
 * getController and getWebView return null.
 */
package com.baidu;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.feature.webViewpager.ViewPager;

public class WebViewPager extends ViewPager {

    private int touchSlop;
    private BdSailorWebView webView;
    private WebViewPagerController controller;
    private int downX;

    /**
     * Pages left of centre (position -1 to 0) are pushed back toward the centre, pages from 0 to 1
     * stay at rest, and pages beyond one page width on either side are made invisible.
     */
    public class PageTransformer implements ViewPager.Transformer {
        public PageTransformer() {
        }

        @Override // com.baidu.browser.sailor.feature.webViewpager.ViewPager.Transformer
        public void transformPage(View page, float position) {
            try {
                int pageWidth = page.getWidth();
                if (position < -1.0f) {
                    page.setAlpha(0.0f);
                } else if (position <= 0.0f) {
                    page.setAlpha(1.0f);
                    // pageWidth / 3 is integer division: for a 900 px page at position -0.5, (900
                    // / 3) * 2 = 600, times 0.5 gives a 300 px shift to the right, against the
                    // scroll.
                    page.setTranslationX(((pageWidth / 3) * 2) * (-position));
                    page.setScaleX(1.0f);
                    page.setScaleY(1.0f);
                } else if (position <= 1.0f) {
                    page.setAlpha(1.0f);
                    // Translation is reset so a page that was shifted in the left-hand branch
                    // keeps no leftover offset.
                    page.setTranslationX(0.0f);
                    page.setScaleX(1.0f);
                    page.setScaleY(1.0f);
                } else {
                    page.setAlpha(0.0f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public WebViewPager(Context context, WebViewPagerController controller, BdSailorWebView sailorWebView) {
        super(context);
        this.controller = controller;
        this.webView = sailorWebView;
        setPageTransformer(false, new PageTransformer());
        // Paging slop in pixels, scaled for the display; it is the amount drag events are shifted
        // by.
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
    }

    public void destroy() {
        // The controller is released before its reference is dropped.
        getController().release();
        this.webView = null;
        this.controller = null;
    }

    public WebViewPagerController getController() {
        return this.controller;
    }

    public BdSailorWebView getWebView() {
        return this.webView;
    }

    @Override // android.view.ViewGroup, android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override // android.view.ViewGroup, android.view.View
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override // com.baidu.browser.sailor.feature.webViewpager.ViewPager, android.view.View
    public boolean onTouchEvent(MotionEvent ev) {
        // With two or more pointers the event is not passed on, so the pager does not page during
        // multi-pointer gestures.
        if (ev.getPointerCount() > 1) {
            return false;
        }
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        // Horizontal distance from the last ACTION_DOWN; downX keeps its value between events.
        int i = (int) (x - this.downX);
        // The shifted values go into a copy, so the caller's event is left unchanged.
        MotionEvent obtain = MotionEvent.obtain(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down event is passed on unshifted.
                this.downX = (int) ev.getX();
                break;
            default:
                // Shift the event by the paging slop in the direction of the drag
                if (i <= 0) {
                    // Example: with touchSlop 16, down at x 300 and a move to x 200 (i = -100),
                    // the copy is placed at x 184, so the base pager sees the drag as 16 px
                    // further along. A zero distance also takes this left branch.
                    obtain.setLocation(x - this.touchSlop, y);
                    break;
                } else {
                    obtain.setLocation(this.touchSlop + x, y);
                    break;
                }
        }
        // Lifting or cancelling without a drag resets the controller.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !this.isDragging && this.controller != null) {
            // This check runs before the base pager handles the current event, so isDragging
            // reflects the state left by earlier events.
            this.controller.resetController();
        }
        // The base pager gets the shifted copy, not ev.
        return super.onTouchEvent(obtain);
    }
}
