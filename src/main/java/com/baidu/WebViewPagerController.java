/*
 * Implements swipe back/forward for a browser web view. A horizontal drag or fling starts the
 * capture of two snapshots: the live page and its history neighbour. The two snapshots are placed
 * in a two-page ViewPager over the web view, and the real navigation happens when the pager
 * settles, when capture fails, or on timeout. The state moves from IDLE to GESTURE_BACK_FORWARD
 * while capturing, then to BACK_FORWARD_PAGER while the pager is shown, and back to IDLE through
 * resetController. Touches arrive through handlePagerTouch and shouldInterceptScroll. Deferred
 * steps go through ControllerHandler on the main looper, and history pictures are rendered by
 * PictureRenderTask on worker threads.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailorWebBackForwardList;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.feature.webViewpager.ViewPager;
import com.baidu.browser.sailor.util.BdZeusUtil;
import com.baidu.browser.sailor.webkit.BdWebHistoryItem;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.WebSettings;

public class WebViewPagerController implements ViewPager.OnPageChangeListener {

    public static final String TAG = WebViewPagerController.class.getSimpleName();
    /**
     * Codes handled by ControllerHandler. removeAllMessages removes them by value, so each one
     * must stay distinct.
     */
    static final int MSG_MAKE_POINTER_BITMAP = 257;
    static final int MSG_SET_PAGER_CURRENT_ITEM = 258;
    static final int MSG_COUNT_RESET_DELAY = 259;
    static final int MSG_HIDE_POINTER_LAYER = 262;
    static final int MSG_CAPTURE_SNAPSHOT_ITEM = 260;
    static final int MSG_RESET_VIEW_PAGER = 263;
    static final int MSG_GO_BACK_FORWARD_ANIMATION = 264;
    static final int MSG_ON_FINISH_BACK_FORWARD = 265;
    static final int MSG_CLEAR_MOTION = 261;
    static final int MSG_TRACK_SNAPSHOT_INDEX = 272;
    /**
     * The three pager modes. setWebViewPagerState ignores any other value.
     */
    static final int GESTURE_BACK_FORWARD = 0;
    static final int BACK_FORWARD_PAGER = GESTURE_BACK_FORWARD + 1;
    static final int IDLE = BACK_FORWARD_PAGER + 1;
    /**
     * Page 1 holds the newer history entry and page 0 the older one. WEB_VIEW_ITEM (1) also serves
     * as the forward step of +1.
     */
    private static final int WEB_VIEW_ITEM = 1;
    private static final int SNAPSHOT_VIEW_ITEM = WEB_VIEW_ITEM - 1;
    // 当前处于webviewpager中的模式
    private int webViewPagerState = IDLE;
    /**
     * The pager page that shows the live page, or -1 when no transition is prepared.
     */
    int activeIndex = -1;
    /**
     * Set by onPageSelected when the user drags the pager. navigateByStep uses it ahead of
     * gestureSteps.
     */
    int touchSteps = 0;
    /**
     * Direction chosen by the initial scroll or by a fling: negative means back, positive means
     * forward. Only the sign is used, though a scroll stores its raw positionX.
     */
    int gestureSteps = 0;
    /**
     * Set by onFirstPaint and cleared before a smooth navigation. MSG_COUNT_RESET_DELAY polls it
     * before hiding the pager.
     */
    boolean firstPaintDone = false;
    /**
     * True when the neighbour snapshot comes from a separate live web view, so the reset does not
     * wait for a first paint.
     */
    boolean usingCachedPage = false;
    /**
     * True only while goBack/goForward runs, so scroll callbacks that arrive during that call are
     * ignored.
     */
    private boolean navigating = false;
    /**
     * Set once a qualifying horizontal move is seen after a DOWN. It stops repeat triggers and
     * gates the fling and UP handling.
     */
    private boolean gestureTriggered = false;
    boolean multiTouchActive = false;
    /**
     * Origin of the last ACTION_DOWN. BackForwardDetector measures move deltas from here.
     */
    private int downX;
    private int downY;
    private int touchSlop;
    Handler handler;
    /**
     * Copy of the last DOWN. It is replayed into the pager so the pager sees a complete gesture
     * when it takes over.
     */
    private MotionEvent downEvent;
    /**
     * Synthetic cancel sent once to the web view when capture starts. It is compared by identity
     * so it is not handled again if it comes back in.
     */
    private MotionEvent cancelEvent;
    BdSailorWebView webView;
    private VideoInfo webViewManager;
    PageList snapshotList;
    private WebPagerAdapter snapshotAdapter;
    WebViewPager webViewPager;
    private BackForwardDetector gestureDetector;
    private BackForwardGestureListener gestureListener;
    private boolean gestureBackEnabled;

    /**
     * With a null web view, the constructor returns early and leaves every field, handler
     * included, null.
     */
    public WebViewPagerController(BdSailorWebView aWebView, VideoInfo aWebViewManager) {
        if (aWebView == null) {
            return;
        }
        webView = aWebView;
        webViewManager = aWebViewManager;
        snapshotList = new PageList();
        snapshotAdapter = new WebPagerAdapter(snapshotList);
        Context context = aWebView.getContext();
        webViewPager = new WebViewPager(context, this, aWebView);
        if (webViewPager != null) {
            webViewPager.setOnPageChangeListener(this);
        }
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        // Snapshots need the SDK check and a loaded webkit. The page picture cache is turned on
        // only when both hold.
        gestureBackEnabled = SdkFeatureChecker.isSupported() && BdZeusUtil.isWebkitLoaded();
        boolean pageCacheEnabled = gestureBackEnabled && WebSettings.getPageCacheEnabled();
        if (webView != null) {
            webView.getCurrentWebView().setCachePictureEnabled(pageCacheEnabled);
        }
        gestureListener = new BackForwardGestureListener();
        gestureDetector = new BackForwardDetector(context, gestureListener);
        BdLog.d(WebViewPagerFeature.TAG, " gestureBackForward enable = " + gestureBackEnabled);
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts.
        handler = new ControllerHandler(this, Looper.getMainLooper());
    }

    /**
     * Called on the main thread by MSG_CAPTURE_SNAPSHOT_ITEM or on a worker by PictureRenderTask.
     * It stores the bitmap in page aTriggerId. A null bitmap means capture failed, so the code
     * navigates directly and resets, posting MSG_CLEAR_MOTION when it is off the main thread. Once
     * every page has a snapshot, it posts MSG_MAKE_POINTER_BITMAP.
     */
    void onSnapshotBitmap(Bitmap aReadyBitmap, int aTriggerId) {
        if (snapshotList == null || handler == null) {
            // After release() nobody else owns the bitmap, so it is recycled here.
            if (aReadyBitmap != null) {
                BdLog.d(WebViewPagerFeature.TAG, " release mReadyBitmap on updateBitmap");
                aReadyBitmap.recycle();
            }
            return;
        }
        SnapshotView item = snapshotList.getPage(aTriggerId);
        if (item != null) {
            item.updateSnapshot(aReadyBitmap);
            if (aReadyBitmap == null) {
                if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                    handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG_CLEAR_MOTION));
                } else {
                    navigateByStep(false);
                }
            }
        }
        BdLog.d(WebViewPagerFeature.TAG, " snapShot finish index " + aTriggerId);
        int count = snapshotList.getCount();
        // Take a back gesture: a worker renders page 0 and the handler draws page 1. Whichever
        // finishes second passes this loop and shows the pager.
        for (int i = 0; i < count; i++) {
            if (!snapshotList.getPage(i).hasSnapshot()) {
                return;
            }
        }
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG_MAKE_POINTER_BITMAP));
    }

    private void renderPictureAsync(final Picture aPicture, int aTriggerIndex, final int aTitleHeight) {
        // Each call starts a new thread.
        Thread thread = new Thread(new PictureRenderTask(this, aPicture, aTitleHeight, aTriggerIndex));
        thread.start();
    }

    private void requestWebViewSnapshot(BdWebView aWebView, int aTriggerIndex) {
        // The capture is queued to the main-looper handler, with arg1 as the page index and obj as
        // the view.
        handler.sendMessage(handler.obtainMessage(
                MSG_CAPTURE_SNAPSHOT_ITEM, aTriggerIndex, 0, aWebView));
    }

    void navigateByStep(boolean aSmoothly) {
        // touchSteps wins over gestureSteps, and only the sign matters: touchSteps -1 calls
        // goBack. A smooth call leaves the pager for the reset polling. A non-smooth call resets
        // at once.
        int steps = 0;
        if (touchSteps != 0) {
            steps = touchSteps;
            BdLog.d(WebViewPagerFeature.TAG, " Touch goBackOrForward steps = " + touchSteps);
        } else if (gestureSteps != 0) {
            steps = gestureSteps;
            BdLog.d(WebViewPagerFeature.TAG, " goBackOrForward steps = " + gestureSteps);
        }
        BdLog.d(WebViewPagerFeature.TAG, " step = " + steps);
        if (steps != 0) {
            if (aSmoothly) {
                // Cleared so the polling waits for the new page's first paint rather than an
                // earlier one.
                firstPaintDone = false;
            }
            if (steps > 0) {
                navigating = true;
                webView.goForward();
                navigating = false;
            } else if (steps < 0) {
                navigating = true;
                webView.goBack();
                navigating = false;
            }
        }
        if (!aSmoothly) {
            resetController();
        }
    }

    /**
     * 为前进/后退准备两页的快照，准备成功时返回 true
     */
    private boolean prepareSnapshot(WebViewPager aWebViewPager, int aStep) {
        // Starts only while the pager is INVISIBLE and the inner web view is alive. The neighbour
        // comes from one of two sources. If the inner view has that history entry, its recorded
        // Picture is rendered on a worker. Otherwise an adjacent separate web view held by
        // webViewManager is drawn. activeIndex and usingCachedPage may be set even when the method
        // returns false.
        if (aWebViewPager == null) {
            BdLog.d(WebViewPagerFeature.TAG, " prepareWebViewSnapshot aWebViewPager == null");
            return false;
        }
        BdSailorWebView csView = aWebViewPager.getWebView();
        BdWebView cachedWebView = csView.getCurrentWebView();
        if (cachedWebView == null || cachedWebView.isDestroyed()) {
            BdLog.d(WebViewPagerFeature.TAG, " prepareWebViewSnapshot webview destoryed");
        } else {
            BdSailorWebBackForwardList list = csView.copyBackForwardList();
            // The neighbour entry sits at historyIndex - 1 for back and historyIndex + 1 for
            // forward.
            int historyIndex = list.getCurrentIndex();
            if (aWebViewPager.getVisibility() == View.INVISIBLE) {
                cachedWebView.getWebChromeClient().hideMagnifier(cachedWebView, 0, 0);
                if (aStep < 0 && csView.canGoBack()) {
                    // When going back, the live page is the right-hand page 1 and the previous
                    // entry goes to page 0.
                    activeIndex = 1;
                    usingCachedPage = false;
                    BdWebHistoryItem item = list.getItemAtIndex(historyIndex - 1);
                    if (item != null) {
                        if (cachedWebView.canGoBack()) {
                            Picture picture = item.getSnapshot();
                            // The picture must be valid and have the same portrait/landscape shape
                            // as the view. Otherwise the method falls through to false.
                            if (PictureUtils.isValid(picture) && isOrientationMatch(cachedWebView, picture)) {
                                ensureSnapshotItems();
                                renderPictureAsync(
                                        picture, WEB_VIEW_ITEM - 1, item.getVisibleTitleHeight());
                                requestWebViewSnapshot(cachedWebView, WEB_VIEW_ITEM);
                                return true;
                            }
                        } else if (webViewManager != null) {
                            VideoInfo wfManager = webViewManager;
                            int chIndex = wfManager.getCurrentIndex();
                            VideoInfo.ViewWrapper webWrapper = wfManager.getViewWrapper(chIndex - 1);
                            if (webWrapper != null) {
                                BdWebView webView = webWrapper.webView;
                                if (webView != null && !webView.isDestroyed()) {
                                    usingCachedPage = true;
                                    ensureSnapshotItems();
                                    requestWebViewSnapshot(webView, 0);
                                    requestWebViewSnapshot(cachedWebView, WEB_VIEW_ITEM);
                                    return true;
                                }
                            }
                        }
                    }
                } else if (aStep > 0 && csView.canGoForward()) {
                    // Mirror of the back case: the live page is page 0 and the next entry goes to
                    // page 1.
                    activeIndex = 0;
                    usingCachedPage = false;
                    BdWebHistoryItem item = list.getItemAtIndex(historyIndex + 1);
                    if (item != null) {
                        if (cachedWebView.canGoForward()) {
                            Picture picture = item.getSnapshot();
                            if (PictureUtils.isValid(picture) && isOrientationMatch(cachedWebView, picture)) {
                                ensureSnapshotItems();
                                renderPictureAsync(
                                        picture, WEB_VIEW_ITEM, item.getVisibleTitleHeight());
                                requestWebViewSnapshot(cachedWebView, SNAPSHOT_VIEW_ITEM);
                                return true;
                            }
                        } else if (webViewManager != null) {
                            VideoInfo wfManager = webViewManager;
                            int chIndex = wfManager.getCurrentIndex();
                            VideoInfo.ViewWrapper webWrapper = wfManager.getViewWrapper(chIndex + 1);
                            if (webWrapper != null) {
                                BdWebView webView = webWrapper.webView;
                                if (webView != null && !webView.isDestroyed()) {
                                    usingCachedPage = true;
                                    ensureSnapshotItems();
                                    requestWebViewSnapshot(cachedWebView, SNAPSHOT_VIEW_ITEM);
                                    requestWebViewSnapshot(webView, WEB_VIEW_ITEM);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isOrientationMatch(BdWebView aWebView, Picture aPicture) {
        // Compares portrait flags, and a square counts as landscape. For example, a 1080x1920
        // picture and a 1080x1700 view are both portrait, so this returns true.
        if (aWebView == null || aPicture == null) {
            return false;
        }
        boolean vertical1 = aPicture.getHeight() > aPicture.getWidth();
        boolean vertical2 = aWebView.getMeasuredHeight() > aWebView.getMeasuredWidth();
        return (vertical1 && vertical2) || (!vertical1 && !vertical2);
    }

    final void setWebViewPagerState(int mode) {
        if (mode == GESTURE_BACK_FORWARD || mode == BACK_FORWARD_PAGER || mode == IDLE) {
            webViewPagerState = mode;
        }
    }

    // 处理 手势返回的水平拖动
    private boolean handleHorizontalScroll(int positionX) {
        // A positive positionX (a rightward drag) means back. It needs history in that direction,
        // IDLE state and touch mode 6. gestureTriggered is set even when snapshots are disabled,
        // so the drag is not retried before the next DOWN.
        if (getWebViewPagerState() == GESTURE_BACK_FORWARD) {
            return true;
        }
        if (webViewPager == null) {
            return false;
        }
        BdSailorWebView csView = webViewPager.getWebView();
        BdWebView webView = csView.getCurrentWebView();
        if (webView == null || webView.isDestroyed()) {
            BdLog.d(WebViewPagerFeature.TAG, " onTouchEvent webview destoryed");
            return false;
        }
        int touchMode = webView.getTouchMode();
        if (positionX == 0 || positionX > 0 && !csView.canGoBack()
                || positionX < 0 && !csView.canGoForward()) {
            return false;
        }
        if (getWebViewPagerState() == IDLE && touchMode == 6) {
            // A step of -1 means back and +1 means forward.
            int step = positionX > 0 ? -1 : WEB_VIEW_ITEM;
            gestureTriggered = true;
            if (gestureBackEnabled) {
                if (prepareSnapshot(webViewPager, step)) {
                    setWebViewPagerState(GESTURE_BACK_FORWARD);
                    csView.stopLoading();
                    BdLog.d(WebViewPagerFeature.TAG, " prepareWebViewSnapshot ");
                    startGoBackOrForwardAnimation(step);
                    return true;
                } else {
                    resetController();
                }
            }
        }
        return false;
    }

    // 取消队列中未执行的message
    private void removeAllMessages() {
        // Called by resetController and release(), so no queued step outlives a transition.
        if (handler != null) {
            handler.removeMessages(MSG_CLEAR_MOTION);
            handler.removeMessages(MSG_MAKE_POINTER_BITMAP);
            handler.removeMessages(MSG_SET_PAGER_CURRENT_ITEM);
            handler.removeMessages(MSG_COUNT_RESET_DELAY);
            handler.removeMessages(MSG_CAPTURE_SNAPSHOT_ITEM);
            handler.removeMessages(MSG_HIDE_POINTER_LAYER);
            handler.removeMessages(MSG_GO_BACK_FORWARD_ANIMATION);
            handler.removeMessages(MSG_ON_FINISH_BACK_FORWARD);
            handler.removeMessages(MSG_TRACK_SNAPSHOT_INDEX);
            handler.removeMessages(MSG_RESET_VIEW_PAGER);
        }
    }

    /**
     * 设置 WebViewPager 的可见性
     */
    final void setPagerVisibility(int mode) {
        if (webViewPager != null) {
            webViewPager.setVisibility(mode);
        }
    }

    /**
     * 确保存在两个快照项，已存在的则重置
     */
    private void ensureSnapshotItems() {
        // Always two pages. Existing ones are released rather than recreated, so the pager keeps
        // the same views.
        for (int i = 0; i < 2; i++) {
            SnapshotView snapshot = snapshotList.getPage(i);
            if (snapshot == null) {
                SnapshotView snapshotView = new SnapshotView(webViewPager.getContext());
                snapshotList.addPage(snapshotView, i);
                BdLog.d(WebViewPagerFeature.TAG, " makeSnapshotItems index " + i);
            } else {
                snapshot.releaseSnapshot(true);
            }
        }
    }

    /**
     * 绘制WebView的快照
     */
    final Bitmap drawWebViewBitmap(BdWebView aWebView) {
        // Draws the view's measured area into an RGB_565 bitmap. A detached neighbour view is
        // added to the container for the draw and removed in finally, even if an exception occurs.
        // The result is null if the view is unmeasured, if an exception occurs, or if the draw
        // takes over 400 ms.
        Bitmap webViewBitmap = null;
        boolean addSelf = false;
        try {
            long curTime = System.currentTimeMillis();
            ViewParent parent = aWebView.getParent();
            BdWebView currentWebView = webView.getCurrentWebView();
            if (parent == null && webViewManager != null && aWebView != currentWebView) {
                BdLog.d(WebViewPagerFeature.TAG, " aWebView parent is null");
                webViewManager.getContainer().addWebView(aWebView, 0);
                addSelf = true;
            }
            ViewGroup viewGroup = aWebView.getWebView();
            int measuredWidth = viewGroup.getMeasuredWidth();
            int measuredHeight = viewGroup.getMeasuredHeight();
            if (measuredWidth > 0 && measuredHeight > 0) {
                Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, android.graphics.Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                // Only a positive scrollY shifts the canvas. scrollY 300 translates by -300, while
                // an overscroll of -50 gives min(0, 50) = 0.
                canvas.translate(-viewGroup.getScrollX(), Math.min(0, -viewGroup.getScrollY()));
                viewGroup.draw(canvas);
                long consume = System.currentTimeMillis() - curTime;
                BdLog.d(WebViewPagerFeature.TAG, " draw Bitmap consume = " + consume);
                if (consume > 400) {
                    bitmap.recycle();
                    return null;
                }
                webViewBitmap = bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (addSelf) {
                if (webViewManager != null) {
                    webViewManager.getContainer().removeWebView(aWebView);
                }
            }
        }
        return webViewBitmap;
    }

    /**
     * 开始执行后退前进返回的动画効果
     */
    public void startGoBackOrForwardAnimation(int translation) {
        // The animation callback jumps the queue. If the state is still GESTURE_BACK_FORWARD 1000
        // ms later, MSG_HIDE_POINTER_LAYER abandons the transition.
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG_GO_BACK_FORWARD_ANIMATION, translation, 0));
        handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE_POINTER_LAYER), 1000);
    }

    @Override
    public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
        BdLog.d(TAG, " onPageScrolled position = " + index);
    }

    protected boolean handlePagerTouch(ViewGroup parent, MotionEvent ev) {
        // Every single-pointer touch is fed to the detector before the enabled check. The state
        // then decides the route: capturing consumes everything, the pager state forwards to the
        // pager, and IDLE returns false.
        if (parent instanceof WebViewPager) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                multiTouchActive = false;
            }
            // A second pointer only sets the flag, and the method returns false.
            // MSG_MAKE_POINTER_BITMAP then abandons the transition.
            if (ev.getPointerCount() > 1) { // error Multi-pointer
                multiTouchActive = true;
            } else {
                WebViewPager pager = (WebViewPager) parent;
                if (pager == null || pager.getWebView() == null) {
                    BdLog.d(WebViewPagerFeature.TAG, " onTouchEvent return by null");
                    return false;
                }
                if (webView == null || !webView.getSettings().isGestrueBackForwardEnabled()) {
                    return false;
                }
                if (ev == cancelEvent) { // cancel event do not handle
                    return false;
                }
                gestureDetector.onTouchEvent(ev);
                if (!gestureBackEnabled) {
                    return false;
                }
                if (getWebViewPagerState() == GESTURE_BACK_FORWARD) {
                    // The cancel goes out once per gesture, because the next DOWN clears
                    // cancelEvent.
                    if (cancelEvent == null) {
                        cancelEvent = MotionEvent.obtain(ev);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        BdLog.d(WebViewPagerFeature.TAG, "send cancel = " + cancelEvent.getAction());
                        webView.onTouchEvent(cancelEvent);
                    }
                    return true;
                } else if (getWebViewPagerState() == BACK_FORWARD_PAGER) {
                    BdLog.d(WebViewPagerFeature.TAG, " mWebViewPager onTouchEvent");
                    // The stored DOWN is replayed so the pager's drag starts at the touch origin.
                    // The current event is not forwarded on this call.
                    if (downEvent != null) {
                        webViewPager.onTouchEvent(downEvent);
                        downEvent = null;
                        return true;
                    }
                    return webViewPager.onTouchEvent(ev);
                } else if (IDLE != getWebViewPagerState()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void finishGoBackOrForwardAnimation(int state) {
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG_ON_FINISH_BACK_FORWARD, state, 0));
    }

    protected int getWebViewPagerState() {
        return webViewPagerState;
    }

    @Override
    public void onPageSelected(int position) {
        BdLog.d(WebViewPagerFeature.TAG, " onPageSelected = " + position);
        // With activeIndex 1 (back), settling on page 0 gives touchSteps -1, and
        // MSG_TRACK_SNAPSHOT_INDEX then calls goBack.
        if (position != activeIndex) {
            // 采用后退前进 得到的position
            if (position < activeIndex) {
                touchSteps = -1;
            } else {
                touchSteps = WEB_VIEW_ITEM;
            }
            handler.sendMessage(handler.obtainMessage(MSG_TRACK_SNAPSHOT_INDEX));
        }
    }

    public void release() {
        // Messages are removed before handler is nulled, and the list is deselected before it is
        // dropped.
        removeAllMessages();
        downEvent = null;
        cancelEvent = null;
        snapshotAdapter = null;
        webViewPager = null;
        handler = null;
        webView = null;
        webViewManager = null;
        gestureDetector = null;
        gestureListener = null;
        snapshotList.selectPage(-1);
        snapshotList = null;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        BdLog.d(WebViewPagerFeature.TAG, " onPageScrollStateChanged state = " + state);
        // On the idle scroll state, polling for first paint starts, and a forced reset follows
        // after 2000 ms.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // resetController removes both codes, so whichever resets first cancels the other.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_RESET_VIEW_PAGER), 2000);
            handler.sendMessage(handler.obtainMessage(MSG_COUNT_RESET_DELAY));
        }
    }

    protected void resetController() {
        // When the state is IDLE, this removal is the only effect.
        handler.removeMessages(MSG_RESET_VIEW_PAGER);
        if (IDLE != getWebViewPagerState()) {
            BdLog.d(WebViewPagerFeature.TAG, " controller reset");
            removeAllMessages();
            setPagerVisibility(View.INVISIBLE);
            setWebViewPagerState(IDLE);
            webViewPager.setAdapter(null);
            snapshotList.selectPage(-1);
            activeIndex = -1;
            // The reported value is gestureSteps if it is non-zero, otherwise touchSteps. For
            // example, touchSteps -1 with gestureSteps 5 reports 5.
            int state = 0;
            if (touchSteps != 0) {
                state = touchSteps;
            }
            touchSteps = 0;
            if (gestureSteps != 0) {
                state = gestureSteps;
            }
            gestureSteps = 0;
            navigating = false;
            multiTouchActive = false;
            // Posted after removeAllMessages, so the finish callback is not cleared.
            finishGoBackOrForwardAnimation(state);
            BdLog.d(WebViewPagerFeature.TAG, " controller reset end");
        }
    }

    public boolean shouldInterceptScroll(ViewGroup parent, int positionX) {
        // Here a negative positionX means back. The method returns true while any transition is
        // active. In IDLE it stops loading, even if preparation then fails, and on success records
        // positionX in gestureSteps.
        if (parent instanceof WebViewPager && positionX != 0) {
            WebViewPager webViewPager = (WebViewPager) parent;
            if (webViewPager == null || webViewPager.getWebView() == null) {
                BdLog.d(WebViewPagerFeature.TAG, " onTouchEvent return by null");
                return false;
            }
            if (!gestureBackEnabled) {
                return false;
            }
            // The scroll arrived while goBack/goForward was running, so it is not a user gesture.
            if (navigating) { // 正在跳转
                return false;
            }
            if (IDLE != getWebViewPagerState()) {
                return true;
            }
            multiTouchActive = false;
            webView.stopLoading();
            if (prepareSnapshot(webViewPager, positionX)) {
                startGoBackOrForwardAnimation(positionX);
                setWebViewPagerState(GESTURE_BACK_FORWARD);
                gestureSteps = positionX;
                BdLog.d(WebViewPagerFeature.TAG, " prepareWebViewSnapshot ");
                return true;
            }
            resetController();
        }
        return false;
    }

    protected void onFirstPaint(ViewGroup parent) {
        BdLog.d(WebViewPagerFeature.TAG, " BdWebViewPagerController onFirstPaint = ");
        firstPaintDone = true;
    }

    public WebPagerAdapter getSnapshotAdapter() {
        return snapshotAdapter;
    }

    public WebViewPager getWebViewPager() {
        return webViewPager;
    }

    /**
     * Only onFling changes state. The other callbacks log or return false.
     */
    class BackForwardGestureListener implements GestureDetector.OnGestureListener {

        private BackForwardGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
            // Acts only after a qualifying move. Down at x=100 and up at x=400 gives +300, so
            // gestureSteps becomes -1 (back), and a zero delta counts as forward. It returns true
            // only while capturing, which skips the detector's UP reset.
            float startX = downEvent.getX();
            float endX = upEvent.getX();
            int positionX = (int) (endX - startX);
            int state = getWebViewPagerState();
            if (webView == null) {
                return false;
            }
            if (!gestureTriggered) {
                return false;
            }
            if (positionX > 0) {
                gestureSteps = -1;
            } else {
                gestureSteps = WEB_VIEW_ITEM;
            }
            return state == GESTURE_BACK_FORWARD;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            BdLog.d(WebViewPagerFeature.TAG, " onLongPress ");
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
            BdLog.d(WebViewPagerFeature.TAG, " onShowPress ");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            BdLog.d(WebViewPagerFeature.TAG, " onSingleTapUp ");
            return false;
        }
    }

    /**
     * Wraps GestureDetector. super runs first so onFling has set gestureSteps before the UP branch
     * reads the state.
     */
    class BackForwardDetector extends GestureDetector {

        public BackForwardDetector(Context context, GestureDetector.OnGestureListener listener) {
            super(context, listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean superResult = super.onTouchEvent(ev);
            float moveX = ev.getX();
            float moveY = ev.getY();
            // Deltas are measured from the previous DOWN, and the DOWN branch ignores them.
            int positionX = (int) (moveX - downX);
            int positionY = (int) (moveY - downY);
            // The move must be mostly horizontal and beyond the slop. With dx=60, dy=20 and a slop
            // of 16, 60/2 = 30 > 20 and 60 > 16, so it is a scroll.
            boolean isScrolling = Math.abs(positionX) / 2 > Math.abs(positionY)
                    && Math.abs(positionX) > touchSlop;
            int action = ev.getAction();
            if (webView == null) {
                return false;
            }
            BdWebView curWebView = webView.getCurrentWebView();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                    downEvent = MotionEvent.obtain(ev);
                    gestureTriggered = false;
                    cancelEvent = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isScrolling && !gestureTriggered) {
                        handleHorizontalScroll(positionX);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // With snapshots disabled the state stays IDLE, so a fling returns false. UP
                    // then posts MSG_CLEAR_MOTION, which navigates by gestureSteps without a
                    // pager. If the UP comes during capture with no fling, the transition is
                    // reset.
                    if (!superResult) {
                        int state = getWebViewPagerState();
                        BdLog.d(WebViewPagerFeature.TAG, " touch up/cancel getWebViewPagerState = " + state);
                        if (state == GESTURE_BACK_FORWARD) {
                            resetController();
                        } else if (state == IDLE) {
                            if (gestureTriggered && !multiTouchActive) {
                                handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG_CLEAR_MOTION));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return superResult;

        }
    }
}
