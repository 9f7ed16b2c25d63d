/*
 * Hosts the lexicon tab of the main app screen, with up to four child pages (hot words,
 * recommendations, categories, management) chosen by the static enabledTabs flags. The constructor
 * loads those flags from preferences and records the ids of the enabled pages in
 * enabledTabIndexes. createViewHolder builds the pages in the same ascending id order, so a page's
 * tab position equals its position in that list. switchTo and indexOfTab convert between positions
 * and page ids; switchTo then calls resume(), which refreshes the current page and reports
 * statistics, before it loads that page and counts the visit.
 */
package com.baidu.input.layout.ciku;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.LabelRecorder;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;
import com.baidu.input.ImeAppMainActivity;
import com.baidu.input.R;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.layout.ciku.cell.RecommendCellView;
import com.baidu.input.layout.ciku.cell.SearchView;
import com.baidu.input.layout.ciku.cell.StoreCellListHolderData;
import com.baidu.input.layout.widget.tabactionbar.ITabActionView;
import com.baidu.input.layout.widget.tabactionbar.TabActionViewManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.noti.NotificationInfo;
import com.baidu.input.pub.AppTabList;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.tab.TabIndex;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 词库界面
 * <p/>
 * 包含热词、推荐词库、词库分类、词库管理四个页签
 */
public class CikuView implements ITabActionView {

