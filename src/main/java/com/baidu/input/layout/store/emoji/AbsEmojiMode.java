/*
 * Builds the view tree for one emoji store listing page, whose subclasses supply the header row
 * and the load-more behaviour. The constructor creates the root RelativeLayout and records the
 * screen size, and initView then fills that root with a pull-to-refresh grid, optional headers, a
 * floating copy of the header and a scroll listener that toggles it. initNetErrorView lazily adds
 * a centered loading view to the same root, and the scroll listener and isLoadingVisible read its
 * state. stop and resume pause or restart the banner carousel, while release drops the grid and
 * loading references.
 */
package com.baidu.input.layout.store.emoji;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.layout.store.StoreLoadFooterView;
import com.baidu.input.layout.widget.Banner;
import com.baidu.input.layout.widget.LoadingView;
import com.baidu.input.layout.widget.onbottomload.IOnBottomLoadListener;
import com.baidu.input.layout.widget.onbottomload.OnBottomLoadGridView;
import com.baidu.input.pub.Global;
import com.baidu.input.theme.PullToRefreshHeaderGridView;

/**
 * Subclasses must supply createFooterView, which is called twice per init to build the inline
 * header and the floating header, and onBottomLoad, which runs when the grid scrolls to its end.
 */
public abstract class AbsEmojiMode {
	protected LoadingView loadingView;
	protected PullToRefreshHeaderGridView pullRefreshGridView;
	protected OnBottomLoadGridView bottomLoadGridView;
	protected View storeHeaderView;
	/**
	 * The float header stays hidden while the first visible grid position is below this value, so
	 * the default of 2 keeps it hidden while the top rows are still on screen.
	 */
	protected int visibleThreshold = 2;
	/**
	 * These are static, so every new instance overwrites the size seen by all other instances.
	 */
	public static int screenWidth;
	public static int screenHeight;

	private static final int PULL_GV_ID = 0x00001000; // 下主页面拉动Id
	private static final int FLOAT_HEADER_ID = 0x00001001; // 浮动Headerid
	protected boolean initialized = false;
	protected Banner banner;
	protected int loadType = -1;
	protected View floatHeader;
	protected boolean paused = false;
	protected String lastKey;
	public Context mContext;
	public int type;
	protected RelativeLayout rootLayout;

	public AbsEmojiMode(Context context, int type) {
		this(context, type, null);
	}

