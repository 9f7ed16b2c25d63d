/*
 * Shows search results for sticker images as a horizontally scrolling two-row grid, with a loading
 * animation, a no-result view and a network error view layered over it in one RelativeLayout. The
 * panel creates its own presenter and hands it to the adapter, and the presenter drives the panel
 * back through the contract methods: showLoading/hideLoading, showNoResult/hideNoResult,
 * showEmpty/hideEmpty and applyDiff. performSearch selects subtype 33 and asks the presenter to
 * load. When the panel leaves the window, every overlay is hidden and the presenter's items are
 * cleared.
 */
package com.baidu.input.emotion.type.tietu.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import android.support.v7.util.DiffUtil;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.IEmotionType;
import com.baidu.input.emotion.type.tietu.soft.NoResultView;
import com.baidu.input.emotion.type.tietu.soft.item.TietuSoftContract;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.util.PixelUtils;
import com.baidu.input.emotion.view.soft.IEmotionSoftView;
import com.baidu.input.emotion.widget.NetWorkErrorDialog;

public class TietuSearchResultView extends RelativeLayout implements TietuSearchContract.View, IEmotionSoftView {

    private View errorView;
    private NetWorkErrorDialog networkErrorDialog;
    private NoResultView noResultView;
    private TietuSoftContract.Presenter presenter;

    private LottieAnimationView loadingView;

    private Context mContext;
    private RecyclerView recyclerView;
    private TietuSearchViewAdapter adapter;
    private boolean errorShown = false;



    public TietuSearchResultView(Context context) {
        super(context);
        this.mContext = context;
        // The presenter must be set before initViews, because the adapter built there receives the
        // presenter field; if the order were swapped, the adapter would get null.
        setPresenter(new TietuSearchPresenter(this));
        setBackgroundColor(0xFFDEE0E4);
        setMinimumHeight(Global.scrollOffsetUnit);
        initViews();
    }


    private void initViews() {
        recyclerView = new RecyclerView(mContext);
        recyclerView.setPadding(PixelUtils.dip2px(mContext, 12), 0, 0, 0);
        // Two spans with HORIZONTAL orientation give two rows that scroll sideways.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TietuSearchViewAdapter(mContext, presenter);
        recyclerView.setAdapter(adapter);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
        addView(recyclerView, params);

        // Inflated without a parent, so its size comes only from loadingParams when it is added.
        loadingView = (LottieAnimationView) LayoutInflater.from(mContext).inflate(R.layout.ai_loading_view, null, false);
        LayoutParams loadingParams = new LayoutParams(PixelUtils.dip2px(mContext, 60), PixelUtils.dip2px(mContext, 60));
        loadingParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        // RelativeLayout draws children in the order they were added, so the loading animation
        // sits above the list.
        addView(loadingView, loadingParams);


        noResultView = new NoResultView(mContext);
        LayoutParams noResultParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        noResultParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(noResultView.getView(), noResultParams);
        // The panel starts with the no-result view hidden.
        hideNoResult();

        // Refresh on the error dialog reloads through the same presenter. The error view is only
        // fetched here; showEmpty and hideEmpty add and remove it on demand.
        networkErrorDialog = new NetWorkErrorDialog(mContext);
        networkErrorDialog.setOnRefreshListener(new NetWorkErrorDialog.OnRefreshListener() {
            @Override
            public void onRefresh() {
                 presenter.loadData();
            }
        });

        errorView = networkErrorDialog.getErrorView();
    }

    /**
     * Resets the adapter's press handling, removes the error view, stops the loading animation,
     * hides the no-result view and empties the presenter's items. A later reattach therefore
     * starts from a blank panel.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        adapter.resetPressHandler();
        hideEmpty();
        hideLoading();
        hideNoResult();
        presenter.clearItems();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims every touch that reaches the panel itself, so the event is not handed back up to
        // its parents.
        return true;
    }


    @Override
    public void onTypeSwitch(IEmotionType oldType, Bundle bundle) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void applyDiff(boolean isFixed, DiffUtil.DiffResult diffResult) {
        if (isFixed) {
            adapter.notifyDataSetChanged();
        } else if (diffResult == null) {
            adapter.notifyDataSetChanged();
        } else {
            diffResult.dispatchUpdatesTo(adapter);
        }
    }

    @Override
    public void showList() {
        // Only scrolls back to the first item; it does not change the visibility of any view.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void showEmpty() {

        // errorShown tracks whether errorView is currently a child; adding it again while it has a
        // parent would throw. A repeated call only resets the dialog's rotation.
        if (errorShown) {
            networkErrorDialog.resetRotation();
            return;
        }
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(errorView, params);
        errorShown = true;
    }

    @Override
    public void hideEmpty() {
        // With nothing shown, this only resets the rotation. Otherwise the view is removed and the
        // flag cleared, so the next showEmpty can add it again.
        if (!errorShown) {
            networkErrorDialog.resetRotation();
            return;
        }
        removeView(errorView);
        errorShown = false;
    }

    public void setPresenter(TietuSoftContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void performSearch(){
        // Subtype 33 is the same subtype the adapter counts in getItemCount, so it must be set
        // before loadData.
        presenter.setSubType(33);
        presenter.loadData();
    }

    @Override
    public void showNoResult() {
        noResultView.getView().setVisibility(VISIBLE);
    }

    @Override
    public void hideNoResult() {
        noResultView.getView().setVisibility(GONE);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        loadingView.playAnimation();
    }

    @Override
    public void hideLoading() {
        // The animation is cancelled before hiding, the reverse of showLoading's order.
        loadingView.cancelAnimation();
        loadingView.setVisibility(GONE);
    }
}
