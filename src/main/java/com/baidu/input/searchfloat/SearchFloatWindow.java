/*
 * Shows a full-width overlay anchored to the bottom of the screen, added straight to the
 * WindowManager, with a search box, four news or ad slots, a "more news" link, setting, close and
 * voice buttons. show() waits 500 ms, attaches the view only if the keyboard view is not up and no
 * hide came in meanwhile, then starts a SearchFloatReq. The reply arrives through toUI, which
 * hands it to NoLeakHandler, which stores it and calls refreshNews. hide() animates out and then
 * removes the view, and each removal moves the news page forward so the next show lists different
 * items. The attached, showScheduled and hideRequested flags keep show, hide and
 * dismissImmediately consistent, and enterInputMode/exitInputMode switch the window between
 * non-focusable and focusable for typing.
 */
package com.baidu.input.searchfloat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ActionLogger;
import com.baidu.LabelRecorder;
import com.baidu.input.R;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.searchservice.event.DelegateShowReqEvent;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.search.CSrc;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchFloatWindow extends RelativeLayout implements View.OnClickListener, INetListener {
    /**
     * Resource ids of the four news slots, in on-screen order; init fills newsViews from them by
     * index.
     */
    private static int[] newsViewIds;

    static {
        newsViewIds = new int[]{R.id.tv_news1, R.id.tv_news2, R.id.tv_news3, R.id.tv_news4};
    }

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Context mContext;
    private LinearLayout rootLayout;
    private Button settingButton;
    private Button closeButton;
    private Button searchButton;
    private EditText searchInput;
    private LinearLayout newsLayout;
    private TextView loadingText;
    private TextView moreNewsText;
    private ImageView voiceButton;
    private TextView[] newsViews;
    /**
     * Compared only in onTouchEvent: a value of 1 makes an outside touch hide the window.
     */
    private byte windowType;
    private SearchFloatDialog settingDialog;
    /**
     * Set by NoLeakHandler after every reply, good or bad, so refreshNews shows the failed text
     * rather than the loading text when no usable data is present.
     */
    private boolean loadFailed;
    private SearchFloatInfo floatInfo;
    private Handler mHandler;
    private boolean inputMode;
    private View emptyView;
    /**
     * Package name taken from floatInfo in refreshNews; performSearch opens URLs with it when that
     * package is installed.
     */
    private String adSlotId;
    /**
     * True between show() posting its delayed runnable and that runnable running.
     */
    private boolean showScheduled;
    /**
     * Set by hide or dismissImmediately; a pending show runnable that sees it skips attaching,
     * which is how a hide during the 500 ms delay cancels the show.
     */
    private boolean hideRequested;
    /**
     * Tracks whether this view is currently added to the WindowManager; isShown reports it instead
     * of the View hierarchy state.
     */
    private boolean attached;

    public SearchFloatWindow(Context context, byte type) {
        super(context);
        this.newsViews = new TextView[4];
        // Created on the constructing thread, so replies posted from toUI are handled on that
        // thread's looper.
        this.mHandler = new NoLeakHandler(this);
        this.windowType = type;
        this.mContext = context;
        init();
    }

    @Override
    public boolean isShown() {
        // Reports window attachment rather than View visibility, so callers see true only while
        // the overlay is in the WindowManager.
        return attached;
    }

    public boolean isShowing() {
        // True only while a show is pending, not while the window is visible.
        return showScheduled;
    }

    public void setType(byte type) {
        windowType = type;
    }

    public boolean isInputMode() {
        return inputMode;
    }

    private void init() {
        windowManager = (WindowManager) mContext.getSystemService("window");
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = SearchFloatUtils.getWindowType();
        // Watching outside touches makes ACTION_OUTSIDE reach onTouchEvent, and NOT_FOCUSABLE
        // leaves key focus with the app underneath until enterInputMode changes these flags.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        inflate(mContext, R.layout.search_float_window, this);
        rootLayout = (LinearLayout) findViewById(R.id.flyt_float_window_root);
        // Stays GONE until the show runnable makes it visible and plays the slide-in animation.
        rootLayout.setVisibility(View.GONE);
        settingButton = (Button) rootLayout.findViewById(R.id.btn_float_window_setting);
        closeButton = (Button) rootLayout.findViewById(R.id.btn_float_window_close);
        searchButton = (Button) rootLayout.findViewById(R.id.btn_float_window_search);
        searchInput = (EditText) rootLayout.findViewById(R.id.edt_float_window_search);
        newsLayout = (LinearLayout) rootLayout.findViewById(R.id.llyt_news);
        loadingText = (TextView) rootLayout.findViewById(R.id.tv_float_window_load);
        moreNewsText = (TextView) rootLayout.findViewById(R.id.tv_float_window_more_news);
        voiceButton = (ImageView) rootLayout.findViewById(R.id.iv_voice);
        emptyView = rootLayout.findViewById(R.id.v_empty);
        for (int i = 0; i < 4; i++) {
            newsViews[i] = (TextView) rootLayout.findViewById(newsViewIds[i]);
        }
        settingButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        moreNewsText.setOnClickListener(this);
        searchInput.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        // The keyboard's search action runs the same path as tapping the search button.
        searchInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onClick(searchButton);
                    handled = true;
                }
                return handled;
            }
        });
        loadFailed = false;
        // Cached data lets the slots fill at once; if the cache gives null, refreshNews shows the
        // loading text.
        floatInfo = SearchFloatUtils.loadFromCache(mContext);
        refreshNews();
    }

    /**
     * Picks one of three displays: loading text, failed text (once a reply has been handled), or
     * the hint plus four slots built from floatInfo.
     */
    private void refreshNews() {
        if (floatInfo == null) {
            if (loadFailed) {
                newsLayout.setVisibility(View.INVISIBLE);
                loadingText.setVisibility(View.VISIBLE);
                moreNewsText.setVisibility(View.INVISIBLE);
                loadingText.setText(R.string.search_float_window_loading_failed);
            } else {
                newsLayout.setVisibility(View.INVISIBLE);
                loadingText.setVisibility(View.VISIBLE);
                moreNewsText.setVisibility(View.INVISIBLE);
                loadingText.setText(R.string.search_float_window_loading);
            }
        } else {
            adSlotId = floatInfo.getPkg();
            newsLayout.setVisibility(View.VISIBLE);
            moreNewsText.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.GONE);
            final SearchFloatInfo.SearchFloatADInfo adInfo = floatInfo.getADInfo();
            List<SearchFloatInfo.SearchFloatNewsInfo> newsList = floatInfo.getNewsList();
            // An index of -1 means no ad slot; 0 is treated as slot 1 below.
            int adIndex = floatInfo.getIndex();
            // Start of the current page in the news list, or 0 if a full page no longer fits from
            // the stored count.
            final int count = computeNewsOffset(floatInfo);
            if (adIndex == 0) {
                adIndex = 1;
            }
            // A page needs one item for the hint plus one per news slot: 5 items with no ad, 4
            // when one slot goes to the ad.
            if (newsList == null || (adIndex == -1 && newsList.size() < 5) || (adIndex != -1 && newsList.size() < 4)) {
                if (loadFailed) {
                    newsLayout.setVisibility(View.INVISIBLE);
                    loadingText.setVisibility(View.VISIBLE);
                    moreNewsText.setVisibility(View.INVISIBLE);
                    loadingText.setText(R.string.search_float_window_loading_failed);
                } else {
                    newsLayout.setVisibility(View.INVISIBLE);
                    loadingText.setVisibility(View.VISIBLE);
                    moreNewsText.setVisibility(View.INVISIBLE);
                    loadingText.setText(R.string.search_float_window_loading);
                }
            } else {
                // The first item of the page becomes the search hint, which the search button uses
                // when the box is empty.
                searchInput.setHint(newsList.get(count).text);
                // Worked example: count 0, ad at slot 2, 4 items: hint is item 0, slots show item
                // 1, the ad, item 2, item 3, because the ad slot's offset-- and offset++ cancel
                // out.
                int offset = count + 1;
                for (int i = 1; i < 5; i++) {
                    SearchFloatInfo.SearchFloatNewsInfo newsInfo;
                    if (adIndex == i) {
                        newsInfo = null;
                        if (!(adInfo == null || adInfo.adData == null)) {
                            // Records a view label for the ad each time the ad slot is filled.
                            LabelRecorder.getInstance().record(1, adInfo.adData.getAdId(), adInfo.adData.getAdType(), adInfo.adData.getAdSource(), null);
                        }
                        offset--;
                        newsViews[i - 1].setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                adInfo.adData.performClick();
                                hide();
                            }
                        });
                        newsViews[i - 1].setText(adInfo.adData.getTitle());
                        newsViews[i - 1].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        // The modulo keeps the read in range even if the page runs past the list
                        // end.
                        newsInfo = newsList.get(offset % newsList.size());
                        newsViews[i - 1].setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String url = newsInfo.url;
                                performSearch(url);
                                hide();
                                ActionLogger.getInstance().logAction(76);
                            }
                        });
                        // Items flagged checked get the "new" drawable on their right; others
                        // clear it, since the TextViews are reused across refreshes.
                        if (newsInfo.checked) {
                            newsViews[i - 1].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_float_window_new, 0);
                        } else {
                            newsViews[i - 1].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        newsViews[i - 1].setText(newsInfo.text);
                    }
                    offset++;
                }
            }
        }
    }

    /**
     * A failed addView leaves attached false, so a later show can try again.
     */
    private void addView() {
        try {
            // The voice button is hidden when Global.isKeymapSwitchable() is true and shown
            // otherwise, checked on every attach.
            if (Global.isKeymapSwitchable()) {
                voiceButton.setVisibility(View.GONE);
            } else {
                voiceButton.setVisibility(View.VISIBLE);
            }
            if (!attached) {
                windowManager.addView(this, layoutParams);
                attached = true;
            }
        } catch (Exception e) {
            attached = false;
        }
    }

    /**
     * Each real removal advances to the next news page and redraws, so slots already filled when
     * the window comes back show new items.
     */
    private void removeFromWindow() {
        try {
            if (attached) {
                windowManager.removeView(this);
                attached = false;
                advanceNewsOffset();
                refreshNews();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_float_window_setting:
                showDialog();
                ActionLogger.getInstance().logAction(86);
                return;
            case R.id.btn_float_window_close:
                hide();
                ActionLogger.getInstance().logAction(88);
                return;
            case R.id.btn_float_window_search:
                // Typed text wins; if the box is empty the hint is searched with the AUTO input
                // type; if both are empty, nothing happens and the window stays.
                String text = searchInput.getText().toString();
                String url;
                if (!TextUtils.isEmpty(text)) {
                    url = SearchFloatInfo.SearchFloatNewsInfo.buildUrl(text, new CSrc(CSrc.SubdivisionSource.SEARCH_FLOAT, CSrc.InputType.TEXT));
                    ActionLogger.getInstance().logAction(84);
                } else if (!TextUtils.isEmpty(searchInput.getHint())) {
                    CSrc func = new CSrc(CSrc.SubdivisionSource.SEARCH_FLOAT, CSrc.InputType.AUTO);
                    url = SearchFloatInfo.SearchFloatNewsInfo.buildUrl(searchInput.getHint().toString(), func);
                    ActionLogger.getInstance().logAction(82);
                } else {
                    return;
                }
                performSearch(url);
                hide();
                ActionLogger.getInstance().logAction(80);
                return;
            case R.id.iv_voice:
                // Voice needs a focusable window, so input mode is entered first, then the
                // keyboard is asked to show for this field.
                if (!inputMode) {
                    enterInputMode();
                }
                InnerEventBus.getInstance().post(new DelegateShowReqEvent((byte) 0, Global.packageName, searchInput.getId(), searchInput.getInputType(), true));
                return;
            case R.id.edt_float_window_search:
                // The first tap on the field turns on input mode; enterInputMode then removes this
                // listener so later taps just edit.
                enterInputMode();
                return;
            case R.id.tv_float_window_more_news:
                performSearch(StrGroup.uriList[17]);
                hide();
                return;
            default:
                return;
        }
    }

    /**
     * Falls back to the manager's default package when adSlotId is empty or that package is not
     * installed.
     */
    private void performSearch(String url) {
        if (TextUtils.isEmpty(adSlotId)) {
            AdInfoManager.openUrl(url, SearchFloatWindowManager.getInstance().getDefaultPkg());
        } else if (Global.getPackageInfo(adSlotId, 0) != null) {
            AdInfoManager.openUrl(url, adSlotId);
        } else {
            AdInfoManager.openUrl(url, SearchFloatWindowManager.getInstance().getDefaultPkg());
        }
    }

    private void showDialog() {
        if (settingDialog == null) {
            settingDialog = new SearchFloatDialog(mContext);
        }
        settingDialog.show();
    }

    private void dismissDialog() {
        if (settingDialog != null) {
            settingDialog.hide();
        }
    }

    /**
     * Ignored while already attached or already pending, so repeated calls start at most one
     * delayed attach.
     */
    public void show() {
        if (!attached && !showScheduled) {
            hideRequested = false;
            showScheduled = true;
            if (floatInfo == null) {
                loadingText.setText(R.string.search_float_window_loading);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If there is no IME service or its input view is on screen, the show is
                    // dropped and only the pending flag is cleared.
                    if (Global.imeService == null || Global.imeService.isInputViewShown()) {
                        showScheduled = false;
                        return;
                    }
                    showScheduled = false;
                    if (!hideRequested) {
                        ActionLogger.getInstance().logAction(74);
                        addView();
                        Animation showAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_search_float_window_in);
                        rootLayout.setVisibility(View.VISIBLE);
                        rootLayout.startAnimation(showAnim);
                        // A fresh request is sent on every successful show; its result comes back
                        // through toUI.
                        new SearchFloatReq(SearchFloatWindow.this).connect();
                        // Clears leftover text so the hint, not an old query, drives an empty
                        // search.
                        searchInput.setText("");
                    }
                }
            }, 500);
        }
    }

    /**
     * In input mode the window is torn down at once with no animation, and the attached check that
     * follows then fails, so no second removal starts.
     */
    public void hide() {
        if (inputMode) {
            dismissImmediately();
        }
        if (attached || showScheduled) {
            hideRequested = true;
            // If the show is still pending, setting hideRequested is enough; the runnable will not
            // attach.
            if (!showScheduled) {
                dismissDialog();
                Animation hideAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_search_float_window_out);
                hideAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The parent check skips the teardown when the view was already
                                // removed, for example by dismissImmediately during the animation,
                                // and the rootLayout check skips it after destroy.
                                if (rootLayout != null && getParent() != null) {
                                    // No layout update is passed because the view is removed right
                                    // after.
                                    exitInputMode(false);
                                    rootLayout.setVisibility(View.GONE);
                                    removeFromWindow();
                                    showScheduled = false;
                                }
                            }
                        }, 10);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rootLayout.startAnimation(hideAnim);
            }
        }
    }

    /**
     * Same teardown as hide without the exit animation or the delay.
     */
    public void dismissImmediately() {
        if (attached || showScheduled) {
            hideRequested = true;
            if (!showScheduled) {
                rootLayout.setVisibility(View.GONE);
                rootLayout.clearAnimation();
                dismissDialog();
                exitInputMode(false);
                removeFromWindow();
                showScheduled = false;
            }
        }
    }

    /**
     * Drops NOT_FOCUSABLE so the window can take focus and the keyboard, while NOT_TOUCH_MODAL
     * still passes touches outside it to windows behind.
     */
    private void enterInputMode() {
        inputMode = true;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        searchInput.setCursorVisible(true);
        searchInput.requestFocus();
        // The empty view is shown only in input mode and hidden again by exitInputMode.
        emptyView.setVisibility(View.VISIBLE);
        searchInput.setOnClickListener(null);
        // Needs the view to be attached; the new flags take effect only after this call.
        windowManager.updateViewLayout(this, layoutParams);
        attached = true;
    }

    /**
     * Pass true to apply the restored non-focusable flags to a window that stays on screen; pass
     * false when the view is about to be removed.
     */
    public void exitInputMode(boolean updateViewLayout) {
        dismissDialog();
        inputMode = false;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.softInputMode = 0;
        searchInput.setCursorVisible(false);
        searchInput.clearFocus();
        emptyView.setVisibility(View.GONE);
        searchInput.setOnClickListener(this);
        if (updateViewLayout) {
            windowManager.updateViewLayout(this, layoutParams);
            attached = true;
        }
    }

    /**
     * Cached data written here is what init reads back on the next construction.
     */
    public void destroy() {
        dismissImmediately();
        SearchFloatUtils.saveToCache(mContext, floatInfo);
        if (settingDialog != null) {
            settingDialog.destroy();
            settingDialog = null;
        }
        layoutParams = null;
        rootLayout = null;
        floatInfo = null;
        if (windowManager != null) {
            windowManager = null;
        }
        // Drops pending network replies so the handler does not redraw a destroyed window.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Leaving focus while typing closes the window at once.
        if (!hasWindowFocus && inputMode) {
            dismissImmediately();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        // Only windows of type 1 close on an outside touch.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE && windowType == 1) {
            hide();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // On key down, back first leaves input mode and a second press hides the window. Home
        // always hides. The event still goes on to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (inputMode) {
                    // The window stays on screen here, so the restored flags must be applied with
                    // a layout update.
                    exitInputMode(true);
                } else {
                    hide();
                }
            } else if (keyCode == KeyEvent.KEYCODE_HOME) {
                hide();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void toUI(int type, String[] cands) {
        boolean res = true;
        SearchFloatInfo temp = null;
        if (!(cands == null || cands.length <= 1 || !cands[0].equals("true"))) {
            temp = SearchFloatUtils.parseFromJson(mContext, cands[1]);
            if (temp == null) {
                res = true;
            } else if (temp.isEnabled()) {
                res = false;
                temp.setCount(0);
            } else if (floatInfo == null) {
                res = false;
                temp.setCount(0);
            } else {
                temp = floatInfo;
                res = false;
            }
        }
        Message msg;
        if (res) {
            msg = mHandler.obtainMessage(1);
        } else {
            msg = mHandler.obtainMessage(0, temp);
            // The time of the last good reply is saved under option key 2700.
            Global.option.setLong((short) 2700, System.currentTimeMillis());
        }
        msg.sendToTarget();
    }

    /**
     * Example: 10 items, no ad (page of 5), count 5 gives 5 since 5+5 fits in 10; count 6 gives 0.
     */
    private int computeNewsOffset(SearchFloatInfo info) {
        int offset = info.getCount();
        int count = info.getNewsList().size();
        boolean hasVip = info.getIndex() != -1;
        if (offset + (hasVip ? 4 : 5) <= count) {
            return offset;
        }
        return 0;
    }

    /**
     * Example: 10 items, no ad: 0 goes to 5, and 5 goes to 10, which wraps to 0 because another
     * page of 5 would pass the end.
     */
    private void advanceNewsOffset() {
        int offset = floatInfo.getCount();
        int count = floatInfo.getNewsList().size();
        boolean hasVip = floatInfo.getIndex() != -1;
        offset += hasVip ? 4 : 5;
        if (offset + (hasVip ? 4 : 5) > count) {
            offset = 0;
        }
        floatInfo.setCount(offset);
    }

    /**
     * Holds the window weakly so queued messages do not keep it alive; once it is gone, messages
     * are dropped.
     */
    static class NoLeakHandler extends Handler {
        WeakReference<SearchFloatWindow> windowRef;

        public NoLeakHandler(SearchFloatWindow window) {
            windowRef = new WeakReference<>(window);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchFloatWindow window = windowRef.get();
            if (window != null) {
                switch (msg.what) {
                    // Message 0 carries the SearchFloatInfo to show, which may be the unchanged
                    // current one.
                    case 0:
                        window.loadFailed = true;
                        window.floatInfo = (SearchFloatInfo) msg.obj;
                        window.refreshNews();
                        return;
                    // Message 1 keeps the current data and only switches the empty state to the
                    // failed text.
                    case 1:
                        window.loadFailed = true;
                        window.refreshNews();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
