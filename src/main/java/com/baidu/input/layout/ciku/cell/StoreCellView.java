/*
 * A RelativeLayout that shows one list holder at a time, with a back stack and a cache of holders
 * keyed by URL, plus a centred LoadingView that all holders share. showHolder swaps holders,
 * optionally pushes the old one, and reuses a cached holder or creates one before calling attach
 * and update. popHolder restores the last pushed holder. CellStoreInfo describes one entry (cell,
 * category, search or counted cell) and derives its download state from the downloaded cells.
 * setData stores preset arrays for holders created later, and hintSearch and showSearch route
 * search text to the hint holder or a result holder.
 */
package com.baidu.input.layout.ciku.cell;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.input.ImeCellManActivity;
import com.baidu.input.R;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.layout.store.StoreResInfo;
import com.baidu.input.layout.widget.CateSelector;
import com.baidu.input.layout.widget.HintHolder;
import com.baidu.input.layout.widget.LoadingView;
import com.baidu.input.layout.widget.SearchHintListHolder;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 细胞库view
 * 
 */
public final class StoreCellView extends RelativeLayout implements CateSelector.OnSelectionChangedListener {

	/**
	 * 
	 * 下载列表的holder接口，所有下载列表的holder展现形式必须遵循此接口
	 * 
	 */
	public interface ListHolder {
		/**
		 * 附着当前视图
		 * 
		 * @param cellView
		 *            cell view.
		 */
		void attach(StoreCellView cellView);

		/**
		 * 获取当前的展现信息
		 * 
		 * @return 存展现信息
		 */
		CellStoreInfo getCellInfo();

		/**
		 * 获取当前的视图
		 * 
		 * @return 当前的view
		 */
		View getView();

		/**
		 * clean
		 */
		void clean();

		/**
		 * 更新数据
		 */
		void update();

		/**
		 * 刷新
		 */
		void refresh();
	}
	
	/**
	 * cell info
	 */
	public static class CellStoreInfo extends StoreResInfo {

		/**
		 * Set by the factories: 1 forCell, 2 forCate, 3 forSearch and the search history entry, 4
		 * forCellWithCount. showHolder ignores types 1 and 4.
		 */
		public final int type;

		/**
		 * Word count passed through from the server; rows show it only for type 4.
		 */
		public final int count;

		public CellStoreInfo(int type, int id, int count, String name,
				String des, String url) {
			super();
			this.type = type;
			this.id = id;
			this.count = count;
			this.name = name;
			this.des = des;
			this.url = url;
		}

		/**
		 * Only type 3 entries have a keyword, which is their name; rows highlight it. The history
		 * entry has a null name, so it yields null.
		 */
		public String getKeyword() {
			return type == 3 ? name : null;
		}

		/**
		 * True only when a path is set, the core finds that path among its cells, and the id is
		 * among the downloaded cells.
		 */
		public boolean isInstalled() {
			boolean val = false;
			// 用于判断各种状态
			if (path != null && Global.imeCore != null
					&& Global.imeCore.indexOfCell(path) >= 0) {
				// 更新状态
				updateState();
				if (downloadState == 3) {
					val = true;
				}
			}
			return val;
		}

		/**
		 * 根据已经下载的细胞库更新状态
		 */
		@Override
		public void updateState() {
			// 先初始化为没下载状态
			int rState = 1;
			// The state starts at 1 and becomes 3 if any downloaded cell's server_guid equals id.
			// Later matches set the same value, so scanning on changes nothing.
			CellInfo[] downloadedArray = CellManager.getCells(false);
			int length = downloadedArray == null ? 0 : downloadedArray.length;

			for (int i = 0; i < length; i++) {
				if (id == downloadedArray[i].server_guid) {
					// 如果已经下载那么设定更新
					rState = 3;
				}
			}

			this.downloadState = (byte) rState;
		}

		/**
		 * The keyword is URL-encoded with the platform default charset; id -1 marks an entry that
		 * is not a cell.
		 */
		public static CellStoreInfo forSearch(String keyword) {
			return new CellStoreInfo(3,
					-1, 0, keyword, null,
					StrGroup.uriList[8] + "&type=1&keywords="
							+ URLEncoder.encode(keyword));
		}

		public static CellStoreInfo forCate(String name, String des, String url) {
			return new CellStoreInfo(2, -1, 0, name,
					des, url);
		}

		public static CellStoreInfo forCell(int id, int count, String name,
				String des, String url) {
			return new CellStoreInfo(1, id, count,
					name, des, url);
		}

		public static CellStoreInfo forCellWithCount(int id, int count,
				String name, String des, String url) {
			return new CellStoreInfo(
					4, id, count, name,
					des, url);
		}
	}

	/**
	 * Its marker URL makes createHolder build a search-hint holder, and it is also that holder's
	 * cache key.
	 */
	public static final CellStoreInfo searchHistoryInfo = new CellStoreInfo(
			3, -1, 0, null, null,
			"CELL_SEARCH_HISTORY");

