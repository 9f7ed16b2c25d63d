/*
 * Builds a list screen from a layout holding a RecyclerView, an optional SwipeRefreshLayout and a
 * ViewStub for an empty or error view, and turns numeric load states into spinner changes. The
 * constructor inflates the layout and wires pull-to-refresh. setLoadState(0) starts the spinner
 * and arms a 60-second timeout, while states 1, 3 and 4 stop both. A fired timeout stops the
 * spinner, shows the empty view or a network-error toast, and calls refreshCallback. Empty-view
 * changes may be requested from any thread and are moved to the UI thread.
 */
package com.baidu.input.emotion.type.ar.base.baseview;

import android.content.Context;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.arview.ARRefreshListener;
import com.baidu.input.emotion.util.HandlerUtils;

/**
 * AR 通用列表视图：下拉刷新、空视图
 */

public class ArCommonView extends ArBaseView {
    protected View view;
    protected FrameLayout container;
    protected ARRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * Holds the last state passed to setLoadState. The timeout reads it when it fires and does
     * nothing if it is 2 or 3.
     */
    private byte loadState;
    private LottieAnimationView errorAnimation;
    private ARRefreshListener refreshCallback;
    private Runnable timeoutTask;
    /**
     * Set when the constructor gets layoutId 0. It makes setTitle re-run setupRefresh instead of
     * going straight to state 0.
     */
    private boolean useDefaultLayout = false;
    private int layoutId;

    public ArCommonView(Context context, ViewGroup container, int layoutId) {
        super(context);
        // The layoutId field must be stored before inflateViews, which reads it.
        if (layoutId == 0) {
            this.layoutId = R.layout.ar_common_recycler;
            useDefaultLayout = true;
        } else {
            this.layoutId = layoutId;
        }
        inflateViews(container);
    }

    @Override
    public View getPrimaryView() {
        return view;
    }

    @Override
    public View getSecondaryView() {
        return recyclerView;
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        if (useDefaultLayout) {
            setupRefresh();
        } else {
            setLoadState((byte) 0);
        }
    }

    private void setupRefresh() {
        // The lookup repeats on each call until a refresh view is found. If none exists,
        // refreshLayout stays null and updateRefreshing does nothing, so no spinner or timeout
        // ever runs.
        if (refreshLayout == null) {
            refreshLayout = view.findViewById(R.id.refresh);
            if (refreshLayout == null) {
                return;
            }
            // The first successful lookup immediately enters state 0, which starts the spinner and
            // the timeout.
            setLoadState((byte) 0);
            // A pull calls refreshListener and then re-enters state 0, which replaces any pending
            // timeout with a fresh 60-second one.
            refreshLayout.setOnRefreshListener(() -> {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
                setLoadState((byte) 0);
            });
        }
        refreshLayout.setEnabled(true);
    }


    private void inflateViews(ViewGroup viewGroup) {
        // attachToRoot is false, so the caller must add getPrimaryView to its parent; the parent
        // only supplies layout params.
        view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
        container = view.findViewById(R.id.common_container);
        recyclerView = view.findViewById(R.id.recycler);
        setupRefresh();
        // A layout without R.id.recycler is rejected, but container may still be null.
        if (recyclerView == null) {
            throw new RuntimeException("RecyclerView = Null");
        }
    }

    // 0 开始刷新；1、3 停止刷新；4 提示网络错误并停止刷新
    @Override
    public void setLoadState(byte state) {
        // Values other than 0, 1, 3 and 4, such as 2, are only recorded in loadState.
        loadState = state;
        if (state == 1) {
            updateRefreshing(false);
        }
        if (state == 3) {
            updateRefreshing(false);
        } else if (state == 4) {
            ToastUtil.showText(context, context.getString(R.string.ar_net_err_subtitle), Toast.LENGTH_SHORT);
            updateRefreshing(false);
        } else if (state == 0) {
            updateRefreshing(true);
        }
    }

    public void hideEmptyView() {
        // Off the main thread, the work is posted to the UI executor and runs later; on the main
        // thread, it runs before returning.
        if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
            RxUtils.uiExecutor().execute(() -> doHideEmpty());
        } else {
            doHideEmpty();
        }

    }

    public void showEmptyView() {
        if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
            RxUtils.uiExecutor().execute(()->doShowEmpty());
        } else {
            doShowEmpty();
        }

    }

    /**
     * errorAnimation is looked up when the empty view is first inflated and again in doHideEmpty.
     */
    private void doShowEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            if (null != errorAnimation && !errorAnimation.isAnimating()) {
                errorAnimation.playAnimation();
            }
            if(null != getSecondaryView() && getSecondaryView().getVisibility() != View.GONE) {
                getSecondaryView().setVisibility(View.GONE);
            }
        } else {
            // The first call inflates the stub, after which the stub is gone from the hierarchy
            // and later calls rely on the cached emptyView. If the stub is missing, nothing is
            // shown.
            ViewStub viewStub = view.findViewById(R.id.view_common_empty);
            if (null != viewStub) {
                viewStub.inflate();
                getSecondaryView().setVisibility(View.GONE);
                emptyView = view.findViewById(R.id.ll_empty_publish);
                emptyView.setVisibility(View.VISIBLE);
                errorAnimation = emptyView.findViewById(R.id.iv_ar_net_err);
                if (null != errorAnimation && !errorAnimation.isAnimating()) {
                    errorAnimation.playAnimation();
                }
            }
        }
    }
    private void doHideEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            errorAnimation = emptyView.findViewById(R.id.iv_ar_net_err);
            if (errorAnimation != null) {
                errorAnimation.cancelAnimation();
            }
        }
        // The list is shown again even when the empty view was never inflated.
        if(getSecondaryView() != null) {
            getSecondaryView().setVisibility(View.VISIBLE);
        }

    }
    private void updateRefreshing(final boolean refresh) {
        if (refreshLayout != null) {
            // Starting is posted with no delay and stopping 200 ms later; both go through
            // refreshLayout's message queue.
            int loadDelayMs = refresh ? 0 : 200;
            refreshLayout.postDelayed(() -> refreshLayout.setRefreshing(refresh), loadDelayMs);
            if (refresh) {//开启一个延时器，如果没有成功返回结果，超时切换成错误状态
                // This view's pending timeout is removed before posting, so at most one is pending.
                // Stopping the spinner cancels it.
                HandlerUtils.getExecutor().removeCallbacks(timeoutTask);
                timeoutTask = () -> {
                    // Trace: setLoadState(0) at 0 s with no later state means that at 60 s
                    // loadState is still 0, so the spinner stops and, with 0 adapter items, the
                    // empty view appears. The adapter must be set on recyclerView by then.
                    if (loadState == 3 || loadState == 2) {
                        return;
                    }
                    refreshLayout.setRefreshing(false);
                    if (recyclerView.getAdapter().getItemCount() == 0) {
                        doShowEmpty();
                    } else {
                        ToastUtil.showText(context, context.getString(R.string.ar_net_err_subtitle), Toast.LENGTH_SHORT);
                    }
                    if (refreshCallback != null) {
                        refreshCallback.onRefresh();
                    }
                };
                HandlerUtils.getExecutor().postDelayed(timeoutTask, 60000L);
            } else {
                HandlerUtils.getExecutor().removeCallbacks(timeoutTask);
            }
        }
    }

    /**
     * Only the timeout calls this callback, after its spinner and empty-view handling.
     */
    public void setRefreshCallback(ARRefreshListener refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

}
