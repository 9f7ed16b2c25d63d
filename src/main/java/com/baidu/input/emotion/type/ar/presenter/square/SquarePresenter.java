/*
 * Runs the paged square feed. It builds the list's adapter, scroll listener, layout manager and
 * decoration, asks SquareModel for pages, and feeds the results into the adapter from callbacks
 * posted to an executor. initData loads the next page and advances page only on success, and the
 * adapter's load-more hook calls initData again. onDetach instead rewinds the model to page 1 and
 * replaces the whole list. Shared flags tie these steps together: refreshing makes the next result
 * be dropped, and publishing with publishBean makes the next successful page prepend a
 * just-published item once.
 */
package com.baidu.input.emotion.type.ar.presenter.square;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.emotion.type.ar.arview.ARRefreshListener;
import com.baidu.input.emotion.type.ar.arview.square.ArSquareItemDecoration;
import com.baidu.input.emotion.type.ar.arview.square.ArSquareLayoutManager;
import com.baidu.input.emotion.type.ar.base.ArLoadMoreScrollListener;
import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonBuilder;
import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonPresenter;
import com.baidu.input.emotion.type.ar.base.baseview.ARRecyclerView;
import com.baidu.input.emotion.type.ar.base.baseview.ArBaseView;
import com.baidu.input.emotion.type.ar.base.baseview.ArCommonView;
import com.baidu.input.emotion.type.ar.base.baseview.DefaultARScrollStateListener;
import com.baidu.input.emotion.type.ar.lifemonitor.EventInterface;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeEvent;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.model.square.SquareModel;
import com.baidu.input.emotion.type.ar.presenter.LoadMoreAdapter;
import com.baidu.input.emotion.type.ar.video.WorkerManager;
import com.baidu.input.emotion.util.HandlerUtils;

import java.util.List;