		/**
		 * ctx must be an ImeAppMainActivity or the cast throws, and it is kept in a static weak
		 * reference that each new instance replaces. Each flag in the static enabledTabs array is
		 * read from the tab-visibility key with the page id appended, falling back to its current
		 * value, and is shared with every other instance. For example, flags
		 * {true,false,true,true} give enabledTabIndexes [0,2,3]. When no preference store exists
		 * the list stays empty and switchTo ignores every call.
		 */
		public CikuView(final Context ctx) {
		mContext = ctx;
		activityRef = new WeakReference<ImeAppMainActivity>(
				(ImeAppMainActivity) ctx);
		cellDataMap = new HashMap<String, StoreCellListHolderData>();
		enabledTabIndexes = new ArrayList<Integer>();
		IPreference defaultPreference = PreferenceManager.defaultPreference;
		if (defaultPreference != null) {
			for(int i = 0; i < 4; i++){
				enabledTabs[i] = defaultPreference.getBoolean(
						PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_CIKU_TAB_VISIBLE) + i,
						enabledTabs[i]);
				if(enabledTabs[i])
					enabledTabIndexes.add(i);
			}
		}
	}

	private Context mContext;
	//词库启用的Tab index判定
	//初始化的时候，就把他启用的index记录下来，之后就按照数组position取得其index
	//未开启的就不放在数组里
	//0 fresh word
	//1 recommend 
	//2 search
	//3 optimize	
	public static boolean[] enabledTabs = {true, true, true, true};
	/**
	 * This is the id of the current page (0 to 3), not its tab position; switchTo sets it.
	 */
	private int mIndex;
	private ArrayList<Integer> enabledTabIndexes;
	private TabActionViewManager.ViewHolder tabViewHolder;
	private FreshWordNativeLayout freshWordView;
	private CikuOptmizerView optimizerView;
	private RecommendCellView recommendView;
	private SearchView searchView;
	/**
	 * The recommend and search pages both receive this same map.
	 */
	private HashMap<String, StoreCellListHolderData> cellDataMap;

	private static WeakReference<ImeAppMainActivity> activityRef;
	/**
	 * The collector may reclaim the array held here, and getAssetMessage then reloads it.
	 */
	private static WeakReference<String[]> assetMessageCache;

	// region 实现接口方法
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.baidu.input.layout.widget.tabactionbar.ITabActionView#createViewHolder
	 * (int,
	 * android.os.Bundle)
	 */
	@Override
	public TabActionViewManager.ViewHolder createViewHolder(final int options,
			Bundle savedInstanceState) {
		//tab view
		ArrayList<String> childTitles = new ArrayList<String>();
		// Each page is created only when its flag is set and it doesn't exist yet. Pages are
		// appended in id order 0 to 3, which matches enabledTabIndexes.
		ArrayList<View> childViews = new ArrayList<View>();
		//对应的position增加
		if (freshWordView == null && enabledTabs[0]) {
			freshWordView = new FreshWordNativeLayout(mContext);
			childTitles.add(mContext.getString(R.string.zh_hotword));
			childViews.add(freshWordView);
		}
		if (recommendView == null && enabledTabs[1]) {
			recommendView = new RecommendCellView(mContext, cellDataMap);
			childTitles.add(mContext.getString(R.string.zh_recommand));
			childViews.add(recommendView);
		}
		if (searchView == null && enabledTabs[2]) {
			searchView = new SearchView(mContext, cellDataMap);
			childTitles.add(mContext.getString(R.string.ciku_sort));
			childViews.add(searchView);
		}
		if (optimizerView == null && enabledTabs[3]) {
			optimizerView = new CikuOptmizerView(mContext, null);
			childTitles.add(mContext.getString(R.string.ciku_manage));
			childViews.add(optimizerView);
		}
		String[] titleArray = childTitles.toArray(new String[childTitles
				.size()]);
		View[] viewsArray = childViews.toArray( new View[childViews.size()]);
		// options is a page id, and indexOfTab turns it into the tab to show first. For example,
		// id 3 becomes position 2 when page 1 is disabled.
		tabViewHolder = TabActionViewManager.ViewHolder.create(viewsArray,
				titleArray, this, indexOfTab(options), savedInstanceState);
		return tabViewHolder;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.baidu.input.layout.widget.tabactionbar.ITabActionView#switchTo(
	 * int)
	 */
	@Override
	public void switchTo(int index) {
		//如果当前的index不再可选队列里，直接返回
		if(enabledTabIndexes.isEmpty() || index >= enabledTabIndexes.size())
			return;
		//重新设置当前位置
		mIndex = enabledTabIndexes.get(index);
		// resume() runs after mIndex is set, so its refresh and its per-page statistic use the
		// page being switched to. For example, with enabledTabIndexes [0,2,3], switchTo(1) selects
		// page 2, the category page.
		resume();
		switch (mIndex) {
		// Opening the hot-word page resets several stored option values and Global.intArrayT[2],
		// and marks the fixed hot-word notification read before the page loads.
		case 0:
			Global.option.setInt(2151, 0);
			
			Global.option.setInt(2162, 0);
			Global.intArrayT[2]=0;
			// 标记热词已读
			NotificationInfo notification = NotificationArranger
					.getInstance().getFixed(10);
			if (notification != null) {
				notification.read();
			}
			Global.option.setFlag(2859, false);
			freshWordView.load();
			// An ad that the page reports while loading is recorded through LabelRecorder; the
			// recommend and search cases repeat this pattern.
			final AdInfo adInfo = freshWordView.getLoadingAdInfo();
			if(adInfo != null){
				LabelRecorder.getInstance().record(1,
						adInfo.getAdZone(), adInfo.getPosId(), adInfo.getAdId(),null);
			}
			if (Global.option != null) {
				Global.option.addCount((short) 600);
			}
			// The action is logged only when the page already has content.
			if (freshWordView.hasContent()) {
				ActionLogger.getInstance().log(12);
			}
			break;
		case 1:
			recommendView.update();
			final AdInfo adInfo1 = recommendView.getLoadingAdInfo();
			if(adInfo1 != null){
				LabelRecorder.getInstance().record(1,
						adInfo1.getAdZone(), adInfo1.getPosId(), adInfo1.getAdId(),null);
			}
			if (Global.option != null) {
				Global.option.addCount((short) 612);
			}

			if (recommendView.hasContent()) {
				ActionLogger.getInstance().log(12);
			}
			recommendView.getLoadingView().setState((byte) 0);
			break;
		case 2:
			searchView.init();
			final AdInfo adInfo2 = searchView.getLoadingAdInfo();
			if(adInfo2 != null){
				LabelRecorder.getInstance().record(1,
						adInfo2.getAdZone(), adInfo2.getPosId(), adInfo2.getAdId(),null);
			}
			if (Global.option != null) {
				Global.option.addCount((short) 610);
			}
			if (searchView.hasContent()) {
				ActionLogger.getInstance().log(12);
			}
			searchView.getLoadingView().setState((byte) 0);
			break;
		case 3:
			if (Global.option != null) {
				Global.option.addCount((short) 602);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void release() {
		// The static activity reference is cleared and the hot-word and management pages are
		// dropped; the recommend and search pages are cleaned instead, so their fields stay set.
		activityRef = null;
		if (freshWordView != null) {
			freshWordView = null;
		}
		if (optimizerView != null) {
			optimizerView = null;
		}
		if (recommendView != null) {
			recommendView.clean();
		}
		if (searchView != null)
			searchView.clean();
	}

	public boolean isSearching() {
		// Returns the search page's goBack() result, or false when the search page was never
		// created.
		return (searchView != null) ? searchView.goBack() : false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed only when the search page reports that it handled it; every other key
		// is left to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK && isSearching()) {
			return true;
		}
		return false;
	}

	// endregion

	// region 自有方法
	public static String[] getAssetMessage() {
		String[] am = null;
		// On first use, or after the collector has cleared the cached array, the array is reloaded
		// from resources and wrapped in a new weak reference.
		if (assetMessageCache != null) {
			am = assetMessageCache.get();
		}
		if (am == null) {
			am = Global.getAppContext().getResources().getStringArray(R.array.cellman);
			assetMessageCache = new WeakReference<String[]>(am);
		}
		return am;
	}

	// endregion
	
	@Override
	public void pause() {

	}

	/**
	 * Only the selected page is refreshed: management rebuilds its rows and recommend refreshes
	 * its store. Each call reports two statistics, one for the lexicon tab as a whole (page -1)
	 * and one for the current page id.
	 */
	@Override
	public void resume() {
		// 更新界面显示状态
		if (optimizerView != null && mIndex == 3) {
			optimizerView.update();
		}
		if(recommendView != null && mIndex == 1) {
			recommendView.refreshStore();
		}
		// 接口统计
		String tab = AppTabList.toTabName(new TabIndex(
				2, -1));
		StatisticsManager2.getInstance().report(
				50064, tab);
		// The hot-word counter and log fire only when that page is current and already loaded.
		if (freshWordView != null && freshWordView.isLoaded() && mIndex == 0) {
			Global.option.addCount((short) 206);

			ActionLogger.getInstance().log(
					10);
		}
		// 接口统计
		tab = AppTabList.toTabName(new TabIndex(
				2, mIndex));
		StatisticsManager2.getInstance().report(
				50065, tab);
	}

	@Override
	public int getBannerLogoRes() {
		return R.drawable.app_tabaction_banner_logo_1;
	}


	@Override
	public int getIconRes() {
		return R.drawable.app_tabaction_icon_1;
	}

	@Override
	public int getFocusIconRes() {
		return R.drawable.app_tabaction_focusicon_1;
	}

	@Override
	public String getLabel() {
		return Global.getAppContext().getResources()
				.getString(R.string.app_tabaction_vocabulary_label);
	}

	@Override
	public String getDescription() {
		return Global.getAppContext().getResources()
				.getString(R.string.app_tabaction_vocabulary_description);
	}

	@Override
	public int resolveEnabledTab(int index) {
		// An out-of-range or disabled id falls back to the first enabled id; for example, with
		// page 0 disabled, 0 resolves to 1. If no page is enabled, the id is returned unchanged.
		if(index < 0 || enabledTabs.length <= index || !enabledTabs[index]){
			for(int i = 0; i < enabledTabs.length; i++){
				if(enabledTabs[i])
					return i;
			}
		}
		return index;
	}

	@Override
	public int getEnabledCount() {
		int count = 0;
		// The count is taken from the static flags, so it reflects the flags as last loaded by any
		// instance.
		for(int i = 0; i < enabledTabs.length; i++){
			if(enabledTabs[i])
				count++;
		}
		return count;
	}

	@Override
	public int indexOfTab(int index) {
		// Maps a page id to its tab position, so an id that is disabled or absent yields position
		// 0.
		if(enabledTabIndexes != null){
			for(int i = 0; i < enabledTabIndexes.size(); i++){
				if(enabledTabIndexes.get(i) == index){
					return i;
				}
			}
		}
		return 0;
	}

	@Override
	public boolean supportsMultiple() {
		return false;
	}
}
