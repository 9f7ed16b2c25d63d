/*
 * Shows emoji search results as a paged two-column grid inside a pull-to-refresh container whose
 * refresh is turned off. Reaching the bottom asks the presenter for the page at pageIndex and puts
 * the activity into state 4. The results that come back go to setEmojiInfos, which appends them
 * and advances pageIndex and loadedCount. Clicking an item's download button downloads or selects
 * that emoji, and clicking elsewhere on an item opens its details, both through one
 * EmojiStoreListMode that is created on first use.
 */
package com.baidu.input.layout.store.search;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.LabelRecorder;
import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.layout.store.StoreLoadFooterView;
import com.baidu.input.layout.store.emoji.EmojiInfoFactory;
import com.baidu.input.layout.store.emoji.EmojiStoreAdapter;
import com.baidu.input.layout.store.emoji.EmojiStoreListMode;
import com.baidu.input.layout.store.emoji.share.EmojiShareUtils;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.layout.widget.onbottomload.IOnBottomLoadListener;
import com.baidu.input.layout.widget.onbottomload.OnBottomLoadGridView;
import com.baidu.input.theme.PullToRefreshHeaderGridView;

import java.util.List;

public class EmojiSearchView extends RelativeLayout implements View.OnClickListener{

    private ImeStoreSearchActivity activity;
    private List<EmojiInfoFactory.EmojiInfo> emojiInfos;
    // view
    /** 包含了GridView的容器 */
    protected PullToRefreshHeaderGridView refreshView;
    /** gridView视图 */
    protected OnBottomLoadGridView gridView;
    /** gridView适配器 */
    private EmojiStoreAdapter adapter;

    private int listType;
    private EmojiStoreListMode storeListMode;

    /**
     * Number of pages delivered since the last reset, passed to the presenter as the index of the
     * next page to load.
     */
    private int pageIndex = 0;
    private Context mContext;
    /**
     * Running total of items delivered, and adapter.addEmojis appends only while it is above zero.
     */
    private int loadedCount = 0;
    private ISotreSearchContract.Presenter mPresenter;

    public EmojiSearchView(Context context, ISotreSearchContract.Presenter mPresenter, ImeStoreSearchActivity activity) {
        super(context);
        this.mContext = context;
        this.mPresenter = mPresenter;
        this.activity = activity;
        initViews();
    }

    public void setEmojiInfos(List<EmojiInfoFactory.EmojiInfo> infos) {
        this.emojiInfos = infos;
        int length = 0;
        if(infos != null) {
            length = emojiInfos.size();
        }
        // A null list becomes an empty array, so the adapter and the paging flags are still
        // updated.
        EmojiInfoFactory.EmojiInfo next[] = new EmojiInfoFactory.EmojiInfo[length];
        if(infos != null) {
            emojiInfos.toArray(next);
        }
        // The second argument is false for the first page after a reset, so that page is not added
        // after old results.
        adapter.addEmojis(next, loadedCount > 0);
        refreshAdapter();
        // A page shorter than 12 is taken as the last one. With 8 items bottom loading stops, and
        // with 12 another page may be requested.
        if(length < 12) {
            gridView.setHasMore(false);
        }else {
            gridView.setHasMore(true);
        }
        gridView.setVisibility(View.VISIBLE);
        if(gridView != null) {
            gridView.loadComplete();
            // 允许滚动加载
            gridView.setBottomLoadEnable(true);
        }
        // After pages of 12 and then 8 items, loadedCount is 20 and pageIndex is 2.
        loadedCount = loadedCount+length;
        pageIndex ++;
    }

    public void reset() {
        loadedCount = 0;
        pageIndex = 0;
    }

    /**
     * Ends paging: no more pages are requested and any loading footer is finished.
     */
    public void loadComplete() {
        if(gridView != null) {
            gridView.setHasMore(false);
            gridView.loadComplete();
        }
    }