	/**
	 * Shared by every holder view added, so each one fills this layout.
	 */
	private static final RelativeLayout.LayoutParams matchParams = new RelativeLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	// 搜索栏监听器
	private OnClickListener searchListener;

	// 上下文
	private Context ctx;

	/**
	 * Fallback title used when an entry has no name.
	 */
	private final String downloadTitle = getResources().getString(
			R.string.cell_bin_download);

	private ImeCellManActivity activity;

	// 当前显示的holder
	private ListHolder currentHolder;

	// holder列表
	private ArrayList<ListHolder> holderStack = new ArrayList<ListHolder>();

	// 哈希以保证holder列表可以恢复之前数据
	private HashMap<String, WeakReference<ListHolder>> holderCache = new HashMap<String, WeakReference<ListHolder>>();
	
	/**
	 * Presets from setData, handed to every holder created afterwards.
	 */
	private CellStoreInfo[] cellInfos;

	private CellStoreInfo[] cateInfos;

	// Loading 视图
	private LoadingView loadingView;
	
	/**
	 * While true, entering search pushes the current holder so that back can return to it.
	 * popHolder sets it again on reaching the default entry.
	 */
	private boolean firstSearch = true;
	
	public LoadingView getNetErrorView() {
		return loadingView;
	}

	/**
	 * The history marker URL gives a hint list querying uriList[8] with type=0. Any other URL
	 * gives a store list.
	 */
	private static final ListHolder createHolder(Context ctx,
			CellStoreInfo cellInfo, CellStoreInfo[] preSetCellInfo,
			CellStoreInfo[] preSetCateInfo, OnClickListener listener,
			boolean noBottomLoad, LoadingView loadingView) {
		String searchUrl = StrGroup.uriList[8]
				+ "&type=0" + "&keywords=";
		return "CELL_SEARCH_HISTORY".equals(cellInfo.url) ? new SearchHintListHolder(
				ctx, searchUrl, listener) : new StoreCellListHolder(ctx,
				cellInfo, preSetCellInfo, preSetCateInfo, noBottomLoad,
				loadingView);
	}

	public StoreCellView(Context context) {
		this(context, true);
	}

	/**
	 * With net false, the loading view starts in state 0 instead of the constructor's state 1.
	 */
	public StoreCellView(Context context, boolean net) {
		super(context);
		ctx = context;
		initNetErrorView();
		if (!net) loadingView.setState((byte) 0);
	}

	private void initNetErrorView() {
		if(loadingView == null) {
			// Added once, centred at its natural size; holder views added later fill the layout.
			loadingView = new LoadingView(ctx, (byte) 1);
			LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(loadingView, param);
		}
	}
	
	public void setActivity(ImeCellManActivity activity) {
		this.activity = activity;
	}

	public void setSearchListener(OnClickListener listener) {
		searchListener = listener;
	}

	/**
	 * Each CellStoreData is copied field by field. A null argument leaves its array null, so new
	 * holders fetch from the network. Holders already cached keep their old presets.
	 */
	public void setData(CellStoreData[] cellStoreDatas,
			CellStoreData[] cleardatas) {
		cellInfos = null;
		cateInfos = null;
		if (cellStoreDatas != null) {
			cellInfos = new CellStoreInfo[cellStoreDatas.length];

			for (int i = 0; i < cellStoreDatas.length; i++) {
				cellInfos[i] = new CellStoreInfo(cellStoreDatas[i].type,
						cellStoreDatas[i].id, cellStoreDatas[i].count,
						cellStoreDatas[i].name, cellStoreDatas[i].des,
						cellStoreDatas[i].url);
			}
		}
		if (cleardatas != null) {
			cateInfos = new CellStoreInfo[cleardatas.length];
			for (int i = 0; i < cleardatas.length; i++) {
				cateInfos[i] = new CellStoreInfo(cleardatas[i].type,
						cleardatas[i].id, cleardatas[i].count,
						cleardatas[i].name, cleardatas[i].des,
						cleardatas[i].url);
			}
		}
	}

	public void showHolder(CellStoreInfo cellInfo, boolean temp,
			boolean noBottomLoad) {
		// Single cells are not lists, so nothing is shown for them.
		if (cellInfo == null || cellInfo.type == 1
				|| cellInfo.type == 4) {
			return;
		}

		// 保存 holder 上次操作
		if (currentHolder != null) {
			removeView(currentHolder.getView());
			if (temp) {
				// The old holder is kept on the back stack only when temp is true; otherwise it
				// remains only in the weak cache.
				holderStack.add(holderStack.size(), currentHolder);
			}
		}

		// The cache is keyed by URL and holds weak references. If a holder was collected, a new
		// one is built and stored under its own getCellInfo().url.
		WeakReference<ListHolder> viewCache = holderCache.get(cellInfo.url);
		ListHolder searchListHolder = viewCache == null ? null : viewCache.get();

		if (searchListHolder == null) {
			searchListHolder = createHolder(getContext(), cellInfo, cellInfos,
					cateInfos, searchListener, noBottomLoad, loadingView);
			holderCache.put(searchListHolder.getCellInfo().url,
					new WeakReference<ListHolder>(searchListHolder));
		}

		addView(searchListHolder.getView(), matchParams);

		currentHolder = searchListHolder;

		// attach must come first because it sets the error views that update and onDataLoaded use.
		currentHolder.attach(this);
		currentHolder.update();

		// The title changes only for named entries.
		if (activity != null && cellInfo != null && cellInfo.name != null) {
			activity
					.setTitle(cellInfo == null || cellInfo.name == null ? downloadTitle
							: cellInfo.name);
		}

	}

