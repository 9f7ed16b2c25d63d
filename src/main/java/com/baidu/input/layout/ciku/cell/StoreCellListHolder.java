/*
 * Builds and drives a paged list of store entries shown inside a StoreCellView. The constructor
 * wraps a bottom-load list in a pull-to-refresh view with pulling disabled, and registers this
 * holder with a StoreCellListHolderData that fetches pages and calls back onDataLoaded. update
 * either starts loading, replays already loaded data or shows preset arrays, depending on the data
 * object's page index. onDataLoaded turns the returned cell and category infos into CellStoreItem
 * rows with the search keyword highlighted, and switches between the list, the shared loading view
 * and the inline error hint. The error views are only set by attach, so attach must run before
 * update, and onClick serves as the retry action that starts again from the first page.
 */
package com.baidu.input.layout.ciku.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.layout.ciku.CikuView;
import com.baidu.input.layout.ciku.cell.StoreCellView.CellStoreInfo;
import com.baidu.input.layout.ciku.cell.StoreCellView.ListHolder;
import com.baidu.input.layout.store.StoreLoadFooterView;
import com.baidu.input.layout.widget.LoadingView;
import com.baidu.input.layout.widget.onbottomload.IOnBottomLoadListener;
import com.baidu.input.layout.widget.onbottomload.OnBottomLoadListView;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;

import java.util.ArrayList;

/**
 * 细胞库列表 holder 类
 */
public final class StoreCellListHolder implements OnClickListener, HolderController, ListHolder {

    // 列表数据源
	public ArrayList <ICikuItem> items;
	
	// 上下文
	private Context ctx;

	// 列表的适配器
	private CikuAdapter adapter;

	// 监听器
	private CellStoreListener listener;

	// 当前的StoreCellView
	private StoreCellView cellView;

	// 错误提示
	private TextView errorHint;

	// 重新连接按钮
	private TextView errorButton;

	// 是否为第一页
	private boolean firstPage = true;

	// 加载失败时候底部提示文字
	private String[] assetMessages = CikuView.getAssetMessage();

	// 当前layout
	private RelativeLayout rootLayout;

	// 当前见面对应的cellInfo
	private CellStoreInfo cellInfo;

	// 是否还有更多数据
	private boolean hasMore = true;

	// 下拉刷新的Listview
	private PullToRefreshHeaderListView refreshList;

	// 底部加载的列表
	private OnBottomLoadListView bottomLoadList;
	
	/**
	 * MVC实现，数据部分抽出独立
	 */
	private StoreCellListHolderData listData;
	
	// 如果传进来的cellInfos为空 那么就是走正常的流程了 请求数据了
	// 不为空则直接显示传进来的数据
	private StoreCellView.CellStoreInfo[] presetCellInfos;

	/**
	 * Category entries shown directly without a request, handled like presetCellInfos.
	 */
	private StoreCellView.CellStoreInfo[] presetCateInfos;
	
	/**
	 * loading 动画
	 */
	private LoadingView loadingView;
	
	/**
	 * When noBottomLoad is true no footer or bottom-load listener is installed, so the list never
	 * asks for further pages. showNetError is the parent view's loading view, which is shown in
	 * place of the list when the first page fails.
	 */
	public StoreCellListHolder(Context ctx, CellStoreInfo cellInfo,
			CellStoreInfo[] presetCellInfos, CellStoreInfo[] presetCateInfos,
			boolean noBottomLoad, LoadingView showNetError) {
		// The pull-to-refresh wrapper is what getView returns and what the parent adds. Its inner
		// refreshable view is the list that actually holds the rows.
		refreshList = new PullToRefreshHeaderListView(ctx, 1);
		refreshList.setPullToRefreshEnabled(false);
		bottomLoadList = (OnBottomLoadListView) refreshList.getRefreshableView();
		this.cellInfo = cellInfo;

		this.presetCellInfos = presetCellInfos;
		this.presetCateInfos = presetCateInfos;

		// initData only needs cellInfo, which is assigned just above, so it can run before ctx and
		// items are set.
		initData();

		bottomLoadList.setVerticalScrollBarEnabled(false);
		bottomLoadList.setDividerHeight(0);
		bottomLoadList.setCacheColorHint(0);

		if (!noBottomLoad) {
			IOnBottomLoadListener listener = new IOnBottomLoadListener() {
				@Override
				public void onBottomLoad() {
					// Network state is re-read before every bottom load, so Global.networkType
					// reflects current connectivity; a value of 0 or below is treated as offline.
					NetworkStateUtils.refreshNetworkType(refreshList.getContext());
					NetworkStateUtils.updateNetworkState(refreshList.getContext());
					if (Global.networkType <= 0) {
						// Offline on the first page, the list is hidden and the loading view gets
						// this holder as its retry listener, which leads to onClick. Offline on a
						// later page, the footer is marked as failed and the pending load is ended
						// without a request.
						if (firstPage) {
							if (loadingView != null) {
								errorHint.setVisibility(View.GONE);
								refreshList.setVisibility(View.GONE);
								loadingView.setState((byte) 2);
								loadingView.setRetryListener(StoreCellListHolder.this);
							}
						} else {
							bottomLoadList.setHasError(true);
							bottomLoadList.loadComplete();
						}
					} else {
						// 有网络时加载下一页
						listData.loadNextPage();
					}
				}
			};
			bottomLoadList.init(new StoreLoadFooterView(ctx), listener);
		}

		this.ctx = ctx;

		// onDataLoaded hands this same list to the adapter, so rows added here are what the
		// adapter shows.
		items = new ArrayList <ICikuItem> ();
		
		// One listener instance is shared by every row this holder creates.
		listener = new CellStoreListener(ctx);
		adapter = new CikuAdapter(ctx, bottomLoadList);
		adapter.setLayoutId(R.layout.cell_store_item);
		bottomLoadList.setAdapter(adapter);

		this.loadingView = showNetError;

		// The list stays hidden until a successful result in onDataLoaded makes it visible.
		refreshList.setVisibility(View.GONE);
	}
	
