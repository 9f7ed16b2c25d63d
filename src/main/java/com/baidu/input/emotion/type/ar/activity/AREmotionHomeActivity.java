/*
 * AR emoticon home screen: a toolbar with three tabs plus back and camera actions, over a content
 * container that holds three lazily built full-page views. The page id comes from the intent extra
 * ar_home_intent (default 273) on creation and again on onNewIntent, and flows through
 * setupToolbar, bindViews and showPage. showPage routes 277 to finishing, 276 to the recording
 * activity after a permission check, and 272, 273 and 274 to showFullPage, which hides the other
 * pages before creating or showing the chosen one. The activity also acts as a view container over
 * home_ar_root and forwards pause, resume and destroy to LifeManager.
 */
package com.baidu.input.emotion.type.ar.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toolbar;

import com.baidu.StatisticsManager2;
import com.baidu.input.ImeHomeFinishActivity;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.type.ar.armake.ARActivityStack;
import com.baidu.input.emotion.type.ar.armake.view.ARFullRecordActivity;
import com.baidu.input.emotion.type.ar.arview.ARActiivityContract;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeEvent;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.presenter.emoticon.EmoticonPresenter;
import com.baidu.input.emotion.type.ar.utils.ARPermissionUtils;
import com.baidu.input.emotion.type.ar.video.VideoPlayerManager;

/**
 * 提供AR表情首页的组装
 */
public class AREmotionHomeActivity extends ImeHomeFinishActivity implements ARHomeToolbar.ToolbarAction, ARActiivityContract {

    private Toolbar toolbar;
    private ARHomeToolbar homeToolbar;
    private FrameLayout rootContainer;
    private FrameLayout contentContainer;
    /**
     * Tracks only the page ids 272, 273 and 274. onResume uses it to decide whether to re-run
     * EmoticonPresenter.onShow.
     */
    private int currentPage;