    private void initViews() {
        // The container's own pull-to-refresh is disabled, so it only hosts the grid.
        refreshView = new PullToRefreshHeaderGridView(mContext,
                1);
        refreshView.setPullToRefreshEnabled(false);
        gridView = (OnBottomLoadGridView) refreshView
                .getRefreshableView();
        // A transparent selector, so tapping an item draws no highlight.
        gridView.setSelector(new ColorDrawable(0));


        LinearLayout emptyView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.extraview, this, false);
        LinearLayout footerView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.extraview, this, false);
        // Header and footer are inflated from the same layout and pad the top and bottom of the
        // grid.
        gridView.addHeaderView(emptyView);
        gridView.addFooterView(footerView);
        gridView.setBackgroundColor(0xffeeeeee);
        gridView.setScrollingCacheEnabled(false);

        IOnBottomLoadListener onBottomLoadListener = new IOnBottomLoadListener() {

            @Override
            public void onBottomLoad() {
                // pageIndex has already been advanced by setEmojiInfos, so this requests the page
                // after the last one shown. State 4 makes EmojiStoreSrchActivity treat the reply
                // as a further page.
                mPresenter.loadPage(pageIndex);
                activity.setState(4);
            }
        };

        StoreLoadFooterView loadingView = new StoreLoadFooterView(mContext);

        gridView.init(loadingView, onBottomLoadListener);

        adapter = new EmojiStoreAdapter(mContext, this);
        gridView.setAdapter(adapter);
        gridView.setVisibility(View.VISIBLE);
        // 禁止加载更多
        gridView.setBottomLoadEnable(false);
        RelativeLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addView(refreshView, params);
        updateColumnNum();
    }

    public void setLoadedCount(int loadedCount) {
        // 0 makes the next setEmojiInfos count as a first page.
        this.loadedCount = loadedCount;
    }

    /**
     * 刷新当前listview
     */
    public void refreshAdapter() {
        // Pending downloads are cancelled before the grid is rebuilt.
        adapter.cancelDownloads();
        adapter.notifyDataSetChanged();
    }

    /**
     * 调整列数
     */
    private void updateColumnNum() {
        final int col = getColumnNum();

        gridView.setNumColumns(col);
        adapter.setColumnCount(col);

        adapter.cancelDownloads();
    }

    /**
     * 获取列数
     */
    private int getColumnNum() {
        // The column count is fixed at 2, and updateColumnNum passes it to both the grid and the
        // adapter.
        return 2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Download button click. The button's tag holds the emoji it belongs to.
            case R.id.skin_down: {
                EmojiInfoFactory.EmojiInfo info = (EmojiInfoFactory.EmojiInfo) v.getTag();

                // When adPosX is 1, the click is recorded through LabelRecorder with code 2 and
                // the item's ad fields.
                if (info.adPosX == 1) {
                    LabelRecorder.getInstance().record(2, info.adWidth, info.adHeight, info.adPosY, info.uid);
                }
                // emoji下载按钮点击行为
                if (v != info.extra) {
                    // The button is kept on the emoji so later code can reach the view that was
                    // clicked.
                    info.extra = v;
                }

                updateListMode(info);

                int state = ((DownloadButton) v).getState();
                // Button state 0 starts a download, and any other state selects the emoji.
                if (state == 0) {
                    storeListMode.onEmojiDownload(info, null);
                } else {
                    storeListMode.onEmojiSelected(info);
                }

                refreshAdapter();

                break;
            }
            default:
                // 其他的点击为查看详情行为
                int position = v.getId();
                EmojiInfoFactory.EmojiInfo info = adapter.getEmojiAt(position);
                if (info != null) {
                    if (info.adPosX == 1) {
                        LabelRecorder.getInstance().record(2, info.adWidth, info.adHeight, info.adPosY, info.uid);
                    }
                }

                // The statistic is counted before the null check, so it is recorded even when no
                // emoji is found at that position.
                StatisticsManager2.getInstance().addCount(50001, position);

                if (info == null) break;
                updateListMode(info);

                storeListMode.showDetail(info);
                break;
        }
    }

    private void updateListMode(EmojiInfoFactory.EmojiInfo info) {

        // Type 1 maps to list type 0 and type 2 to 1. Any other type keeps the previous listType.
        if (info.type == 1) {
            listType = 0;
        } else if (info.type == 2) {
            listType = 1;
        }

        // The list mode is created once and later only retyped. Its share utilities and adapter
        // are attached only if they are missing.
        if (storeListMode == null) {
            storeListMode = new EmojiStoreListMode(mContext, listType);
        } else {
            storeListMode.setType(listType);
        }

        if (storeListMode.getShareUtils() == null) {
            storeListMode.setShareUtils(new EmojiShareUtils());
        }

        if (storeListMode.getAdapter() == null) {
            storeListMode.setAdapter(adapter);
        }
    }
}
