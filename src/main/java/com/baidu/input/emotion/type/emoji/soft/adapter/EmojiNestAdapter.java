/*
 * Outer list of the emoji soft panel, where each row is a horizontal grid whose data comes from
 * the presenter. onBindViewHolder records the position and hands the holder to
 * presenter.bindNestItemView, which supplies items through the holder's setItems. setItems creates
 * or reuses an EmojiShowAdapter for the inner grid, sets its count, and picks the row's left
 * padding. The row count also comes from the presenter, so the presenter owns the data and this
 * adapter only wires the views.
 */
package com.baidu.input.emotion.type.emoji.soft.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.data.db.greendao.gen.EmojiBean;
import com.baidu.input.emotion.type.emoji.soft.EmojiSoftContract;
import com.baidu.input.emotion.util.Global;

import java.util.List;

public class EmojiNestAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private EmojiSoftContract.Presenter presenter;
    /**
     * Position of the most recent bind; setItems reads it for the padding choice, so it matches
     * the row being bound only while that bind is in progress.
     */
    private int currentPosition;

    public EmojiNestAdapter(Context context, EmojiSoftContract.Presenter presenter) {
        this.mContext = context;
        this.presenter = presenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNestViewHolder(parent, viewType);
    }

    public EmojiNestViewHolder createNestViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_nest_recycler_view, parent, false);
        return new EmojiNestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNestViewHolder((EmojiNestViewHolder) holder, position);
    }

    /**
     * The position is stored before delegating so that a setItems call made from inside
     * bindNestItemView sees this row's position.
     */
    public void bindNestViewHolder(EmojiNestViewHolder holder, int position) {
        currentPosition = position;
        presenter.bindNestItemView(holder, position);
    }

    @Override
    public int getItemCount() {
        return presenter.getNestItemCount();
    }

    class EmojiNestViewHolder extends RecyclerView.ViewHolder implements EmojiSoftContract.NestItemView {
        final RecyclerView subTypeRecyclerView;

        public EmojiNestViewHolder(View itemView) {
            super(itemView);
            subTypeRecyclerView = (RecyclerView) itemView.findViewById(R.id.emoji_subtype_recycler_view);
            // With horizontal orientation the span count of 5 is the number of rows; items fill a
            // column of five before moving right.
            RecyclerView.LayoutManager manager = new GridLayoutManager(itemView.getContext(), 5, GridLayoutManager.HORIZONTAL, false);
            manager.setAutoMeasureEnabled(true);
            subTypeRecyclerView.setLayoutManager(manager);
        }

        @Override
        public void setItems(List<EmojiBean> items) {
            // A recycled holder keeps its inner adapter, so only the first setItems creates one
            // and later calls just reset the count and refresh.
            EmojiShowAdapter adapter = (EmojiShowAdapter) subTypeRecyclerView.getAdapter();
            if(adapter == null) {
                adapter = new EmojiShowAdapter(mContext, presenter);
                subTypeRecyclerView.setAdapter(adapter);
            }
            // Only the size is passed on; the inner adapter binds each cell by asking the
            // presenter, not from this list.
            adapter.setItemCount(items.size());
            adapter.notifyDataSetChanged();

            subTypeRecyclerView.getLayoutParams().width = RecyclerView.LayoutParams.WRAP_CONTENT;

            if(presenter.needLeftPadding(currentPosition)) {
                // The padding equals one image width in EmojiShowAdapter (0.196 of the unit); with
                // a unit of 500 the row is shifted by 98 px.
                subTypeRecyclerView.setPadding((int)(Global.scrollOffsetUnit * 0.196), 0, 0, 0);
            } else {
                subTypeRecyclerView.setPadding(0, 0, 0, 0);
            }
        }
    }
}
