package com.baidu.input.emotion.type.tietu.soft.item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import android.support.v7.util.DiffUtil;
import com.baidu.input.emotion.type.tietu.soft.NoResultView;
import com.baidu.input.emotion.util.PixelUtils;

/**
 * One page of the tietu panel: the stickers of one sub type in two rows scrolling sideways, or a
 * hint when there are none. The data loads when the page is first shown.
 */
public abstract class TietuListView implements TietuSoftContract.View {

    private final FrameLayout root;
    private final RecyclerView recyclerView;
    private final NoResultView emptyView;
    private final BaseTietuItemViewAdapter adapter;
    private TietuSoftContract.Presenter presenter;
    private boolean firstIn = true;

    protected TietuListView(Context context, int subType) {
        root = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setPadding(PixelUtils.dip2px(context, 12), 0, 0, 0);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        setPresenter(new TietuSoftPresenter(this));
        presenter.setSubType(subType);
        adapter = new BaseTietuItemViewAdapter(context, presenter);
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        emptyView = new NoResultView(context);
        emptyView.getView().setVisibility(View.GONE);
        root.addView(emptyView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void setPresenter(TietuSoftContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public View getView() {
        return root;
    }

    /**
     * false marks the page as shown, so a later refresh or reset reloads it; the first load
     * happens then.
     */
    public void setFirstIn(boolean firstIn) {
        if (this.firstIn && !firstIn) {
            presenter.loadData();
        }
        this.firstIn = firstIn;
    }

    public void refresh() {
        firstIn = false;
        presenter.loadData();
    }

    /**
     * Back to the first stickers; reload too when asked.
     */
    public void resetScroll(boolean reload) {
        if (reload || firstIn) {
            refresh();
        }
        scrollToPositionWithOffset(0);
    }

    public void scrollToPositionWithOffset(int position) {
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void applyDiff(boolean showLog, DiffUtil.DiffResult diffResult) {
        if (diffResult == null) {
            adapter.notifyDataSetChanged();
        } else {
            diffResult.dispatchUpdatesTo(adapter);
        }
    }

    @Override
    public void showList() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        emptyView.getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        emptyView.getView().setVisibility(View.GONE);
    }
}
