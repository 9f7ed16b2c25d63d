/*
 * Shows a paged grid of skins fetched from contentUrl, requesting 12 entries at a time as the user
 * scrolls to the bottom. init builds the grid inside a pull-to-refresh wrapper with pulling
 * disabled, and wires the bottom-load listener to loadPage. loadPage builds the query, fetches it,
 * and hands the body to a SkinRankListener, which posts the result to the UI handler. There the
 * result goes to handleResponse, which appends items, or to handleError. hasLoaded, loadedCount
 * and pageIndex carry paging state between requests, and release nulls the grid so that late
 * responses fail in handleResponse instead of touching views.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.ActionLogger;
import com.baidu.LabelRecorder;
import com.baidu.StatisticsManager2;
import okhttp3.ResponseBody;
import com.baidu.input.R;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.layout.store.StoreLoadFooterView;
import com.baidu.input.layout.widget.onbottomload.IOnBottomLoadListener;
import com.baidu.input.layout.widget.onbottomload.OnBottomLoadGridView;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.AppTabList;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.tab.TabIndex;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinRankView extends AbsSkinView<SkinRankAdapter> implements View.OnClickListener {
    private PullToRefreshHeaderGridView refreshGridView;
    private OnBottomLoadGridView gridView;

    /**
     * Set after the first response that yields items. From then on loadPage(0) does nothing, and
     * handleError no longer swaps the grid for the full error view.
     */
    private boolean hasLoaded = false;

    /**
     * Running total of countVisible over appended pages. It is sent as the sf value on bottom
     * loads, and a value above 0 tells addThemeInfos that a batch is already present.
     */
    private int loadedCount;

    /**
     * Number of pages appended so far; pageIndex * 12 is both the dsf offset and the adapter count
     * a response must match to be added. Example: after two pages it is 2, so the request sends
     * dsf=24 and is appended only if the adapter holds 24 items.
     */
    private int pageIndex;

    public SkinRankView(Context context, int skinType, String url, boolean reportExposure) {
        super(context, skinType, url);
        // The adapter is assigned in init, so it is checked before the exposure flag is forwarded;
        // with reporting off, the error view starts in state 0.
        if (skinAdapter != null) {
            skinAdapter.setReportExposure(reportExposure);
        }
        if (!reportExposure) {
            netErrorView.setState((byte) 0);
        }
    }

    /**
     * Exposure reporting defaults to on.
     */
    public SkinRankView(Context context, int skinType, String url) {
        this(context, skinType, url, true);
    }

    @Override
    protected void init() {
        // 初始化
        refreshGridView = new PullToRefreshHeaderGridView(mContext, 1);
        refreshGridView.setPullToRefreshEnabled(false);
        // Header, footer, adapter and paging all go on the inner grid, not on the wrapper.
        gridView = (OnBottomLoadGridView) refreshGridView.getRefreshableView();
        int padding = (int) (8 * Global.screenDensity);
        // The same extraview layout is inflated twice without attaching to this view, one copy
        // above the items and one below.
        final LinearLayout llHead = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.extraview, this, false);
        final LinearLayout llEnd = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.extraview, this, false);
        gridView.addHeaderView(llHead);
        gridView.addFooterView(llEnd);
        gridView.setPadding(padding, 0, padding, 0);
        gridView.setBackgroundColor(0xffeeeeee);
        gridView.setSelector(new ColorDrawable(0x00000000));
        gridView.setScrollingCacheEnabled(false);
        // A bottom load asks for the next page starting at loadedCount. While that is still 0 it
        // takes the index 0 path, which returns once hasLoaded is set.
        final IOnBottomLoadListener loadListener = new IOnBottomLoadListener() {
            @Override
            public void onBottomLoad() {
                loadPage(loadedCount);
            }
        };
        StoreLoadFooterView view = new StoreLoadFooterView(mContext);
        gridView.init(view, loadListener);
        skinAdapter = new SkinRankAdapter(mContext, this, true);
        gridView.setAdapter(skinAdapter);
        // The grid stays hidden with bottom loading off until a successful response shows it and
        // re-enables loading.
        gridView.setVisibility(View.INVISIBLE);
        gridView.setBottomLoadEnable(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setScrollListener(gridView);
        addView(refreshGridView, params);
        // Must run after skinAdapter is assigned, since it sizes the adapter for the column count.
        initColumns();
    }

    @Override
    public void onShown() {
        super.onShown();
        // Called on every show; after the first success this returns at once, so shows do not
        // refetch.
        loadPage(0);
        refreshAdapter();
        ////////////////////////////////////主题广告///////////////////////////////////////////////////
        AdInfo themeAd = getLoadingAdInfo();
        if (themeAd != null) {
            LabelRecorder.getInstance().record(1, themeAd.getAdZone(),
                    themeAd.getPosId(), themeAd.getAdId(), null);
        }
        ////////////////////////////////////////////////////////////////////////////////////////////
        if (Global.option != null) {
            Global.option.addCount((short) 596);
        }
        String name = AppTabList.toTabName(new TabIndex(0, 2));
        StatisticsManager2.getInstance().addStringStat(50065, name);
        // The action is logged only while the loading indicator is visible.
        if (isLoadingVisible()) {
            ActionLogger.getInstance().logAction(90);
        }
        if (netErrorView != null) {
            netErrorView.setState((byte) 0);//重置状态
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String name = AppTabList.toTabName(new TabIndex(0, 2));
        StatisticsManager2.getInstance().addStringStat(50065, name);
    }

    @Override
    public String getLabel() {
        return mContext.getString(R.string.zh_rank);
    }

    @Override
    public void refreshAdapter() {
        skinAdapter.refreshSkinStates();
        skinAdapter.notifyDataSetChanged();
    }

    private void initColumns() {
        final int columnNum = getColumnNum();
        gridView.setNumColumns(columnNum);
        skinAdapter.updateLayoutSize(columnNum);
        skinAdapter.refreshSkinStates();
        initNetErrorView();
    }

    /**
     * Requests one page and returns nothing; the outcome arrives later through SkinRankListener.
     * Index 0 starts over by clearing pageIndex and resetting the grid, but only until a first
     * load has succeeded.
     */
    public void loadPage(int index) {
        if (index == 0) {
            if (hasLoaded) {
                return;
            }
            pageIndex = 0;

            if (gridView != null) {
                gridView.reset();
            }
        }

        // hasMore is cleared after a short page or an empty result, which stops further requests.
        if (gridView != null && !gridView.hasMore()) {
            return;
        }
        final String url;
        // The URL in uriList[14] is fetched as is, without paging parameters. Any other URL gets a
        // query; for example, skinType 2, index 12 and pageIndex 1 give
        // "?sort=down&sf=12&num=12&dsf=12" appended to contentUrl.
        if (!StrGroup.uriList[14].equals(contentUrl)) {
            if (contentUrl == null) {
                return;
            }
            StringBuilder sb = new StringBuilder(contentUrl).append('?');
            if (2 == skinType) {
                sb.append("sort=down&");
            }
            sb.append("sf=")
                    .append(index)
                    .append("&num=12")
                    .append("&dsf=" + pageIndex * 12);
            url = sb.toString();
        } else {
            url = contentUrl;
        }
        APIWrapper.fetchByKey(url).compose(RxUtils.applySchedulers()).subscribe(new Callback<ResponseBody>() {
            // The listener is built when the callback is created, so it holds the offset from
            // request time, not from when the response arrives.
            SkinRankListener listener;
            {
                this.listener = new SkinRankListener(SkinRankView.this.pageIndex * 12);
            }

            @Override
            public void onFail(int code, String msg) {
                // A failure still passes a non-empty array, whose "failure" text does not parse as
                // JSON, so handleResponse returns false and handleError runs.
                listener.toUI(122, new String[]{"failure", code + ""});
            }

            @Override
            public void onSuc(ResponseBody responseBody) {
                try {
                    listener.toUI(122, new String[]{responseBody.string()});
                } catch (IOException ignore) {
                    // A body that cannot be read passes null, which goes straight to handleError.
                    listener.toUI(122, null);
                }
            }
        });
    }

    /**
     * Carries the offset its request was made for. Message 122 is handled on the UI thread; any
     * other message goes to the view's own toUI.
     */
    class SkinRankListener implements INetListener {
        private int index = 0;

        public SkinRankListener(int index) {
            this.index = index;
        }

        @Override
        public void toUI(final int message, final String[] results) {
            if (message == 122) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is dismissed before either outcome. Only a true result from
                        // handleResponse turns bottom loading back on.
                        dismissProgress();
                        if (results != null && results.length != 0 &&
                                handleResponse(index, results[0])) {
                            // 请求成功, 允许当Grid滚动到底部时再请求一页的数据
                            gridView.setBottomLoadEnable(true);
                        } else {
                            // 请求失败
                            handleError();
                        }
                    }
                });
            } else {
                SkinRankView.this.toUI(message, results);
            }
        }
    }

    /**
     * 返回是否加载成功
     */
    public boolean handleResponse(int startOffset, String result) {
        // An empty list still counts as success and ends paging.
        // Only unparseable JSON or a released grid returns false.
        OnBottomLoadGridView grid = this.gridView;
        // A null grid means release has already run.
        if (grid == null) {
            return false;
        }

        try {
            JSONObject obj = new JSONObject(result);
            JSONArray datas = obj.optJSONArray("list");
            if (datas == null || datas.length() == 0) {
                showNoMore();
                return true;
            }

            String domain = obj.optString("domain");
            String imgPre = obj.optString("imgpre");

            // A page of fewer than 12 entries is still appended but marks the end of paging.
            if (datas.length() < 12) {
                gridView.setHasMore(false);
            }

            ArrayList<ThemeInfo> infos = parseThemeList(datas, domain, imgPre, pageIndex * 12);
            if (infos == null || infos.size() == 0) {
                showNoMore();
                return true;
            }

            // A response is appended only if its offset equals the current item count. A stale or
            // repeated response with a mismatched offset adds nothing, yet still returns true.
            if (skinAdapter != null && startOffset == skinAdapter.getCount()) {
                skinAdapter.addThemeInfos(infos, loadedCount > 0);
                loadedCount += countVisible(infos);
                pageIndex++;
            }

            if (netErrorView != null) {
                netErrorView.setState((byte) 1);
            }
            gridView.setVisibility(View.VISIBLE);
            hasLoaded = true;

            // Ends the footer's loading state so that the next bottom load can fire.
            grid.loadComplete();
            return true;

        } catch (JSONException e) {
        }
        // Reached only when the JSON does not parse.
        return false;
    }

    @Override
    public void onClick(View v) {
        // R.id.btn is the retry button; handleError registers this view as its listener. Any other
        // id is an adapter position.
        if (v.getId() == R.id.btn) {
            loadPage(0);
            if (netErrorView != null) {
                netErrorView.setState((byte) 0);//重置状态
            }
            return;
        }
        final int id = v.getId();
        ThemeInfo info = skinAdapter.getThemeInfo(id);
        // Entries with templateType 2 that carry an ad run the ad's click; all other entries open
        // the detail view, and templateType 1 entries are also recorded.
        if (info == null || info.templateType != 2) {
            showDetail(info);
            StatisticsManager2.getInstance().addIntStat(50006, id);
            if (info != null && info.templateType == 1) {
                LabelRecorder.getInstance().record(2, info.likes,
                        info.commentCount, info.downloads, info.token);
            }
        } else if (info.adInfo != null) {
            info.adInfo.performClick();
        }
    }

    /**
     * The footer always enters its error state. The full error view replaces the grid only before
     * the first success, so a failed later page leaves the loaded items on screen.
     */
    private void handleError() {
        if (gridView != null) {
            gridView.setHasError(true);
            gridView.loadComplete();
        }
        if (!hasLoaded && netErrorView != null) {
            netErrorView.setState((byte) 2);
            netErrorView.setRetryListener(this);
            if (gridView != null) {
                gridView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The grid is shown even when the result had no items, and the error view is moved to state 1.
     */
    private final void showNoMore() {
        gridView.setHasMore(false);
        gridView.loadComplete();
        if (netErrorView != null) {
            netErrorView.setState((byte) 1);
        }
        gridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void release() {
        super.release();
        if (skinAdapter != null) {
            skinAdapter.release();
        }
        refreshGridView = null;
        // Pending responses then see a null grid and make no changes.
        gridView = null;

        clean();
    }

    @Override
    protected boolean isSkinActive() {
        return true;
    }
}