    private AREmoticonFullView emoticonFullView;
    private ARSquareFullView squareFullView;
    private ARMyEmotionFullView myEmotionFullView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed here and removed in onDestroy, so the stack holds the activity exactly while it
        // is alive.
        ARActivityStack.getInstance().push(this);
        setContentView(R.layout.ar_emotion_home_activity);
        initFromIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes initFromIntent read the new extra instead of the one
        // that launched the activity.
        setIntent(intent);
        initFromIntent();
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        // Without the extra, the emoticon page (273) opens.
        int page = intent.getIntExtra("ar_home_intent", 273);
        setupHome(page);
    }

    /**
     * 启动主入口
     *
     * @param initPage 首次显示的页面
     */
    private void setupHome(int initPage) {
        // The toolbar must be set up before bindViews, and showPage depends on contentContainer,
        // which bindViews assigns.
        setupToolbar(initPage);
        bindViews(initPage);
    }

    private void bindViews(int initPage) {
        contentContainer = findViewById(R.id.ar_home_content);
        rootContainer = findViewById(R.id.home_ar_root);
        showPage(initPage);
    }

    private void setupToolbar(int initPage) {
        toolbar = findViewById(R.id.home_ar_toolbar);
        setActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            // Built only once. A later onNewIntent only reselects the tab, so no second custom
            // view is installed.
            if (homeToolbar == null) {
                homeToolbar = new ARHomeToolbar(this);
                homeToolbar.setToolbarAction(this);
                actionBar.setCustomView(homeToolbar);
            }
            // selectTab only changes selection state and does not call onItemClick, so showPage
            // runs just once, from bindViews.
            homeToolbar.selectTab(initPage);
        }
    }

    private void showPage(@ARHomeToolbar.ToolBarItem int item) {
        // Back (277) and camera (276) leave currentPage unchanged, so returning from the recorder
        // still resumes the previous page's behaviour.
        if (item == 273 || item == 272 || item == 274) {
            this.currentPage = item;
        }

        if (item == 277) {
            // The content is cleared before finishing.
            contentContainer.removeAllViews();
            finishSelf();
        } else {
            if (item == 276) {
                // The recorder is launched in a new task only when the permission check passes;
                // otherwise nothing else happens here.
                if (ARPermissionUtils.checkAndRequestPermissions(this)) {
                    Intent intent = new Intent();
                    intent.setClass(AREmotionHomeActivity.this, ARFullRecordActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                // Any other id, including unknown ones, reaches showFullPage, whose switches
                // ignore it.
                showFullPage(item);
            }
        }
    }

    @Override
    public FrameLayout getContainer() {
        return rootContainer;
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }


    @Override
    public void onItemClick(int item) {
        // The tab tag is set for every toolbar click, including back and camera, before the page
        // changes.
        VideoPlayerManager.setTabTag(item);
        showPage(item);
    }

    public FrameLayout getContentContainer() {
        return contentContainer;
    }

    public void finishSelf() {
        finish();
    }

    @Override
    public void addView(View child) {
        getContainer().addView(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        getContainer().addView(child, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        getContainer().addView(child, params);
    }


    @Override
    public void removeView(View child) {
        getContainer().removeView(child);
    }

    @Override
    public void removeAllViews() {
        getContainer().removeAllViews();
    }

    /**
     * Returns true as soon as one child isShown, which also requires its ancestors to be visible.
     * An empty container returns false.
     */
    @Override
    public boolean hasChildShowing() {
        FrameLayout root = getContainer();
        if (root.getChildCount() == 0) {
            return false;
        } else {
            for (int i = 0; i < root.getChildCount(); i++) {
                View child = root.getChildAt(i);
                if (child != null && child.isShown()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getChildCount() {
        return getContainer().getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        return getContainer().getChildAt(index);
    }

    /**
     * 显示表情首页不同的内容
     *
     * @param item 显示的页的item
     */
    private void showFullPage(@ARHomeToolbar.ToolBarItem int item) {
        //处理布局隐藏显示等逻辑
        hideOtherPages(item);

        // On a first visit, the page is built and added to the container already visible. Later
        // visits call show(), which is a no-op if the page is visible. Each visit records a
        // statistic.
        switch (item) {
            case 272:
                if (squareFullView == null) {
                    squareFullView = new ARSquareFullView(this);
                    contentContainer.addView(squareFullView.getContentView());
                } else {
                    squareFullView.show();
                }
                StatisticsManager2.getInstance().record(50207, "squareFull");
                break;
            case 273:
                if (emoticonFullView == null) {
                    emoticonFullView = new AREmoticonFullView(this);
                    contentContainer.addView(emoticonFullView.getContentView());
                } else {
                    emoticonFullView.show();
                }
                StatisticsManager2.getInstance().record(50206, "emperorFull");
                break;
            case 274:
                if (myEmotionFullView == null) {
                    myEmotionFullView = new ARMyEmotionFullView(this);
                    contentContainer.addView(myEmotionFullView.getContentView());
                } else {
                    myEmotionFullView.show();
                }
                // This page's statistics are gated on Macro.ACTION_LOG_ENABLED, unlike the other two
                // pages.
                if (Macro.ACTION_LOG_ENABLED) {
                    StatisticsManager2.getInstance().record(50208, "full");
                }
                break;

        }
    }

    /**
     * Hides the two pages other than item. Ids outside 272 to 274 hide nothing.
     */
    private void hideOtherPages(@ARHomeToolbar.ToolBarItem int item) {
        switch (item) {
            case 272:
                if (emoticonFullView != null) {
                    emoticonFullView.hide();
                }
                if (myEmotionFullView != null) {
                    myEmotionFullView.hide();
                }
                break;
            case 273:
                if (squareFullView != null) {
                    squareFullView.hide();
                }
                if (myEmotionFullView != null) {
                    myEmotionFullView.hide();
                }
                break;

            case 274:
                if (squareFullView != null) {
                    squareFullView.hide();
                }
                if (emoticonFullView != null) {
                    emoticonFullView.hide();
                }
                break;
        }
    }

    /**
     * Dispatches DESTROY after super.onDestroy and then tears LifeManager down, so observers get
     * the event before the manager is destroyed.
     */
    @Override
    protected void onDestroy() {
        ARActivityStack.getInstance().remove(this);
        super.onDestroy();
        LifeManager.getInstance().dispatchEvent(LifeEvent.Event.DESTROY);
        LifeManager.getInstance().destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onHide runs on every pause regardless of page, but onResume re-runs onShow only for the
        // emoticon page (273).
        EmoticonPresenter.onHide();
        LifeManager.getInstance().dispatchEvent(LifeEvent.Event.PAUSE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentPage == 273) {
            EmoticonPresenter.onShow();
        }
        LifeManager.getInstance().dispatchEvent(LifeEvent.Event.RESUME);
    }


}
