/*
 * Drives the paged emoticon feed: it builds the EmoticonAdapter, a scroll listener and a page
 * layout manager over the model's beans, loads pages from EmoticonModel, and keeps the view's
 * buttons and item focus in step with the visible position. initData loads the next page, appends
 * it, and also serves as the adapter's load-more callback. onDetach goes back to page 1 and
 * replaces the list with the first page. Every load callback runs its work through the main-thread
 * executor before touching the adapter or view, and a refresh from the view sets a flag that makes
 * the next loaded result skip paging and appending.
 */
package com.baidu.input.emotion.type.ar.presenter.emoticon;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.type.ar.arview.ARRefreshListener;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.arview.emoticon.AREmoticonView;
import com.baidu.input.emotion.type.ar.arview.emoticon.EmoticonPageLayoutManager;
import com.baidu.input.emotion.type.ar.base.ArLoadMoreScrollListener;
import com.baidu.input.emotion.type.ar.base.ArSimpleItemClickListener;
import com.baidu.input.emotion.type.ar.base.basepresenter.ArBasePresenter;
import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonBuilder;
import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonPresenter;
import com.baidu.input.emotion.type.ar.lifemonitor.EventInterface;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeEvent;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.model.ArDefaultBaseBean;
import com.baidu.input.emotion.type.ar.model.emoticon.EmoticonModel;
import com.baidu.input.emotion.type.ar.presenter.LoadMoreAdapter;
import com.baidu.input.emotion.type.ar.statistics.StatisticsManager;

import java.util.List;

