/*
 * Builds a single-page boutique store tab around a BoutiqueStoreListView. createViewHolder
 * inflates the page, puts the list into its root container and wraps the page in a ViewHolder.
 * switchTo, resume, pause and release then drive the list's scrolling, install-status refresh and
 * teardown, and resume also records tab statistics. storeListView is shared by all of these, so
 * createViewHolder must run first. pause, resume, isNetErrorShowing and getLoadingAdInfo use
 * storeListView without a null check, so they must not run after release. The tab-index methods
 * report exactly one enabled tab, at index 0.
 */
package com.baidu.input.layout.store.boutique;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.layout.widget.tabactionbar.ITabActionView;
import com.baidu.input.layout.widget.tabactionbar.TabActionViewManager;
import com.baidu.input.pub.AppTabList;
import com.baidu.input.pub.Global;
import com.baidu.input.tab.TabIndex;

/**
 * 精品Tab页面
 * 
 */
public class BoutqueView implements ITabActionView {

	private Context context;
	/**
	 * Null until createViewHolder runs and null again after release; several methods below
	 * dereference it without checking.
	 */
	BoutiqueStoreListView storeListView;
	RelativeLayout rootContainer;
	private TabActionViewManager.ViewHolder viewHolder;
	// 存储弹出通知中的属性
	private BoutiqueDownload download;

	/**
	 * 构造方法
	 * 
	 * @param ctx
	 */
	public BoutqueView(Context ctx) {
		context = ctx;
		// Global.boutiqueTabState is reset to 0 here and again in resume().
		Global.boutiqueTabState = 0;
	}

	/**
	 * A null argument is ignored, so a download set earlier survives a bundle that lacks one.
	 */
	public void setDownload(BoutiqueDownload download) {
		if (download != null)
			this.download = download;
	}

	@Override
	public TabActionViewManager.ViewHolder createViewHolder(int defaultTabIndex,
			final Bundle bundle) {

		// The bundle may be null. If it holds a "boutique_info" parcelable, switchTo() passes it to
		// the list.
		if (bundle != null)
			setDownload((BoutiqueDownload) bundle.getParcelable("boutique_info"));

		// 准备标签数据
		String[] labels = new String[1];
		labels[0] = context.getString(R.string.bt_search);

		View seiveView = LayoutInflater.from(context).inflate(
				R.layout.boutique_store, null);
		storeListView = new BoutiqueStoreListView(context, 1);
		// 禁用下拉刷新功能
		storeListView.setPullToRefreshEnabled(false);
		rootContainer = (RelativeLayout) seiveView
				.findViewById(R.id.rootBContainer);
		// The list fills rootContainer in both directions.
		RelativeLayout.LayoutParams paramsStore = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootContainer.addView(storeListView, paramsStore);
		// The container is handed to the list, and install status is refreshed once before the tab
		// is first shown.
		storeListView.setRootContainer(rootContainer);
		storeListView.refreshInstallStatus();
		// There is one page and one label, which matches getEnabledCount() returning 1.
		viewHolder = TabActionViewManager.ViewHolder.create(
				new View[] { seiveView }, labels, this, defaultTabIndex, bundle);
		return viewHolder;
	}

	@Override
	public void switchTo(int state) {
		if (storeListView != null) {
			storeListView.init(context);
			storeListView.startScroll();
			// Each switch resets the net-error view to state 0 after init and startScroll.
			storeListView.getNetErrorView().setState((byte) 0);

			// The download is never cleared here, so every later switchTo() passes the same one
			// again.
			if (download != null)
				storeListView.setFirstShow(download);
		}
	}

	@Override
	public void release() {
		// Scrolling is stopped before the list is destroyed. The field is then nulled so that
		// switchTo() and onKeyDown() skip it.
		if (storeListView != null) {
			storeListView.stopScroll();
			storeListView.onDestory();
			storeListView = null;
		}
	}

	/**
	 * Returns 0 for every button id; supportsMultiple() returns false.
	 */
	public int getActionButtonIcon(int btnId) {
		return 0;
	}

	public int getActionButtonFocusIcon(int btnId) {

		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key consumes the event only while a popup is showing: it hides all popups and
		// returns true. Otherwise it returns false so the caller handles the key.
		if (storeListView != null && storeListView.isAnyPopupShowing()) {
			storeListView.hideAll();
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void pause() {
		// Unlike release(), there is no null check here, so a call after release() throws.
		storeListView.stopScroll();
	}

	@Override
	public void resume() {
		storeListView.startScroll();
		storeListView.refreshInstallStatus();
		storeListView.reportBannerExposure();
		Global.boutiqueTabState = 0;
		// 上传统计.tab表现类
		String idtabname = AppTabList.toTabName(new TabIndex(3, -1));
		StatisticsManager2.getInstance().recordString(50064, idtabname);
	}

	@Override
	public int getBannerLogoRes() {
		return R.drawable.app_tabaction_banner_logo_3;
	}

	@Override
	public int getIconRes() {
		return R.drawable.app_tabaction_icon_3;
	}

	@Override
	public int getFocusIconRes() {
		return R.drawable.app_tabaction_focusicon_3;
	}

	@Override
	public String getLabel() {
		return Global.getAppContext().getResources()
				.getString(R.string.app_tabaction_boutique_label);
	}

	@Override
	public String getDescription() {
		return Global.getAppContext().getResources()
				.getString(R.string.app_tabaction_boutique_description);
	}

	@Override
	public int resolveEnabledTab(int index) {
		// With one tab, every index resolves to 0, and indexOfTab likewise maps every tab to 0.
		return 0;
	}

	@Override
	public int indexOfTab(int tab) {
		return 0;
	}

	@Override
	public int getEnabledCount() {
		return 1;
	}

	@Override
	public boolean supportsMultiple() {
		return false;
	}
	
  // 判断列表是否处于加载错误界面状态
    public boolean isNetErrorShowing (){
      // storeListView must be non-null.
      return storeListView.isNetErrorShowing();
    }
    
    /**
     * Like isNetErrorShowing, this needs storeListView to be non-null.
     */
    public AdInfo getLoadingAdInfo(){
      return storeListView.getLoadingAdInfo();
    }

}
