/*
 * Supplies the square feed's RecyclerView items on top of LoadMoreAdapter. It picks the square
 * item layouts and builds ARSquareItemViewHolder for both plain and video rows. It records a
 * statistics entry on each bind and drives each video holder's player through the row lifecycle.
 * The presenter's scroll listener sets the scrolling flag through setScrolling, and bind time
 * reads it so rows bound mid-scroll start paused. Detaching a row pauses its player, and recycling
 * passes the player to onRecycle.
 */
package com.baidu.input.emotion.type.ar.presenter.square;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.arview.ViewHolderContract;
import com.baidu.input.emotion.type.ar.arview.ardetailitem.ARSquareItemViewHolder;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.presenter.LoadMoreAdapter;
import com.baidu.input.emotion.type.ar.statistics.StatisticsManager;

import java.util.List;

public class SquareAdapter extends LoadMoreAdapter {

    /**
     * True while the list is dragging or settling; it changes only through setScrolling.
     */
    private boolean scrolling;

    public SquareAdapter(Context context, List<ArBaseBean> beans) {
        super(context, beans);
        this.scrolling = false;
    }

    @Override
    public int getNormalLayoutId() {
        return R.layout.ar_square_item;
    }

    @Override
    public int getVideoLayoutId() {
        return R.layout.ar_square_item_video;
    }

    @Override
    public RecyclerView.ViewHolder createNormalViewHolder(View view) {
        return new ARSquareItemViewHolder(context, view, 257);
    }

    @Override
    public RecyclerView.ViewHolder createVideoViewHolder(View view) {
        // 258 is the view type that bindContentViewHolder checks before it reaches for the video
        // player.
        return new ARSquareItemViewHolder(context, view, 258);
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.bindContentViewHolder(holder, position);
        // Each bind, including a rebind of the same row, records the item id under code 19.
        // StatisticsBeanFactory maps that code to a wrapper with action 1 and page 3, which keeps
        // repeated ids.
        StatisticsManager.record(getItem(position).getId(), 19);
        // Only rows of the video view type reach the player cast. A row bound while the list
        // scrolls gets setPause(true), and one bound at rest gets setPause(false).
        if (getContentViewType(position) == 258) {
            ((ViewHolderContract) holder).getVideoPlayer().setPause(scrolling);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The null check lets square holders that return no player pass through untouched.
        if (holder instanceof ARSquareItemViewHolder &&
                ((ViewHolderContract) holder).getVideoPlayer() != null) {
            ((ViewHolderContract) holder).getVideoPlayer().pause();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Recycling hands the player to onRecycle, whereas detaching only pauses it.
        if (holder instanceof ARSquareItemViewHolder &&
                ((ViewHolderContract) holder).getVideoPlayer() != null) {
            ((ViewHolderContract) holder).getVideoPlayer().onRecycle();
        }
    }

    @Override
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

}
