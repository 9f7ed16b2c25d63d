/*
 * Grid adapter for the rank list that chooses each item's layout from its bean type, sizes every
 * cell to the base class's itemHeight and itemWidth, and binds beans to ARRankItemViewHolder.
 * Beans of type 258 get the video layout and holder, whose player is set up muted and tells the
 * holder when it is prepared; all other beans use the normal layout. Each bind records a statistic
 * for the bean, and destroy empties the list and drops the context.
 */
package com.baidu.input.emotion.type.ar.presenter.rank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.arview.ViewHolderContract;
import com.baidu.input.emotion.type.ar.arview.rank.ARRankItemViewHolder;
import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonAdapter;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.statistics.StatisticsManager;
import com.baidu.input.emotion.type.ar.video.VideoPlayer;

import java.util.List;

/**
 * 用户榜列表的适配器
 *
 */

public class RankAdapter extends ArCommonAdapter {

    /**
     * The list given to the constructor is kept as is and appended to in place.
     */
    List<ArBaseBean> list;

    public RankAdapter(Context context, List<ArBaseBean> list) {
        super(context);
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 257 inflates the normal layout; any other type inflates the video layout.
        if (viewType == 257) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(getItemLayoutRes(), parent, false);
            viewHolder = createViewHolder(view);

            // The inflated size is overwritten so every cell matches itemWidth by itemHeight.
            view.getLayoutParams().height = itemHeight;
            view.getLayoutParams().width = itemWidth;
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(getVideoItemLayoutRes(), parent, false);
            viewHolder = createVideoViewHolder(view);
            view.getLayoutParams().height = itemHeight;
            view.getLayoutParams().width = itemWidth;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArBaseBean arBaseBean = list.get(position);
        // Uses the same mapping as getItemViewType, so the holder created for this position
        // matches the branch taken here.
        int type = resolveViewType(position);

        if (type == 257) {
            ((ViewHolderContract) holder).setBaseBean(arBaseBean, position);
        } else {
            ((ViewHolderContract) holder).setBaseBean(arBaseBean, position);

            // Video holders get a player that is given the bean, muted, and told to call
            // onResourceReady on the holder once prepared.
            VideoPlayer videoPlayer = ((ViewHolderContract) holder).getVideoPlayer();
            videoPlayer.setUp(arBaseBean, null);
            videoPlayer.setVoiceState(false);
            videoPlayer.setPreparedListener(new VideoPlayer.onVideoPreparedListener() {
                @Override
                public void onPrepared() {
                    ((ViewHolderContract) holder).onResourceReady();
                }
            });
        }

        // 每一个 item 绑定数据的时候发送数据统计
        StatisticsManager.record(arBaseBean.getId(), 20);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Playback stops when a rank holder with a player leaves the screen.
        if (holder instanceof ARRankItemViewHolder && ((ViewHolderContract) holder).getVideoPlayer() != null) {
            ((ViewHolderContract) holder).getVideoPlayer().pause();
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // A bean of type 258 maps to 258; any other type, say 0, maps to 257.
        switch (list.get(position).getType()) {
            case 258:
                viewType = 258;
                break;
            default:
                viewType = 257;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void appendData(List pListData, boolean refresh) {
        // A null list adopts the passed list itself; otherwise the items are added to the end.
        // With refresh false, the caller must notify the change.
        if (this.list != null) {
            this.list.addAll(pListData);
        } else {
            this.list = pListData;
        }

        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public void destroy() {
        // Empties the held list and clears the context reference.
        if (CollectionUtil.isNotEmpty(list)) {
            list.clear();
        }

        if (context != null) {
            context = null;
        }
    }

    private int resolveViewType(int position) {
        int viewType;
        switch (list.get(position).getType()) {
            case 258:
                viewType = 258;
                break;
            default:
                viewType = 257;
        }
        return viewType;
    }

    private int getItemLayoutRes() {
        return R.layout.ar_rank_item;
    }

    private int getVideoItemLayoutRes() {
        return R.layout.ar_rank_item_video;
    }

    private RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ARRankItemViewHolder(context, itemView, 257);
    }

    private RecyclerView.ViewHolder createVideoViewHolder(View itemView) {
        return new ARRankItemViewHolder(context, itemView, 258);
    }
}
