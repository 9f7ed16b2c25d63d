/*
 * Runs the controller's queued work on the looper it was built with, which is the main looper.
 * Each message code turns into an action on the shared fields of `WebViewPagerController`: drawing
 * a page snapshot, showing the pager, moving it a page, polling for the end of a transition, and
 * firing the client's animation callbacks. Messages come from the controller, and two codes are
 * also posted by this handler itself. When release() has cleared the controller's list, pager or
 * web view, nothing runs.
 */
package com.baidu;

import static com.baidu.WebViewPagerController.BACK_FORWARD_PAGER;
import static com.baidu.WebViewPagerController.GESTURE_BACK_FORWARD;
import static com.baidu.WebViewPagerController.MSG_CAPTURE_SNAPSHOT_ITEM;
import static com.baidu.WebViewPagerController.MSG_CLEAR_MOTION;
import static com.baidu.WebViewPagerController.MSG_COUNT_RESET_DELAY;
import static com.baidu.WebViewPagerController.MSG_GO_BACK_FORWARD_ANIMATION;
import static com.baidu.WebViewPagerController.MSG_HIDE_POINTER_LAYER;
import static com.baidu.WebViewPagerController.MSG_MAKE_POINTER_BITMAP;
import static com.baidu.WebViewPagerController.MSG_ON_FINISH_BACK_FORWARD;
import static com.baidu.WebViewPagerController.MSG_RESET_VIEW_PAGER;
import static com.baidu.WebViewPagerController.MSG_SET_PAGER_CURRENT_ITEM;
import static com.baidu.WebViewPagerController.MSG_TRACK_SNAPSHOT_INDEX;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailorWebViewClientExt;
import com.baidu.browser.sailor.webkit.BdWebView;

class ControllerHandler extends Handler {

    /**
     * This handler keeps no state of its own and reads and writes the controller's fields
     * directly.
     */
    final WebViewPagerController controller;

    ControllerHandler(WebViewPagerController aController, Looper aLooper) {
        super(aLooper);
        this.controller = aController;
    }

