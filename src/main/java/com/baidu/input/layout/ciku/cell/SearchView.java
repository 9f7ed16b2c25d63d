/*
 * A search page that places a SearchBar above a StoreCellView and drives the store view from the
 * bar's actions. onSearchAction() stores each mode and dispatches it: 1 resets to the default
 * entry, 2 shows hints for the typed text, 3 runs a search and 4 steps back. Tapping a hint row
 * also runs a search with that row's text. goBack() acts only after mode 3 or 4, popping the store
 * view's holder stack. init() shows the default entry, which the constructor does not do.
 */
package com.baidu.input.layout.ciku.cell;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.ImeCellManActivity;
import com.baidu.input.R;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.layout.widget.LoadingView;
import com.baidu.input.layout.widget.SearchBar;
import com.baidu.input.pub.Global;

import java.util.HashMap;

/**
 * 
 * 搜索词库界面视图
 *
 */
public class SearchView extends RelativeLayout implements SearchBar.OnActionListener {
    /**
     * 搜索模式：1 重置，2 搜索提示，3 搜索，4 后退
     */
    private int searchMode = 1;
    /**
     *    搜索栏
     */
    private SearchBar searchBar;
    /**
     * 搜索列表
     */
    private StoreCellView storeView;

    public SearchView(Context activity, HashMap<String, StoreCellListHolderData> cellDataMap) {
        super(activity);
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        LinearLayout mainLayout = new LinearLayout(activity);
        // The 60-density-pixel top padding keeps the list below the search bar, which is added
        // later at the top of this RelativeLayout.
        mainLayout.setPadding(0, (int)(60.0f * Global.density), 0, 0);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addView(mainLayout, params);

        searchBar = new SearchBar(activity);
        searchBar.setSearchActionListener(this);
        searchBar.setVisibility(View.VISIBLE);
        searchBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.searchbar_default_textSize));
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, getResources().getDimensionPixelSize(R.dimen.searchbar_default_height));
        lp.setMargins(getResources().getDimensionPixelSize(R.dimen.searchbar_default_marginLeft),
                getResources().getDimensionPixelSize(R.dimen.searchbar_default_marginTop),
                getResources().getDimensionPixelSize(R.dimen.searchbar_default_marginRight),
                getResources().getDimensionPixelSize(R.dimen.searchbar_default_marginBottom));
        addView(searchBar, lp);

        storeView = new StoreCellView(activity);
        // searchClickListener is set by a field initializer, which Java runs before the
        // constructor body, so it is already set here.
        storeView.setSearchListener(searchClickListener);
        mainLayout.addView(storeView, params);
    }

    public void init() {
        storeView.showHolder(ImeCellManActivity.defaultCellStoreInfo, false, false);
        storeView.update();
    }

    /**
     * 清理工作
     */
    public void clean() {
        if (storeView != null) {
            storeView.clean();
        }
    }

    /**
     * 释放焦点
     */
    private void releaseFocus() {
        searchBar.releaseSearchFocus();
    }

    /**
     * 执行搜索
     */
   private void showSearch(final String keyword) {
        // Empty or null keywords are ignored. Setting the keyword keeps the bar in step when the
        // search comes from a tapped hint.
        if (!TextUtils.isEmpty(keyword)) {
            searchBar.setKeyword(keyword);
            searchBar.hideSoft();
            releaseFocus();
            storeView.showSearch(keyword);
        }
    }

    /**
     * 显示搜索提示
     *
     * @param keyword  搜索关键字
     */
    private void hintSearch(final String keyword) {
        // Hints are requested only while the store view is shown.
        if (storeView != null && storeView.isShown()) {
            storeView.hintSearch(keyword);
        }
    }

    /**
     * 重置查询条件
     */
    private void resetSearch() {
        if (storeView != null && storeView.isShown()) {
            searchBar.showSoft();
            // The current view is removed before the default entry is shown and reloaded.
            storeView.removeCurrentView();
            storeView.showHolder(ImeCellManActivity.defaultCellStoreInfo, false, false);
            storeView.update();
        }
    }

    /**
     * 查询事件触发方法
     *
     * @param sender  SearchBar
     * @param mode    搜索模式
     */
    @Override
    public void onSearchAction(SearchBar sender, int mode) {
        // The mode is stored first so that goBack(), called in case 4, sees 4 and goes ahead.
        searchMode = mode;
        switch (mode) {
        case 1:
            resetSearch();
            break;
        case 2:
            hintSearch(sender.getKeyword());
            break;
        case 3:
            showSearch(sender.getKeyword());
            break;
        case 4:
            goBack();
            searchBar.showSoft();
            searchBar.setCursorVisible(true);
            break;
        }
    }

    /**
     * 后退事件处理
     * 1 去除SearchBar的状态变化
     * 2 处理StoreView的状态变化
     */
    public boolean goBack() {
        // After mode 1 or 2, nothing happens and false is returned. After mode 3 or 4, the bar
        // steps back, the keyboard hides and the result is whether the store view popped a holder.
        if (searchMode != 1 && searchMode != 2) {
            if(searchBar != null) {
                searchBar.goBack();
            }
            searchBar.hideSoft();
            return storeView != null ? storeView.popHolder() : false;
        }
        return false;
    }

    /**
     * 判断当前Tab显示内容是否是缺省本地页（即联网失败）
     *
     * @return true 为本地页，否则为网络获取得到的内容列表页
     */
    public boolean hasContent() {
        return storeView.isNetErrorShowing();
    }

    public AdInfo getLoadingAdInfo() {
        return storeView.getLoadingAdInfo();
    }

    /**
     * @return 返回缺省／加载／错误状态下的当前展示的对象，不存在返回null
     */
    public LoadingView getLoadingView() {
        return storeView.getNetErrorView();
    }

    private OnClickListener searchClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only TextView clicks start a search, using the text shown.
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                showSearch(textView.getText().toString());
            }
        }
    };
}