public class SquarePresenter extends ArCommonPresenter
        implements ArLoadMoreScrollListener.PositionChangeListener {

    /**
     * Created in createBuilder over the model's bean list; it is null before that.
     */
    LoadMoreAdapter adapter;
    /**
     * Set by the view's refresh callback registered in initData. The next onDataLoaded clears it
     * and discards that result instead of adding it.
     */
    boolean refreshing = false;
    /**
     * While true, loaded pages are appended with a false second flag and the next success prepends
     * publishBean. insertBean resets it.
     */
    boolean publishing;

    public interface PublishSquareListener {
        void onPublish();
    }

    PublishSquareListener publishListener;
    /**
     * The next page to request. It starts at 1 and rises by one after each successful initData
     * load, so once the first page arrives the model is set to page 2.
     */
    int page = 1;
    ArBaseBean publishBean;
    private ARRefreshListener refreshListener;

    public SquarePresenter(Context context) {
        super(context);
        // The page and 96 go to the model; onDetach later rewinds to page 1 with the same 96.
        this.model = new SquareModel(page, 96);
    }

    @Override
    public ArCommonBuilder createBuilder(Context context) {
        adapter = new SquareAdapter(context, ((SquareModel) model).getBeans());
        // Reaching the end of the list calls initData, which registers a fresh load listener and
        // requests the current page.
        adapter.setLoadMoreListener(this::initData);
        ArLoadMoreScrollListener scrollListener = new ArLoadMoreScrollListener(4);
        scrollListener.setPositionChangeListener(this);
        return new ArCommonBuilder(context)
                .setModel(model)
                .setAdapter(adapter)
                .setScrollListener(scrollListener)
                .setLayoutManager(new ArSquareLayoutManager(context, 2, adapter))
                .setItemDecoration(new ArSquareItemDecoration());
    }

    @Override
    public void attachView(ArBaseView view) {
        super.attachView(view);
        ((ARRecyclerView) this.view.getSecondaryView())
                .registerScrollListener(new DefaultARScrollStateListener() {
                    @Override
                    public void onScrollIdle(RecyclerView recyclerView, int newState) {
                        super.onScrollIdle(recyclerView, newState);
                        ((SquareAdapter) recyclerView.getAdapter()).setScrolling(false);
                        // Pending WorkerManager work runs before it is cleared, so tasks queued
                        // during the scroll execute once rather than being dropped.
                        WorkerManager.getInstance().executePending();
                        WorkerManager.getInstance().clearPending();
                    }

                    @Override
                    public void onScrollDragging(RecyclerView recyclerView, int newState) {
                        super.onScrollDragging(recyclerView, newState);
                        ((SquareAdapter) recyclerView.getAdapter()).setScrolling(true);
                    }

                    @Override
                    public void onScrollSettling(RecyclerView recyclerView, int newState) {
                        super.onScrollSettling(recyclerView, newState);
                        ((SquareAdapter) recyclerView.getAdapter()).setScrolling(true);
                    }
                });
    }

    /**
     * Told of each refresh of the feed, before page 1 is requested again.
     */
    public void setRefreshListener(ARRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void onDetach() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
        // A missing model is rebuilt; otherwise the existing one is rewound to page 1 so this load
        // starts over.
        if (this.model == null) {
            this.model = new SquareModel(1, 96);
        } else {
            ((SquareModel) this.model).setPageInfo(1, 96);
        }
        this.model.setLoadDataListener(new DefaultLoadDataListener() {
            @Override
            public void onDataLoaded(List list) {
                // Each callback body is posted to HandlerUtils' executor before it touches the
                // adapter or view.
                HandlerUtils.getExecutor().execute(() -> {
                    super.onDataLoaded(list);
                    // A result that arrives after a pull-to-refresh is dropped and the flag is
                    // cleared, which leaves the list as it was.
                    if (refreshing) {
                        refreshing = false;
                        return;
                    }
                    if (adapter != null) {
                        // Clearing before appending replaces the whole list with the reloaded
                        // first page.
                        adapter.clear();
                        adapter.appendData(list, true);
                        if (view instanceof ArCommonView) {
                            ((ArCommonView) view).hideEmptyView();
                        }
                    }
                });

            }

            @Override
            public void onLoadFinished() {
                HandlerUtils.getExecutor().execute(() -> {
                    super.onLoadFinished();
                    adapter.setLoading(false);
                });
            }

            @Override
            public void onError(int errorType) {
                RxUtils.getExecutor().execute(() -> {
                    super.onError(errorType);
                    updateEmptyState();
                });
            }
        });
        this.model.loadData();
    }

    @Override
    public void initData() {
        // Registers a fresh listener on every call, so each load is handled by the callbacks set
        // up for it.
        this.model.setLoadDataListener(new DefaultLoadDataListener() {
            @Override
            public void onDataLoaded(List list) {
                HandlerUtils.getExecutor().execute(() -> {
                    super.onDataLoaded(list);
                    if (refreshing) {
                        refreshing = false;
                        // Loading is cleared but page is not advanced, so the same page is
                        // requested next time.
                        adapter.setLoading(false);
                        return;
                    }
                    if (adapter != null) {
                        adapter.setLoading(false);
                        // The second flag is the negation of publishing, so a page that loads
                        // while a publish is pending is appended with false.
                        adapter.appendData(list, !publishing);
                        if (view instanceof ArCommonView) {
                            ((ArCommonView) view).hideEmptyView();
                        }
                    }
                    // Runs after the append, so the published bean ends up at the front. It
                    // returns at once unless a publish is pending.
                    insertBean(publishBean);
                    // The listener is told on every successful non-refresh load, whether or not a
                    // bean was inserted.
                    if (publishListener != null) {
                        publishListener.onPublish();
                    }
                    ((SquareModel) model).setPage(++page);
                    onPositionChanged(0, 0);
                });
            }

            @Override
            public void onError(int errorCode) {
                HandlerUtils.getExecutor().execute(() -> {
                    super.onError(errorCode);
                    // Only error code 1025 switches the adapter to its no-more-data state. Every
                    // error stops loading and re-checks the empty view.
                    if (errorCode == 1025) {
                        adapter.showNoMoreData();
                    }
                    // page was not advanced on failure, so the model is set back to the same page
                    // for the next attempt.
                    adapter.setLoading(false);
                    updateEmptyState();
                    ((SquareModel) model).setPage(page);
                });
            }
        });
        this.model.loadData();
        // Loading is marked after the request starts, and the view's refresh callback is
        // registered again on every call.
        adapter.setLoading(true);
        if (view instanceof ArCommonView) {
            ((ArCommonView) view).setRefreshCallback((ARRefreshListener) () -> refreshing = true);
        }
    }


    public void insertBean(ArBaseBean bean) {
        // Inserts at most once per setPublishState(true, bean). It needs a bean, an adapter and a
        // pending publish, and it clears publishing after prepending.
        if (bean == null || adapter == null || !publishing) {
            return;
        }
        adapter.prependItem(bean);
        publishing = false;
    }

    public void setPublishState(boolean state, ArBaseBean bean) {
        publishing = state;
        publishBean = bean;
    }

    /**
     * Shows the empty view when the adapter reports zero items and hides it otherwise. It does
     * nothing before createBuilder or when the view is not an ArCommonView.
     */
    final void updateEmptyState() {
        if (adapter == null || !(view instanceof ArCommonView)) {
            return;
        }
        if (adapter.getItemCount() == 0) {
            ((ArCommonView) view).showEmptyView();
        } else {
            ((ArCommonView) view).hideEmptyView();
        }
    }

    public void setPublishListener(PublishSquareListener listener) {
        this.publishListener = listener;
    }

    @Override
    public void onPositionChanged(int curPosition, int beforePosition) {
    }

    @Override
    public void onEvent(EventInterface emitter, String event, Object extra) {
        super.onEvent(emitter, event, extra);
        // On destroy the adapter is released and the view and publish listener are dropped, so
        // later posted callbacks find no ArCommonView to update.
        if (emitter == LifeEvent.Event.DESTROY) {
            if (adapter != null) {
                adapter.destroy();
            }
            if (isViewAttached()) {
                view = null;
            }
            publishListener = null;
        }
    }

}