	/**
	 * 每次显示都会被调用
	 * （from: Cell Store View）
	 */
	@Override
	public void attach(StoreCellView v) {
		// Called on every show: the list layout is inflated into the parent again and the error
		// views are looked up again, because onDataLoaded and the bottom-load callback use them.
		cellView = v;

		LayoutInflater inflater = LayoutInflater.from(ctx);

		rootLayout = (RelativeLayout) inflater.inflate(R.layout.cell_store_list, cellView);

		errorButton = (ImeTextView) rootLayout.findViewById(R.id.err_button);
		errorButton.setVisibility(View.GONE);

		errorHint = (ImeTextView) rootLayout.findViewById(R.id.err_hint);
		errorHint.setVisibility(View.GONE);
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		// 初始化数据
		if(listData == null) {
			// listData is only null here, during construction, so each holder gets its own data
			// object.
			listData = new StoreCellListHolderData(cellInfo);
		}
		
		// Once registered, every page result from listData reaches onDataLoaded.
		listData.addController(this);
	}

	/**
	 * holder清理方法 当holder被清出内存时调用
	 * 
	 * 清除listdata自身的监听
	 */
	@Override
	public void clean() {
		// With loadingView null, later callbacks skip every loading view update. Removing the
		// controller stops further callbacks to this holder.
		loadingView = null;
		listData.removeController(this);
	}

	@Override
	public CellStoreInfo getCellInfo() {
		return cellInfo;
	}

	@Override
	public View getView() {
		return refreshList;
	}

	@Override
	public void update() {
		// Only the first page triggers loading; after one page has been shown, update only
		// refreshes row states. Index 0 means nothing is loaded, so page 1 is requested. Index 1
		// means the data object already holds the first page, which is replayed without a request.
		// Any other index is reset: for example, index 3 becomes 0, and loadNextPage then requests
		// page 1.
		if (firstPage) {
			if (presetCellInfos == null && presetCateInfos == null) {
				// index 为 0 时加载第一页，为 1 时显示已有数据
				// 否则重置后重新加载

				int index = listData.getIndex();
				
				if(index == 0) {
					listData.loadNextPage();
				}else if(index == 1) {
					listData.notifyControllers();
				}else {
					listData.setIndex(0);
					listData.loadNextPage();
				}
				
			} else {
				// Preset arrays count as a loaded first page. Index 1 makes a later pass through
				// the normal path replay data instead of fetching.
				onDataLoaded(true, presetCellInfos, presetCateInfos, cellInfo);
				listData.setIndex(1);
			}
		}
		refresh();
	}