	public boolean popHolder() {
		// Returns false on an empty stack so the caller can handle back on its own.
		if (holderStack.size() == 0) {
			return false;
		}

		ListHolder pop = holderStack.remove(holderStack.size() - 1);

		// 从当前视图移除
		if (currentHolder != null) {
			removeView(currentHolder.getView());
		}

		// 设置视图显示
		addView(pop.getView(), matchParams);

		currentHolder = pop;

		currentHolder.attach(this);
		currentHolder.update();

		CellStoreInfo cellInfo = currentHolder.getCellInfo();
		// Returning to the default entry lets the next search push again.
		if (ImeCellManActivity.defaultCellStoreInfo.url.equals(cellInfo.url))
			firstSearch = true;

		return true;
	}

	@Override
	public void onSelectionChanged(CateSelector selector, int index) {
	}

	public void update() {
		// Assumes a holder has already been shown.
		currentHolder.update();
	}

	public void refresh() {
		if (currentHolder != null) {
			currentHolder.refresh();
		}
	}

	public void removeCurrentView() {
		if (currentHolder != null) {
			removeView(currentHolder.getView());
		}
	}

	public void clean() {
		activity = null;
		// Only the current holder is cleaned; stacked and cached holders keep their controllers.
		if (currentHolder != null) {
			currentHolder.clean();
		}
	}

	/**
	 * Reads the names from cellinfo.celllist as hint strings. A response without cellinfo still
	 * counts as parsed, and the hints stay null.
	 */
	static class HintParser implements HintHolder {
		private String[] keywords;

		private HintParser() {
		}

		@Override
		public String[] getHints() {
			return keywords;
		}

		@Override
		public boolean parse(String content) {
			try {
				JSONObject json = new JSONObject(content);
				JSONObject csin = json.optJSONObject("cellinfo");
				if (csin != null) {
					JSONArray jsonArr = csin.optJSONArray("celllist");
					int length = jsonArr.length();
					keywords = new String[length];

					for (int i = 0; i < length; i++) {
						JSONObject itobj = jsonArr.optJSONObject(i);
						keywords[i] = itobj.optString("name");
					}
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}

	public void hintSearch(String hint) {
		// Switches to the history holder only when it is not already current. On the first search
		// the previous holder is pushed so back can return to it.
		if (!(currentHolder instanceof SearchHintListHolder)) {
			if (firstSearch) {
				showHolder(searchHistoryInfo, true, false);
				firstSearch = false;
			} else {
				showHolder(searchHistoryInfo, false, false);
			}
		}

		// Each hint gets a new parser attached to the hint holder before the text is set.
		HintParser phr = new HintParser();
		((SearchHintListHolder) this.currentHolder).setCurrentHolder(phr);
		((SearchHintListHolder) this.currentHolder).setHint(hint);
	}

	public void showSearch(String keyword) {
		
		// A history holder that is still alive is updated before the results are shown.
		WeakReference<ListHolder> wr = holderCache.get("CELL_SEARCH_HISTORY");
		ListHolder listHolder = wr == null ? null : wr.get();
		if(listHolder != null && (listHolder instanceof SearchHintListHolder)) {
			((SearchHintListHolder) listHolder).update();
		}
		
		// Results are shown without bottom loading. Only the first search pushes the previous
		// holder; later searches replace the current one.
		if (firstSearch) {
			showHolder(CellStoreInfo.forSearch(keyword), true, true);
			firstSearch = false;
		} else {
			showHolder(CellStoreInfo.forSearch(keyword), false, true);
		}
	}

	/**
	 * net error view is showing
	 * 
	 * @return is showing
	 */
	public boolean isNetErrorShowing() {
		// True when the loading view is in state 0, visible and not marked as failed.
		return loadingView != null && loadingView.getState() == 0 &&
				loadingView.getVisibility() == VISIBLE && !loadingView.isLoadingFailed();
	}
	
	/**
	 * get ad info
	 * 
	 * @return ad info
	 */
	public AdInfo getLoadingAdInfo() {
		// The ad is offered only while that view is showing.
		return isNetErrorShowing() ? loadingView.getAdInfo() : null;
	}
}