public class EmoticonPresenter extends ArCommonPresenter
        implements ArLoadMoreScrollListener.PositionChangeListener {

    /**
     * Created in createBuilder; initData and onDetach call setLoading on it without a check, so
     * createBuilder has to run first.
     */
    LoadMoreAdapter adapter;
    /**
     * Set by the view's refresh listener and consumed by the next onDataLoaded, which then clears
     * it and neither advances the page nor appends.
     */
    boolean refreshRequested = false;
    /**
     * Next page the model will request; it starts at 1 and goes up after each loaded page.
     */
    int page;

    public EmoticonPresenter(Context context) {
        super(context);
        itemClickListener = new ArSimpleItemClickListener(context);

        page = 1;
        model = new EmoticonModel(page, 64);
        // Enables the shared EmoticonHelper so that tasks queued through addTask are kept rather
        // than dropped.
        LifeManager.getInstance().getEmoticonHelper().setEnabled(true);
    }

    @Override
    public void initData() {
        Log.i("AREmoticonShowLog", "initData ===========\n");
        model.setLoadDataListener(new ArBasePresenter.DefaultLoadDataListener() {
            @Override
            public void onDataLoaded(List list) {
                RxUtils.mainThreadExecutor().execute(() -> {
                    super.onDataLoaded(list);
                    // Outside a refresh, the page is advanced before appending: after the first
                    // load, page goes from 1 to 2, so the next load-more asks for page 2.
                    if (refreshRequested) {
                        refreshRequested = false;
                    } else {
                        // 翻页
                        ((EmoticonModel) model).setPage(++page);
                        if (adapter != null) {
                            adapter.appendData(list, true);

                            if (view != null) {
                                ((AREmoticonView) view).showNormalState();
                            }
                        }

                        // Rebinds the buttons and focus to item 0 after new data arrives.
                        onPositionChanged(0, 0);
                    }
                });
            }

            @Override
            public void onLoadFinished() {
                RxUtils.mainThreadExecutor().execute(() -> {
                    super.onLoadFinished();
                    adapter.setLoading(false);
                });
            }

            @Override
            public void onError(int errCode) {
                RxUtils.mainThreadExecutor().execute(() -> {
                    super.onError(errCode);
                    // Error 1025 puts the adapter into its no-more-data state; the view state is
                    // then chosen by item count.
                    if (errCode == 1025) {
                        adapter.showNoMoreData();
                    }

                    if (view != null && adapter != null) {
                        if (adapter.getItemCount() == 0) {
                            ((AREmoticonView) view).showEmptyState();
                        } else {
                            // 数据不为空的话 保持视图不动
                            ((AREmoticonView) view).showNormalState();
                        }
                    }
                });
            }
        });
        model.loadData();
        // Loading is flagged once the request has started and is cleared in onLoadFinished.
        adapter.setLoading(true);

        // 刷新事件注册
        if (view instanceof AREmoticonView) {
            ((AREmoticonView) view).setRefreshListener((ARRefreshListener) () -> refreshRequested = true);
        }
    }

    @Override
    public ArCommonBuilder createBuilder(Context context) {
        // The adapter wraps the model's bean list, and its load-more callback is initData.
        adapter = new EmoticonAdapter(context, ((EmoticonModel) model).getBeans());
        adapter.setLoadMoreListener(this::initData);

        ArLoadMoreScrollListener arLoadMoreScrollListener =
                new ArLoadMoreScrollListener(3);
        arLoadMoreScrollListener.setPositionChangeListener(this);

        return new ArCommonBuilder(context)
                .setModel(model)
                .setAdapter(adapter)
                .setScrollListener(arLoadMoreScrollListener)
                .setLayoutManager(new EmoticonPageLayoutManager(context, adapter));
    }

    @Override
    public void onDetach() {
        Log.i("AREmoticonShowLog", "getData ===========\n");
        // Resets paging to 1, creating the model if it is missing, so the load below fetches the
        // first page again.
        page = 1;
        if (model == null) {
            model = new EmoticonModel(1, 64);
        } else {
            ((EmoticonModel) model).setPageInfo(1, 64);
        }

        model.setLoadDataListener(new ArBasePresenter.DefaultLoadDataListener() {
            @Override
            public void onDataLoaded(List list) {
                RxUtils.mainThreadExecutor().execute(() -> {
                    super.onDataLoaded(list);
                    if (refreshRequested) {
                        refreshRequested = false;
                    } else {
                        ((EmoticonModel) model).setPage(++page);
                        if (adapter != null) {
                            // Clearing before appending replaces the whole list with the first
                            // page instead of adding to it.
                            adapter.clear();
                            adapter.appendData(list, true);

                            if (view != null) {
                                ((AREmoticonView) view).showNormalState();
                            }
                        }
                    }
                });
            }

            @Override
            public void onLoadFinished() {
                RxUtils.mainThreadExecutor().execute(() -> {
                    super.onLoadFinished();
                    adapter.setLoading(false);
                });
            }

            @Override
            public void onError(int errCode) {
                RxUtils.mainThreadExecutor().execute(() -> {
                    super.onError(errCode);
                    if (view != null && adapter != null) {
                        // With nothing loaded, the empty state shows; with items already shown,
                        // they stay and a short network-error toast appears.
                        if (adapter.getItemCount() == 0) {
                            // 数据为空 显示空界面
                            ((AREmoticonView) view).showEmptyState();
                        } else {
                            // 数据不为空的话 保持视图不动 可以有提示
                            ((AREmoticonView) view).showNormalState();
                            // 弹出 Toast
                            ToastUtil.showText(context,
                                    context.getString(R.string.ar_net_err_subtitle),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
        model.loadData();
        adapter.setLoading(true);
    }

    @Override
    public void onEvent(EventInterface eventInterface, String tag, Object obj) {
        super.onEvent(eventInterface, tag, obj);
        // On DESTROY, the adapter is released and the view reference is dropped.
        if (eventInterface == LifeEvent.Event.DESTROY) {
            if (adapter != null) {
                adapter.destroy();
            }

            if (isViewAttached()) {
                view = null;
            }
        }
    }

    @Override
    public void onPositionChanged(int previous, int current) {
        // Nothing is updated until both the view and the adapter exist.
        if (view == null || adapter == null) {
            return;
        }
        AREmoticonView rootView = (AREmoticonView) view;

        ArBaseBean arBaseBean = adapter.getItem(current); // 这里可能因为数据异常导致下边的使用会报错 在初始化时就给默认值 保证后边逻辑不会报错
        // A missing bean at current is replaced by a default one, so the button and statistics
        // calls below get a non-null bean.
        if (arBaseBean == null) {
            arBaseBean = new ArDefaultBaseBean();
        }
        Log.i("EmoticonBtnLogic", "======= pos = " + current + ", materialId = " + arBaseBean.getMaterialIds() + ", name = " + arBaseBean.getId() + "========\n");
        // Both buttons are pointed at the bean under the current position.
        rootView.getPaiTongKuanBtn().setMaterialId(arBaseBean.getMaterialIds(), arBaseBean.getMaterialConfig());
        rootView.getSendBtn().setBaseBean(view.getPrimaryView(), arBaseBean);

        // Only EmoticonAdapter tracks holders for focus, so other adapters skip this.
        if (adapter instanceof EmoticonAdapter) {
            ((EmoticonAdapter) adapter).focusItemAt(current);
        }

        // 页面滚动监听 发出这条统计说明用户就在看这个素材
        StatisticsManager.record(arBaseBean.getId(), 17);
    }

    public static void onHide() {
        // Static switch for the shared LifeManager video-playing flag: onHide clears it and onShow
        // sets it.
        LifeManager.getInstance().setVideoPlaying(false);
    }

    public static void onShow() {
        LifeManager.getInstance().setVideoPlaying(true);
    }
}