    @Override
    public void handleMessage(Message msg) {
        // release() nulls these fields, so any message delivered after that is dropped here.
        if (controller.snapshotList == null || controller.webViewPager == null || controller.webView == null) {
            return;
        }
        // This target page stays -1 when gestureSteps is 0, and the range check below then rejects
        // it.
        int TAB_DIFF = -1;
        switch (msg.what) {
            case MSG_CLEAR_MOTION:
                controller.navigateByStep(false);
                break;
            // Posted once onSnapshotBitmap sees that both pages hold a snapshot. It puts the pager
            // on screen over the web view.
            case MSG_MAKE_POINTER_BITMAP:
                if (controller.getWebViewPagerState() == GESTURE_BACK_FORWARD) {
                    // A second pointer touched down while the snapshots were being captured, so
                    // the whole transition is abandoned.
                    if (controller.multiTouchActive) {
                        controller.resetController();
                        break;
                    }
                    if (controller.webViewPager != null) {
                        // Setting the adapter again makes the pager rebuild its pages from the
                        // snapshots just filled in.
                        controller.webViewPager.setAdapter(controller.getSnapshotAdapter());
                        controller.webViewPager.getAdapter().notifyDataSetChanged();
                    }
                    // An activeIndex of -1 means prepareSnapshot never chose which page holds the
                    // live page.
                    if (controller.activeIndex != -1) {
                        if (controller.webViewPager != null) {
                            controller.webViewPager.setCurrentItem(controller.activeIndex);
                        }
                        BdLog.d(WebViewPagerFeature.TAG, " mActiveItemIndex = " + controller.activeIndex);
                        controller.setPagerVisibility(View.VISIBLE);
                        controller.setWebViewPagerState(BACK_FORWARD_PAGER);
                        if (controller.gestureSteps != 0) {
                            BdLog.d(WebViewPagerFeature.TAG, " visible  Step1 = " + controller.gestureSteps);
                            // gestureSteps is set only by a drag or a fling. Its sign decides the
                            // neighbour page the pager slides to after 80 ms.
                            controller.handler.sendMessageDelayed(controller.handler.obtainMessage(MSG_SET_PAGER_CURRENT_ITEM), 80);
                        }
                    } else {
                        // 其他未知异常情况
                        controller.navigateByStep(false);
                    }
                }
                break;
            // arg1 is the page index and obj is the web view to draw. Drawing runs here rather
            // than on a worker thread.
            case MSG_CAPTURE_SNAPSHOT_ITEM:
                BdWebView webView = (BdWebView) msg.obj;
                Bitmap bitmap = controller.drawWebViewBitmap(webView);
                controller.onSnapshotBitmap(bitmap, msg.arg1);
                break;
            case MSG_SET_PAGER_CURRENT_ITEM:
                // For example, a back transition has activeIndex 1 and gestureSteps below 0, so
                // the target is 0. A forward transition has activeIndex 0, so the target is 1.
                if (controller.gestureSteps < 0) {
                    TAB_DIFF = controller.activeIndex - 1;
                } else if (controller.gestureSteps > 0) {
                    TAB_DIFF = controller.activeIndex + 1;
                }
                int count = controller.snapshotList.getCount();
                BdLog.d(WebViewPagerFeature.TAG, " count = " + count + " targetIndex = " + TAB_DIFF);
                if (TAB_DIFF >= 0 && TAB_DIFF < count && controller.webViewPager != null) {
                    controller.webViewPager.setCurrentItem(TAB_DIFF, true);
                }
                break;
            // Re-posts itself with no delay until the new page has painted or a cached live page
            // is in use. The 2000 ms MSG_RESET_VIEW_PAGER bounds this, because resetController
            // removes every pending code.
            case MSG_COUNT_RESET_DELAY:
                if (BACK_FORWARD_PAGER == controller.getWebViewPagerState()) {
                    if (controller.firstPaintDone || controller.usingCachedPage) {
                        BdLog.d(WebViewPagerFeature.TAG, " after first paint");
                        controller.resetController();
                    } else {
                        controller.handler.sendMessage(controller.handler.obtainMessage(MSG_COUNT_RESET_DELAY));
                    }
                }
                break;
            // Posted 1000 ms after the animation starts. If capture still has not produced the
            // pager, the code gives up and navigates directly.
            case MSG_HIDE_POINTER_LAYER:
                if (GESTURE_BACK_FORWARD == controller.getWebViewPagerState()) {
                    BdLog.d(WebViewPagerFeature.TAG, " capture timeout");
                    controller.navigateByStep(false);
                }
                break;
            case MSG_RESET_VIEW_PAGER:
                if (BACK_FORWARD_PAGER == controller.getWebViewPagerState()) {
                    controller.resetController();
                }
                break;
            // arg1 carries the step passed to startGoBackOrForwardAnimation. The client is told
            // only while the current inner view is alive and its scrollY is not negative.
            case MSG_GO_BACK_FORWARD_ANIMATION:
                if (null != controller.webView) {
                    BdSailorWebViewClientExt extension = controller.webView.getWebViewExt().getWebViewClientExt();
                    if (extension != null) {
                        BdWebView currentWebView = controller.webView.getCurrentWebView();
                        if (currentWebView != null && !currentWebView.isDestroyed()
                                && currentWebView.getWebView().getScrollY() >= 0) {
                            extension.onGoBackOrForwardAnimationStart(controller.webView, msg.arg1);
                        }
                    }
                }
                break;
            // arg1 is the step value that resetController reports when a transition ends.
            case MSG_ON_FINISH_BACK_FORWARD:
                if (null != controller.webView) {
                    BdSailorWebViewClientExt extension = controller.webView.getWebViewExt().getWebViewClientExt();
                    if (extension != null) {
                        BdWebView currentWebView = controller.webView.getCurrentWebView();
                        if (currentWebView != null && !currentWebView.isDestroyed()
                                && currentWebView.getWebView().getScrollY() >= 0) {
                            extension.onGoBackOrForwardAnimationFinish(controller.webView, msg.arg1);
                        }
                    }
                }
                break;
            // Posted by onPageSelected after the user settles the pager on the other page. It
            // navigates with touchSteps and keeps the pager shown until the reset polling ends it.
            case MSG_TRACK_SNAPSHOT_INDEX:
                BdLog.d(WebViewPagerFeature.TAG, " visible  Step = " + controller.touchSteps);
                controller.navigateByStep(true);
                break;
            default:
        }
    }
}
