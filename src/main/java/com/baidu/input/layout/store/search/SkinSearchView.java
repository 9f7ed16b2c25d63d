/*
 * A skin search result view that shows themes in a grid and loads further pages when the user
 * scrolls to the bottom. Each batch passed to setSkinInfoLists is given to the adapter and
 * advances pageIndex and loadedCount. The bottom-load listener requests pageIndex and puts the
 * owning activity into state 4. reset should be called before a new search so that paging starts
 * again at page 0.
 */
package com.baidu.input.layout.store.search;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.LabelRecorder;
import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.layout.store.StoreLoadFooterView;
import com.baidu.input.layout.widget.onbottomload.IOnBottomLoadListener;
import com.baidu.input.layout.widget.onbottomload.OnBottomLoadGridView;
import com.baidu.input.pub.Global;
import com.baidu.input.theme.AbsSkinView;
import com.baidu.input.theme.PullToRefreshHeaderGridView;
import com.baidu.input.theme.SkinRankAdapter;
import com.baidu.input.theme.ThemeInfo;

import java.util.List;

public class SkinSearchView extends AbsSkinView<SkinRankAdapter> implements View.OnClickListener{

	private PullToRefreshHeaderGridView refreshView;

    private OnBottomLoadGridView gridView;

	private List<ThemeInfo> skinInfos;

    /**
     * Total items received so far; while it is 0 the adapter is told the next batch is not an
     * addition.
     */
    private int loadedCount = 0;

    /**
     * Page requested by the next bottom load; it advances once per non-null batch.
     */
    private int pageIndex = 0;

    private ISotreSearchContract.Presenter mPresenter;

    private ImeStoreSearchActivity searchActivity;

	public SkinSearchView(Context context, int type, ISotreSearchContract.Presenter presenter, ImeStoreSearchActivity activity) {
		super(context, type);

        mPresenter = presenter;
        searchActivity = activity;
	}

    /**
     * A batch of fewer than 12 items means there are no more pages. Example: the first batch of 12
     * passes false to addThemeInfos, keeps paging on, and leaves loadedCount 12 and pageIndex 1,
     * so the next bottom load asks for page 1. A null batch still reaches the adapter but changes
     * no counters.
     */
    public void setSkinInfoLists(List<ThemeInfo> themeInfos){
        skinInfos = themeInfos;
        skinAdapter.addThemeInfos(themeInfos, loadedCount > 0);
        refreshAdapter();

        if (null != skinInfos) {
            if (skinInfos.size() < 12) {
                gridView.setHasMore(false);
            } else {
                gridView.setHasMore(true);
            }

            gridView.setVisibility(View.VISIBLE);
            if (null != gridView) {
                gridView.loadComplete();
                gridView.setBottomLoadEnable(true);
            }

            loadedCount += skinInfos.size();
            ++pageIndex;
        }

    }

    public void reset() {
        loadedCount = 0;
        pageIndex = 0;
    }

    /**
     * Stops paging and clears the footer's loading state, for example when a page request ends
     * with nothing more to add.
     */
    public void loadComplete() {
        if (null != gridView) {
            gridView.setHasMore(false);
            gridView.loadComplete();
        }
    }


    @Override
	protected void init() {
		refreshView = new PullToRefreshHeaderGridView(mContext, 1);
		refreshView.setPullToRefreshEnabled(false);

        gridView = (OnBottomLoadGridView) refreshView.getRefreshableView();

		int gridPadding = (int) (Global.density * 8);
		int topPadding = 0;

		LinearLayout header_topPadding = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.extraview, this, false);
		LinearLayout header_bottomPadding = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.extraview,
				this, false);

		gridView.addHeaderView(header_topPadding);
        gridView.addFooterView(header_bottomPadding);
		gridView.setPadding(gridPadding, topPadding, gridPadding, 0);
        gridView.setBackgroundColor(0xffeeeeee);
		gridView.setSelector(new ColorDrawable(0x00000000));
		gridView.setScrollingCacheEnabled(false);

        // Requests the next page and marks the activity as loading more, so its state is no longer
        // 2 while the request is pending.
        IOnBottomLoadListener listener = new IOnBottomLoadListener() {
            @Override
            public void onBottomLoad() {
                mPresenter.loadPage(pageIndex);
                searchActivity.setState(4);
            }
        };
		StoreLoadFooterView footer = new StoreLoadFooterView(mContext);

		gridView.init(footer, listener);

		skinAdapter = new SkinRankAdapter(mContext, this, true);
		gridView.setAdapter(skinAdapter);
		gridView.setVisibility(View.VISIBLE);
        // Bottom loading stays off until the first batch arrives in setSkinInfoLists.
        gridView.setBottomLoadEnable(false);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		setScrollListener(gridView);
		addView(refreshView, layoutParams);
        if(null != netErrorView){
            netErrorView.setVisibility(GONE);
        }
		// Column count, item sizes and skin states are set once here, after the adapter is
		// attached.
		updateColumnCount();
	}

    @Override
    public void refreshAdapter() {
        skinAdapter.refreshSkinStates();
        skinAdapter.notifyDataSetChanged();
    }

	@Override
	protected boolean isSkinActive() {
		return false;
	}

	@Override
	public void release() {
		super.release();
        if(null != skinAdapter) {
            skinAdapter.release();
        }
        refreshView = null;
        gridView = null;
		clean();
	}


	private void updateColumnCount() {
		int colNum = getColumnNum();

		gridView.setNumColumns(colNum);

		skinAdapter.updateLayoutSize(colNum);

		skinAdapter.refreshSkinStates();
	}

    /**
     * R.id.btn is the loading view's retry button and reloads page 0. Any other view id is used to
     * look up a ThemeInfo in the adapter. Type-2 entries forward the click to their ad info if
     * present. Everything else opens the detail view and records an event, and type-1 entries also
     * record their label data.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn) {
            mPresenter.loadPage(0);
            netErrorView.setState((byte) 0);
        } else {
            id = v.getId();
            ThemeInfo info = skinAdapter.getThemeInfo(id);
            if ((info != null) && (info.templateType == 2)) {
                if (info.adInfo != null) {
                    info.adInfo.performClick();
                }
            } else {
                showDetail(info);
                StatisticsManager2.getInstance().recordEvent(50006, id);
                if ((info != null) && (info.templateType == 1)) {
                    LabelRecorder.getInstance().record(2, info.labelSource, info.labelName, info.labelId, info.token);
                }
            }
        }
    }
}
