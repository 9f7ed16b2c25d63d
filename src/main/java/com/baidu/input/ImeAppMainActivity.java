/*
 * Runs the app's main screen: a splash (a plain image or a splash ad) is shown first, a
 * storage-permission check gates the rest, and then a tabbed UI is built whose tabs come from the
 * ITabActionView array supplied by AppViewManager. initTabsAndFocus builds the UI in a fixed
 * order: initViews, then addTabs, then focusTab. The action bar reports tab switches to
 * onActionBarChanged. That method pauses every other tab, resumes the chosen one and refreshes the
 * banner, content container and content view. currentIndex, tabActionViews and the banner arrays
 * are shared state read by most methods, and release() clears them when the activity is destroyed.
 */
package com.baidu.input;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.DailyUsageTracker;
import com.baidu.LabelRecorder;
import com.baidu.ActionLogger;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.layout.store.boutique.BoutqueView;
import com.baidu.input.layout.store.emoji.EmojiStoreTab;
import com.baidu.input.layout.store.search.EmojiStoreSrchActivity;
import com.baidu.input.layout.store.search.SkinStoreSrchActivity;
import com.baidu.input.layout.widget.LoadingView;
import com.baidu.input.layout.widget.animtabhost.AnimTabHost;
import com.baidu.input.layout.widget.tabactionbar.ITabActionView;
import com.baidu.input.layout.widget.tabactionbar.TabActionBar;
import com.baidu.input.layout.widget.tabactionbar.TabActionViewManager;
import com.baidu.input.manager.AppViewManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.IPermissionListener;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.freenetflow.FreeNetFlowHelper;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.Option;
import com.baidu.input.theme.SkinVideoCacheManager;
import com.baidu.input.theme.update.ThemeUpdateReq;

