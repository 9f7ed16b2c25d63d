/*
 * Supplies the standard layouts and holders for the load-more grid: ar_item with NormalViewHolder
 * for still items and ar_item_video with VideoViewHolder for video items. LoadMoreAdapter chooses
 * the pair for each position and sizes every inflated view; this subclass only fills in the four
 * factory methods.
 */
package com.baidu.input.emotion.type.ar.presenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.arview.NormalViewHolder;
import com.baidu.input.emotion.type.ar.arview.VideoViewHolder;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;

import java.util.List;

public class DefaultLoadMoreAdapter extends LoadMoreAdapter {
    public DefaultLoadMoreAdapter(Context context, List<ArBaseBean> list) {
        super(context, list);
    }

    @Override
    public int getNormalLayoutId() {
        return R.layout.ar_item;
    }

    @Override
    public int getVideoLayoutId() {
        return R.layout.ar_item_video;
    }

    @Override
    public RecyclerView.ViewHolder createNormalViewHolder(View view) {
        return new NormalViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createVideoViewHolder(View view) {
        return new VideoViewHolder(view);
    }

}