	@Override
	public void refresh() {
		// Every row is a CellStoreItem because only onDataLoaded adds rows. Each row's state is
		// recomputed: 2 if a task of kind 3 exists, 1 if downloadState is 3, otherwise 0. This is
		// the same expression used when rows are created. updateState rescans the downloaded cells
		// for each row.
		for (int i = 0; i < items.size(); i++) {
			CellStoreItem item = (CellStoreItem) items.get(i);
			CellStoreInfo storeInfo = item.getStoreInfo();
			// 耗时操作。
			storeInfo.updateState();
			int state = storeInfo.getTask((byte) 3) != null ? 2
					: storeInfo.downloadState == 3 ? 1
							: 0;
			item.setState(state);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Colours each non-overlapping occurrence, resuming the search at the end of the previous
	 * match. For example, "aaaa" with keyword "aa" gives spans 0–2 and 2–4. A null or empty
	 * keyword returns the text as it is. Otherwise a SpannableString is returned even when nothing
	 * matched.
	 */
	private CharSequence highlightKeyword(String text, String keyword) {
		if (text == null || keyword == null || keyword.length() == 0)
			return text;

		int length = keyword.length();
		CharSequence result = text;
		SpannableString ss = new SpannableString(text);

		int i = text.indexOf(keyword);
		while (i >= 0) {
			ss.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(
					R.color.list_pressed)), i, i + length,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			i = text.indexOf(keyword, i + length);
		}

		result = ss;
		return result;
	}

	@Override
	public void onDataLoaded(boolean succ, CellStoreInfo[] newIters,
			CellStoreInfo[] newCateInfo, CellStoreInfo loadedCellInfo) {
		// 刷新完成 清除
		refreshList.onRefreshComplete();

		// A first-page failure shows the loading view with retry and returns before loadComplete.
		// If clean has already nulled loadingView, only the hint is hidden. On later pages an
		// unfinished data object marks the footer as failed. A finished one ends paging instead,
		// because loadNextPage reports failure once finished.
		if (!succ) {
			if (firstPage) {
				errorHint.setVisibility(View.GONE);
				if (loadingView != null) {
					refreshList.setVisibility(View.GONE);
					loadingView.setState((byte) 2);
					loadingView.setRetryListener(StoreCellListHolder.this);
				}
				return;
			} else {
				if (!listData.isFinished()) {
					assetMessages = CikuView.getAssetMessage();
					bottomLoadList.setHasError(true);
				} else {
					hasMore = false;
					bottomLoadList.setHasMore(hasMore);
				}
			}
		} else {
			// An empty first page of a type 3 entry, which forSearch builds, shows the "no result"
			// hint with an icon above it instead of the list.
			if (cellInfo.type == 3
					&& firstPage
					&& (newIters == null || newIters.length == 0)
					&& (newCateInfo == null || newCateInfo.length == 0)) {
				if(loadingView != null) {
					loadingView.setState((byte) 1);
				}
				refreshList.setVisibility(View.GONE);
				rootLayout.setVisibility(View.VISIBLE);

				errorHint.setVisibility(View.VISIBLE);
				Drawable d = ctx.getResources().getDrawable(
						R.drawable.net_error);
				// setCompoundDrawables draws nothing sensible without bounds, so the bounds are
				// set to the drawable's minimum size.
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				errorHint.setCompoundDrawables(null, d, null, null);
				errorHint.setText(R.string.search_no_result);
			} else {
				if (firstPage) {
					// Only the first page replaces the rows; later pages append to them.
					items.clear();
				}

				int length = 0;

				for (int i = 0; newIters != null && i < newIters.length; i++) {
					String myCount = null;
					// Type 4 entries, which the parser builds for search URLs, get a word-count
					// label.
					if (newIters[i].type == 4) {
						myCount = ctx.getResources().getString(
								R.string.cell_words_count, newIters[i].count);
					}
					String des;
					// The regex class matches an ASCII comma, a pipe or a full-width comma, and
					// each is replaced by a space. For example, "a,b|c" becomes "a b c". Null or
					// empty descriptions pass through unchanged.
					if (TextUtils.isEmpty(newIters[i].des)) {
						des = newIters[i].des;
					} else {
						des = newIters[i].des.replaceAll("[,|，]", " ");
					}
					int state = newIters[i].getTask((byte) 3) != null ? 2
							: newIters[i].downloadState == 3 ? 1
									: 0;
					CellStoreItem item = new CellStoreItem(ctx, highlightKeyword(newIters[i].name, cellInfo.getKeyword()),
							myCount, highlightKeyword(des, cellInfo.getKeyword()),
							false, state, false, listener,
							newIters[i].type, false, newIters[i], cellInfo);

					items.add(item);
					length++;
				}

				for (int i = 0; newCateInfo != null && i < newCateInfo.length; i++) {
					String des;
					if (TextUtils.isEmpty(newCateInfo[i].des)) {
						des = newCateInfo[i].des;
					} else {
						des = newCateInfo[i].des.replaceAll("[,|，]", " ");
					}
					// Category rows have no count, a fixed state of 1 and the category flags set.
					CellStoreItem item = new CellStoreItem(ctx, highlightKeyword(newCateInfo[i].name,
							cellInfo.getKeyword()), null, highlightKeyword(des, cellInfo.getKeyword()), false, 1, true, listener, newCateInfo[i].type, true, newCateInfo[i], cellInfo);

					items.add(item);
					length++;
				}
				// Cells and categories together below 12 are taken as the last page. For example,
				// 10 cells and 0 categories set hasMore to false and stop footer loading.
				if (length < 12) {
					hasMore = false;
					bottomLoadList.setHasMore(hasMore);
				}

				adapter.setItems(items);

				// Recomputes row states and notifies the adapter after the items are handed over.
				refresh();

				// From here on, update only refreshes rows instead of loading.
				firstPage = false;

				errorHint.setVisibility(View.GONE);
				if(loadingView != null) {
					loadingView.setState((byte) 1);
				}
				refreshList.setVisibility(View.VISIBLE);
			}
		}
		// Reached on every path except a first-page failure, which returned earlier.
		bottomLoadList.loadComplete();
	}

	@Override
	public void onClick(View view) {
		// This is the retry action. Dropping the presets makes update fetch page 1 from the
		// network instead of reshowing them.
		firstPage = true;
		presetCellInfos = null;
		presetCateInfos = null;
		listData.setIndex(0);
		errorHint.setVisibility(View.GONE);
		if(loadingView != null) {
			loadingView.setState((byte) 0);
		}
		refreshList.setVisibility(View.GONE);
		update();
	}
}