public class ImeAppMainActivity extends ImeHomeFinishActivity implements View.OnClickListener,
        AnimTabHost.IAnimTabChangedListener, TabActionBar.IActionBarChangedListener {

    /**
     * Snapshot of preference key 218 taken at creation. onResume compares the live value against
     * it and reapplies the typeface only when the two differ, then stores the new value.
     */
    private int cachedFontSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Global setup runs before any view is built. Option is loaded only when no shared
        // instance exists yet, so a second activity instance reuses it.
        AbsLinkHandler.setContext(getApplicationContext());
        mHandler = new Handler();
        Global.initGlobal(this);
        Global.handleLaunchIntent(this);

        if (Global.option == null) {
            Global.option = Option.load();
        }
        NetworkStateUtils.refreshNetworkState(this);
        NetworkStateUtils.updateNetworkStateQuick(this);
        LoadingView.init();
        // Default delay in milliseconds before hideSplash runs. loadSplashAd raises it to 3000
        // when an ad is available.
        splashTime = 1000;
        // Views are built only if the activity is not already finishing at this point.
        // requestWindowFeature must precede setContentView, or Android throws.
        if (!isFinishing()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_main_wel);
            mContainer = (LinearLayout) findViewById(R.id.splash_ad);
            mSplash = (ImageView) findViewById(R.id.splash);
            initAppViewManager();
            startSplash();
        }
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "launcher" extra defaults to true, so a plain launch is counted and
            // logged. Only intents that explicitly pass false skip this.
            if (intent.getBooleanExtra("launcher", true)) {
                Global.option.addCount(OPTION_OPEN_NOTIFICATION);
                ActionLogger.getInstance().logAction(130);
            }
        }

        DailyUsageTracker.getInstance().recordUsage();
        cachedFontSetting = PreferenceManager.defaultPreference
                .getInt(218, 0);

        FreeNetFlowHelper.getInstance().invalidate();
        ThemeUpdateReq themeUpdateReq = new ThemeUpdateReq();
        themeUpdateReq.checkThemeUpdates();
    }

    /**
     * Lazily builds the manager exactly once. Both onCreate and initTabsAndFocus call it, so
     * whichever runs first creates it. tabActionViews is indexed by tab position and read by
     * addTabs, focusTab, updateBanner and getTabCount.
     */
    private void initAppViewManager() {
        if (appViewManager == null) {
            appViewManager = new AppViewManager(this);
            appViewManager.init();
            appViewManager.loadIntent(getIntent());
            tabActionViews = appViewManager.getTabActionViews();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 5:
            case 15:
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_uid", 48424);
                intent.setClass(ImeAppMainActivity.this, ImeSkinTryActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (this.actionBar == null) {
            initTabsAndFocus();
            return;
        }
        final int index = intent.getIntExtra("index", 0);
        if (appViewManager.getViewIndex(index) != -1) {
            focusTab(appViewManager.getViewIndex(index));
        }
    }

    private ITabActionView[] tabActionViews;

    /**
     * Counts the splash showing, shows either the ad or the plain splash, then runs the permission
     * check that decides whether the main UI appears.
     */
    private final void startSplash() {
        if (Global.option != null) {
            Global.option.addCount(OPTION_SPLASH_VIEW_SHOW);
        }
        ActionLogger.getInstance().logAction(18);
        loadSplashAd();
        checkStoragePermission();
    }

    /**
     * With permission already held, the main UI is scheduled at once. Otherwise a request is made
     * with code 2. On the answer, results[0] is the single permission asked for: granting shows
     * the main UI and denial finishes the activity. The timestamp under key 248 is written right
     * after the request is made, not after it is answered.
     */
    private void checkStoragePermission() {
        boolean hasPermission = PermissionUtils.checkStoragePermission();
        if (!hasPermission) {
            PermissionManager.getInstance().requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2, new IPermissionListener() {
                @Override
                public void onPermissonChecked(boolean[] results, int requestCode) {
                    boolean writePermission = results[0];
                    if (writePermission) {
                        showMainAfterSplash();
                    } else {
                        finish();
                    }
                }
            });
            PreferenceManager.defaultPreference.putLong(248,
                    System.currentTimeMillis()).apply();
        } else {
            showMainAfterSplash();
        }
    }

    /**
     * Posts hideSplash after splashTime and builds the tabs immediately, so the tab UI is ready
     * beneath the splash when it disappears. The runnable is kept in a field so the ad's skip
     * button can cancel it.
     */
    private final void showMainAfterSplash() {
        splashRunnable = new Runnable() {
            @Override
            public void run() {
                hideSplash();
            }
        };
        mHandler.postDelayed(splashRunnable,
                splashTime);
        initTabsAndFocus();
    }

    /**
     * With no sdcard, this shows a toast, opens target 2 (the same target as the settings button)
     * and finishes. It returns false so the caller skips building tabs. The isFinishing guard
     * prevents a repeated toast and launch, while still returning false.
     */
    private final boolean checkSdcardAvailable() {
        boolean availiable = true;
        if (!Global.sdcardAvailable) {
            if (!isFinishing()) {
                ToastUtil.showTextRes(this, R.string.app_remove_sdcard_msg, Toast.LENGTH_LONG);
                IntentManager.startTarget(this,
                        (byte) 2, null);
                finish();
            }
            availiable = false;
        }
        return availiable;
    }

    private final void initTabsAndFocus() {
        // Reads the index, focus, launcher and data extras from the current intent. Example: focus
        // -1 yields tabFocus 0, and focus 2 yields 2. For launcher intents, resolveTabFocus may
        // then swap that value for an enabled sub-tab. initViews must run before addTabs because
        // addTabs uses actionBar, and focusTab comes last so the tabs already exist.
        if (checkSdcardAvailable() && !isFinishing()) {
            Intent intent = getIntent();
            initAppViewManager();
            int viewIndex = appViewManager.getViewIndex(intent.getIntExtra("index",
                    0));
            if (viewIndex == -1) {
                finish();
            }
            int focus = intent.getIntExtra("focus", -1);
            boolean launcher = intent.getBooleanExtra("launcher", true);
            Bundle data = intent.getBundleExtra("data");

            int tabFocus = focus >= 0 ? focus : 0;
            if (launcher) {
                tabFocus = resolveTabFocus(viewIndex, tabFocus);
            }
            initViews();
            addTabs(viewIndex, tabFocus, data);
            focusTab(viewIndex);
        }
    }

    /**
     * Maps the view index to a tab position and asks that tab's view to turn the requested focus
     * into an enabled sub-tab. When there is no view at that position, the requested focus is
     * returned unchanged.
     */
    private final int resolveTabFocus(final int index, final int focus) {
        final int position = appViewManager.getTabIndex(index);
        if (tabActionViews != null && tabActionViews[position] != null) {
            return tabActionViews[position].resolveEnabledTab(focus);
        }
        return focus;
    }

    /**
     * Asks for an ad of type 19. When one exists, the splash lasts 3000 ms and the ad container is
     * shown. The skip button cancels the pending hide and hides at once. An impression is recorded
     * with record type 1, and the ad image is decoded from its file path. Without an ad, only the
     * plain splash image is shown.
     */
    private final void loadSplashAd() {
        adInfo = AdInfoManager.getInstance().loadAd((byte) 19);

        if (adInfo != null) {
            splashTime = 3000;
            mContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_view_splash_ad_jump).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHandler != null) {
                        mHandler.removeCallbacks(splashRunnable);
                    }
                    hideSplash();
                }
            });
            LabelRecorder.getInstance().record(1, adInfo.getAdZone(), adInfo.getPosId(),
                    adInfo.getAdId(), null);
            ImageView adImage = (ImageView) findViewById(R.id.ad_image);
            if (adImage != null) {
                adImage.setImageBitmap(BitmapFactory.decodeFile(adInfo.getImagePath()));
                adImage.setOnClickListener(adOnClickListener);
            }
        } else {
            mSplash.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both views are nulled in release(), so a late call does nothing. Calling it twice, by the
     * timer and by the skip button, is harmless.
     */
    private void hideSplash() {
        if (mContainer != null && mContainer.getVisibility() != View.GONE) {
            mContainer.setVisibility(View.GONE);
        }
        if (mSplash != null && mSplash.getVisibility() != View.GONE) {
            mSplash.setVisibility(View.GONE);
        }
    }

    /**
     * position is the tab slot for the requested view, and oldPosition is the slot of the
     * currently selected index. The sub-tab comes from the "focus" extra via resolveEnabledTab, or
     * from resolveEnabledTab(-1) when the intent's index maps to no tab. If the target is already
     * current, the tab host switches sub-tab only when more than one sub-tab is enabled. Otherwise
     * the old item is un-highlighted and the view holder is preset to the sub-tab, so it is shown
     * when the tab opens.
     */
    private final void focusTab(final int index) {
        final int position = appViewManager.getTabIndex(index);
        final int curIndex = getCurrentIndex();
        final int oldPosition = appViewManager.getTabPosition(curIndex);
        if (actionBar != null) {
            if (tabActionViews[position] != null) {
                int focus = getIntent().getIntExtra("focus", -1);
                int tabIndex = tabActionViews[position]
                        .indexOfTab(tabActionViews[position].resolveEnabledTab(focus));
                if (appViewManager.getTabIndex(getIntent().getIntExtra("index",
                        0)) < 0) {
                    tabIndex = tabActionViews[position].resolveEnabledTab(-1);
                }
                if (oldPosition == index) {
                    if (tabActionViews[position].getEnabledCount() > 1) {
                        tabHost.setCurrentTab(tabIndex);
                    }
                } else {
                    if (oldPosition != -1) {
                        TabActionBar.TabActionBarItem oldItem = actionBar.getCurrentFocusItem();
                        if (oldItem != null) {
                            oldItem.showNormal();
                        }
                    }

                    TabActionViewManager viewManager = actionBar.getViewManger();
                    if (position > -1) {
                        viewManager.getViewHolder(position).setCurrentIndex(tabIndex);
                    }
                }
                final ITabActionView view = actionBar.getTabActionView(position);
                // The "details" extra is passed as the emoji tab's column count, and is -1 when
                // absent.
                if (view instanceof EmojiStoreTab) {
                    ((EmojiStoreTab) view).setColumnCount(getIntent().getIntExtra("details", -1));
                }

                // If the action bar's focused tab already equals this index and it has several
                // enabled sub-tabs, the sub-tab is applied to the tab host directly.
                final int indexFocus = actionBar.getFocusIndex();
                final int currentTabIndex = appViewManager.getTabPosition(indexFocus);
                if (currentTabIndex == index && tabActionViews[position].getEnabledCount() > 1) {
                    tabHost.setCurrentTab(tabIndex);
                }
            }

            if (oldPosition != -1) {
                TabActionBar.TabActionBarItem oldItem = actionBar.getCurrentFocusItem();
                if (oldItem != null) {
                    oldItem.showNormal();
                }
            }
            actionBar.setFocusIndex(position);
        }
    }

    /**
     * The status bar height is taken from the top of the window's visible frame. The search button
     * stays hidden until updateBanner decides otherwise. currentIndex is reset to -1, so the first
     * valid onActionBarChanged always counts as a change.
     */
    private void initViews() {
        actionBar = (TabActionBar) findViewById(R.id.actionbar);
        actionBar.setOnActionBarChangedListener(this);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        actionBar.setStatusBarHeight(rect.top);
        actionBar.setAppViewManager(appViewManager);

        tabHost = (AnimTabHost) findViewById(R.id.container_tabhost);
        tabHost.setAnimTabChangedListener(this);

        containerLinear = (LinearLayout) findViewById(R.id.container_linear);
        bannerTitle = (ImeTextView) findViewById(R.id.banner_title);
        bannerImage = (ImageView) findViewById(R.id.banner_image);
        bannerPattern = (ImageView) findViewById(R.id.banner_pattern);
        updateBannerPattern();
        findViewById(R.id.banner_settings).setOnClickListener(this);
        findViewById(R.id.banner_settings_frame).setOnClickListener(this);
        searchButton = (ImageButton) findViewById(R.id.banner_search);
        searchButton.setVisibility(View.GONE);
        searchButton.setOnClickListener(this);
        currentIndex = -1;
    }

    private TabActionBar actionBar;
    private LinearLayout containerLinear;
    private AnimTabHost tabHost;
    private ImeTextView bannerTitle;
    private ImageView bannerImage;
    private ImageView bannerPattern;
    private ImageButton searchButton;

    @Override
    public void onClick(View v) {
        // Both settings ids open target 2 and count the visit. Search opens skin search (view_type
        // 0) when index 0 is current, and emoji search (view_type 1) when index 1 is current.
        switch (v.getId()) {
            case R.id.banner_settings_frame:
            case R.id.banner_settings:
                IntentManager.startTarget(this,
                        (byte) 2, null);
                if (Global.option != null) {
                    Global.option.addCount(OPTION_APP_ADVICE);
                }
                break;
            case R.id.banner_search:
                Intent searchIntent = new Intent();
                if (getCurrentIndex() == 0) {
                    searchIntent.setClass(this, SkinStoreSrchActivity.class);
                    searchIntent.putExtra("view_type", 0);
                } else if (getCurrentIndex() == 1) {
                    searchIntent.setClass(this, EmojiStoreSrchActivity.class);
                    searchIntent.putExtra("view_type", 1);
                }
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(searchIntent);
                break;
        }
    }

    /**
     * Accepts only 0 to MAX_TAB_SIZE-1 and returns true only when the value actually changes.
     * Example: from -1, passing 2 sets it and returns true. Passing 2 again returns false. Passing
     * 4 returns false and leaves it unchanged.
     */
    private final boolean updateCurrentIndex(final int index) {
        boolean change = false;
        if (index >= 0 && index < MAX_TAB_SIZE) {
            if (index != currentIndex) {
                currentIndex = index;
                change = true;
            }
        }
        return change;
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * -1 means no tab is selected yet. Otherwise it is the slot used to index bannerTitles,
     * bannerImages and tabActionViews.
     */
    private int currentIndex;
    private Runnable splashRunnable;


    /**
     * Per-slot banner data filled in addTabs and read by updateBanner. Empty slots hold null and
     * 0.
     */
    private String[] bannerTitles;
    private int[] bannerImages;

    /**
     * Adds one action-bar tab for each of the four slots that has a view, recording that slot's
     * banner logo and description. Only the slot matching the requested index receives the
     * requested sub-tab focus; every other tab starts at 0. Example: index maps to slot 2 with
     * focus 1, so tab 2 gets 1 and the others get 0.
     */
    private final void addTabs(final int index, final int focus, final Bundle data) {
        bannerTitles = new String[MAX_TAB_SIZE];
        bannerImages = new int[MAX_TAB_SIZE];
        final int currentTabIndex = appViewManager.getTabIndex(index);
        for (int i = 0; i < MAX_TAB_SIZE; i++) {
            bannerImages[i] = 0;
            bannerTitles[i] = null;
            if (tabActionViews[i] != null) {
                bannerImages[i] = tabActionViews[i].getBannerLogoRes();
                bannerTitles[i] = tabActionViews[i].getDescription();
                if (currentTabIndex == i) {
                    actionBar.addTab(tabActionViews[i].getLabel(), i,
                            tabActionViews[i].getIconRes(),
                            tabActionViews[i].getFocusIconRes(), tabActionViews[i],
                            focus, data);
                } else {
                    actionBar.addTab(tabActionViews[i].getLabel(), i,
                            tabActionViews[i].getIconRes(),
                            tabActionViews[i].getFocusIconRes(), tabActionViews[i], 0, data);
                }
            }
        }
    }

    /**
     * Returns null before initViews has run and after release has cleared actionBar.
     */
    private ITabActionView getCurrentTabView() {
        return actionBar == null ? null : actionBar.getTabActionView(currentIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ITabActionView tabView = getCurrentTabView();
        if (tabView != null) {
            tabView.resume();
        }
        int font = PreferenceManager.defaultPreference
                .getInt(218, 0);
        if (font != cachedFontSetting) {
            cachedFontSetting = font;
            TypefaceUtils.getInstance().applyTypeface(this, "typefacename");
        }
        updateBannerPattern();
    }

    /**
     * Compact layout uses the acg pattern and any other layout the classic one. It does nothing
     * before initViews has set bannerPattern.
     */
    private void updateBannerPattern() {
        if (bannerPattern != null) {
            if (Global.isCompactLayout()) {
                bannerPattern.setImageResource(R.drawable.banner_pattern_acg);
            } else {
                bannerPattern.setImageResource(R.drawable.banner_pattern_classic);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ITabActionView tabView = getCurrentTabView();
        if (tabView != null && tabView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ITabActionView tabView = getCurrentTabView();
        if (tabView != null && tabView.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        ITabActionView tabView = getCurrentTabView();
        if (tabView != null) {
            tabView.pause();
        }
        if (Global.imeService != null && Global.imeService.isInputViewShown()) {
            Global.imeService.hideSoft(true);
        }
        super.onPause();
    }

    /**
     * The order matters: updateTabContainer chooses which container is visible and empties it, and
     * updateContentView then fills the parent that getCurrentParent picks by the same sub-tab
     * count.
     */
    public final void updateViews() {
        updateBanner();
        updateTabContainer();
        updateContentView();
    }

    /**
     * For a valid index, this sets the banner title and logo. The search button is shown only when
     * the tab's view reports supportsMultiple.
     */
    private final void updateBanner() {
        final int index = getCurrentIndex();
        if (index >= 0 && index < MAX_TAB_SIZE) {
            final String title = bannerTitles[index];
            final int image = bannerImages[index];
            final ITabActionView view = tabActionViews[index];
            if (bannerTitle != null) {
                bannerTitle.setText(title);
            }
            if (bannerImage != null) {
                bannerImage.setImageResource(image);
            }
            if (searchButton != null) {
                if (view.supportsMultiple()) {
                    searchButton.setVisibility(View.VISIBLE);
                } else {
                    searchButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns 0 when the slot has no view, which makes getCurrentParent return null.
     */
    private int getTabCount(final int index) {
        int count = 0;
        if (tabActionViews[index] != null) {
            count = tabActionViews[index].getEnabledCount();
        }
        return count;
    }

    /**
     * More than one enabled sub-tab shows the tab host and hides the linear container; otherwise
     * the linear container is shown. The linear container is emptied in both branches, so the
     * previous tab's content never stays behind.
     */
    private final void updateTabContainer() {
        if (getTabCount(getCurrentIndex()) > 1) {
            if (tabHost != null) {
                tabHost.setVisibility(View.VISIBLE);
            }
            if (containerLinear != null) {
                containerLinear.removeAllViews();
                containerLinear.setVisibility(View.GONE);
            }
        } else {
            if (tabHost != null) {
                tabHost.setVisibility(View.GONE);
            }
            if (containerLinear != null) {
                containerLinear.removeAllViews();
                containerLinear.setVisibility(View.VISIBLE);
            }
        }
    }

    private final void updateContentView() {
        final int index = getCurrentIndex();
        ViewGroup parent = getCurrentParent();
        actionBar.updateContentView(index, parent);
    }

    /**
     * The loading style is chosen by page: emoji 0, theme 1, boutique 3, public 4, and any other
     * position keeps 0. The keyboard is then hidden and every tab except the selected one is
     * paused. Resume, refresh and counting happen only when updateCurrentIndex reports a real
     * change. Example: boutique adds count 582, logs action 42 if its network error is showing,
     * and records its loading ad's impression.
     */
    @Override
    public void onActionBarChanged(int index) {
        int position = appViewManager.getTabPosition(index);
        int loadingType = 0;
        switch (position) {
            case APP_MAIN_PAGE_EMOJI:
                loadingType = 0;

                break;
            case APP_MAIN_PAGE_BOUTIQUE:
                loadingType = 3;

                break;
            case APP_MAIN_PAGE_THEME:
                loadingType = 1;

                break;
            case APP_MAIN_PAGE_PUBLIC:
                loadingType = 4;

                break;
        }
        LoadingView.LoadingViewManager.getInstance().switchType((byte) loadingType);

        if (Global.imeService != null && Global.imeService.isInputViewShown()) {
            Global.imeService.hideSoft(true);
        }
        for (int i = 0; i < MAX_TAB_SIZE; i++) {
            if (i != index) {
                ITabActionView tabActionView = actionBar == null
                        ? null : actionBar.getTabActionView(i);
                if (tabActionView != null) {
                    tabActionView.pause();
                }
            }
        }
        if (updateCurrentIndex(index)) {
            ITabActionView tabView = actionBar.getTabActionView(index);
            if (tabView != null) {
                tabView.resume();
            }
            updateViews();
            if (Global.option != null) {
                switch (position) {
                    case APP_MAIN_PAGE_EMOJI:
                        Global.option.addCount(OPTION_CHANGERECTOEMOJI);
                        break;
                    case APP_MAIN_PAGE_THEME:
                        Global.option.addCount(OPTION_CHANGERECTOTHEME);
                        break;
                    case APP_MAIN_PAGE_BOUTIQUE:
                        Global.option.addCount(OPTION_CHANGERECTOBOUTIQUE);
                        if (tabView instanceof BoutqueView) {
                            BoutqueView boutqueView = (BoutqueView) tabView;
                            if (boutqueView.isNetErrorShowing()) {
                                ActionLogger.getInstance().logAction(42);
                            }
                            AdInfo info = boutqueView.getLoadingAdInfo();
                            if (info != null) {
                                LabelRecorder.getInstance().record(
                                        1, info.getAdZone(), info.getPosId(), info.getAdId(), null);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns the tab host for more than one enabled sub-tab, the linear container for exactly
     * one, and null for none.
     */
    public final ViewGroup getCurrentParent() {
        ViewGroup parent = null;
        int size = getTabCount(getCurrentIndex());
        if (size > 1) {
            parent = tabHost;
        } else if (size == 1) {
            parent = containerLinear;
        }
        return parent;
    }

    @Override
    public void onAnimTabChanged(int index) {
        if (Global.imeService != null && Global.imeService.isInputViewShown()) {
            Global.imeService.hideSoft(true);
        }
        if (actionBar != null) {
            actionBar.focusContentChildren(index);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismisses and clears the shared loading dialog. Any exception from dismiss is swallowed
        // so release() and super.onDestroy still run.
        try {
            if (Global.loadingDialog != null && Global.loadingDialog.isShowing()) {
                Global.loadingDialog.dismiss();
                Global.loadingDialog = null;
            }
        } catch (Exception e) {
        }

        release();
        super.onDestroy();
    }

    /**
     * The guarded block runs only if initViews ran, since containerLinear is set only there. Tab
     * views, the loading manager and the video cache are released only in that case. Splash fields
     * and the image loader are cleared on every call.
     */
    private void release() {
        if (containerLinear != null) {
            containerLinear = null;
            tabHost = null;
            bannerTitle = null;
            bannerImage = null;
            bannerTitles = null;
            bannerImages = null;
            adInfo = null;
            adOnClickListener = null;
            if (actionBar != null) {
                actionBar.release();
                actionBar = null;
            }

            LoadingView.LoadingViewManager.getInstance().release();
            SkinVideoCacheManager.getInstance().release();
        }
        mSplash = null;
        mContainer = null;
        splashTime = 0;
        ImageLoader.release(this);
    }

    @TargetApi(14)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ImageLoader.trimMemory(this, level);
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        if (ev != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    try {
                        result = super.dispatchTouchEvent(ev);
                    } catch (Exception e) {

                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    public void finish() {
        super.finish();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (RomUtil.isSdkAtLeast23() && PermissionManager.getInstance().isRequesting()) {
            PermissionManager.getInstance().reset();
        }
    }

    /**
     * Number of tab slots. It sizes the banner arrays and bounds every per-slot loop and index
     * check.
     */
    private static final int MAX_TAB_SIZE = 4;
    private static final short OPTION_OPEN_NOTIFICATION = 570;
    private static final short OPTION_CHANGERECTOBOUTIQUE = 582;
    private static final short OPTION_CHANGERECTOTHEME = 576;
    private static final short OPTION_CHANGERECTOEMOJI = 574;
    private static final short OPTION_SPLASH_VIEW_SHOW = 654;
    /**
     * Page positions as returned by getTabPosition, matched in onActionBarChanged.
     */
    private static final int APP_MAIN_PAGE_THEME = 2;
    private static final int APP_MAIN_PAGE_EMOJI = 0;
    private static final int APP_MAIN_PAGE_PUBLIC = 1;
    private static final int APP_MAIN_PAGE_BOUTIQUE = 3;
    private static final short OPTION_APP_ADVICE = 572;

    /**
     * Splash views: the ad container and the plain splash image. Both are nulled in release.
     */
    private LinearLayout mContainer;
    private ImageView mSplash;
    private int splashTime;
    private AdInfo adInfo = null;
    private Handler mHandler;
    /**
     * Forwards ad image clicks to the ad. adInfo is checked because release() clears it.
     */
    private View.OnClickListener adOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adInfo != null) {
                adInfo.performClick();
            }
        }
    };
    private AppViewManager appViewManager;


}