	/**
	 * The context must be an Activity, because it is cast to read the window's display metrics.
	 */
	public AbsEmojiMode(final Context context, int type, String lastKey) {
		mContext = context;
		this.type = type;
		this.lastKey = lastKey;
		rootLayout = new RelativeLayout(context);

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 初始化
	 * 
	 */
	public void initView() {
		// Pull-to-refresh is turned off, so the wrapper serves only as the container for the
		// bottom-loading grid it exposes.
		pullRefreshGridView = new PullToRefreshHeaderGridView(mContext, 1);
		pullRefreshGridView.setPullToRefreshEnabled(false);
		bottomLoadGridView = (OnBottomLoadGridView) pullRefreshGridView
				.getRefreshableView();
		pullRefreshGridView.setId(PULL_GV_ID);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Headers must be added here, before the float header check below, because addHeaders is
		// what creates floatHeader.
		addHeaders(inflater);
		// A fully transparent selector removes the press highlight on grid items.
		Drawable color = new ColorDrawable(0);
		bottomLoadGridView.setSelector(color);
		// 底部加载更多监听器
		IOnBottomLoadListener bottomLoadListener = new IOnBottomLoadListener() {
			@Override
			public void onBottomLoad() {
				AbsEmojiMode.this.onBottomLoad();
			}
		};

		StoreLoadFooterView footerView = new StoreLoadFooterView(mContext);
		bottomLoadGridView.init(footerView, bottomLoadListener);
		// The grid starts invisible, and showing it is left to code outside this class once data
		// arrives.
		bottomLoadGridView.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.addView(pullRefreshGridView, rlp);
		if (floatHeader != null) {
			floatHeader.setId(FLOAT_HEADER_ID);
			rootLayout.addView(floatHeader);
			floatHeader.setVisibility(View.GONE);
		}
		bottomLoadGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			/*
			 * 这个回调方法表示滚动状态的改变
			 * SCROLL_STATE_TOUCH_SCROLL(手动滚动时):1
			 * SCROLL_STATE_FLING(滚动):2
			 * SCROLL_STATE_IDLE(停止滚动):0
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			/*
			 * 这个回调方法在整个滚动过程都会执行，只要屏幕上看得到的滚动都能把该方法调用一次 参数1：当前滚动的视图，参数2：滚动到顶端的index参数3：当前可见view、item的数量参数4：总共多少个可见的itme
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (floatHeader != null) {
					// The float header is GONE while the top rows are visible and the loading view
					// is either hidden or not in its failed state; otherwise it is VISIBLE. For
					// example, with the threshold at 2 and the loading view hidden, position 0
					// hides it and position 3 shows it.
					floatHeader.setVisibility(firstVisibleItem < visibleThreshold
							&& loadingView != null
							&& (loadingView.getVisibility() != View.VISIBLE || !loadingView
									.isLoadingFailed()) ? View.GONE
							: View.VISIBLE);
				}
			}
		});
	}

	public void addHeaders(LayoutInflater inflater) {
		// Headers, the banner and the float header are built only when lastKey is null, and this
		// is the one place initialized becomes true, so stop and resume reach the banner only when
		// it exists.
		if (lastKey == null) {
			int margins = (int) (8 * Global.density);
			bottomLoadGridView.setBackgroundColor(0xffeeeeee);
			banner = new Banner(mContext);
			ViewGroup.LayoutParams bannerParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							148, mContext.getResources().getDisplayMetrics()));
			banner.setLayoutParams(bannerParams);
			bottomLoadGridView.addHeaderView(banner);
			banner.setBackgroundColor(0xFFFFFFFF);
			storeHeaderView = createFooterView(inflater, margins);
			bottomLoadGridView.addHeaderView(storeHeaderView);
			// With the manager row shown, the store header's bottom divider stays hidden until the
			// row is closed, and without it the divider is shown at once, so both paths end with
			// the divider visible.
			if (shouldShowManager()) {
				View historyView = LayoutInflater.from(mContext).inflate(
						R.layout.emoji_store_header, bottomLoadGridView,
						false);
				historyView.findViewById(R.id.manger_icon).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Global.option.setFlag(2608, true);
								// The clicked icon's parent is the inflated header row, so
								// removing that parent removes the whole manager row from the
								// grid.
								bottomLoadGridView
										.removeHeaderView((ViewGroup) view
												.getParent());
								storeHeaderView
										.findViewById(R.id.bottom_devider)
										.setVisibility(View.VISIBLE);
							}
						});
				bottomLoadGridView.addHeaderView(historyView);
			} else {
				storeHeaderView.findViewById(R.id.bottom_devider)
						.setVisibility(View.VISIBLE);
			}
			// A second, separate header instance is created so that it can float over the grid
			// while the inline copy scrolls away.
			floatHeader = createFooterView(inflater, margins);
			initialized = true;
		}
	}

	public void initNetErrorView() {
		// The loading view is created once per instance, and later calls keep the existing one.
		if (loadingView == null) {
			loadingView = new LoadingView(mContext, (byte) 4);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			loadingView.setLayoutParams(lp);
			rootLayout.addView(loadingView, lp);
		}
	}

	public ViewGroup getRootLayout() {
		return rootLayout;
	}

	public abstract View createFooterView(LayoutInflater inflater, int margins);

	/**
	 * 底部加载更多监听器
	 */
	public abstract void onBottomLoad();

	/**
	 * 获得Emoji列数
	 * 
	 * @return int
	 */
	protected int getColumnNum() {
		// Portrait gives 2 columns and landscape gives 3.
		int columnDelta = Global.isPortrait ? 0 : 1;
		return 2 + columnDelta;
	}

	/**
	 * 资源释放，清空数据
	 */
	public void release() {
		// Clearing initialized stops later stop and resume calls from touching the banner, while
		// rootLayout, banner and floatHeader stay referenced.
		initialized = false;
		loadingView = null;
		pullRefreshGridView = null;
		bottomLoadGridView = null;
	}

	/**
	 * 停止轮播
	 */
	public void stop() {
		paused = true;
		if (initialized) {
			banner.stopScroll();
		}
	}

	/**
	 * 开始轮播
	 */
	public void resume() {
		paused = false;
		if (initialized) {
			banner.startScroll();
		}
	}

	/**
	 * 是否显示管理器
	 * 
	 */
	public boolean shouldShowManager() {
		return true;
	}

	public final void setLoadType(int type) {
		loadType = type;
	}

	/**
	 * True only while a loading view exists, is visible and has not failed, and getLoadingAdInfo
	 * returns an ad only in that case.
	 */
	public boolean isLoadingVisible() {
		return loadingView != null && loadingView.getVisibility() == View.VISIBLE
				&& !loadingView.isLoadingFailed();
	}

	public AdInfo getLoadingAdInfo() {
		return isLoadingVisible() ? loadingView.getAdInfo() : null;
	}
}
