/*
 * Supplies LoadMoreAdapter with the emoticon list's normal and video layouts and holders, and
 * keeps a map of the holders currently attached, keyed by their layout position at attach time.
 * Holders enter the map on attach and leave it on detach or recycle, where their video player is
 * paused or told to recycle. focusItemAt walks that map to focus one position and unfocus the
 * rest, and it does nothing until onAttachedToRecyclerView has stored the RecyclerView.
 */
package com.baidu.input.emotion.type.ar.presenter.emoticon;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.arview.ViewHolderContract;
import com.baidu.input.emotion.type.ar.arview.ardetailitem.AREmoticonItemViewHolder;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.presenter.LoadMoreAdapter;

import java.util.List;

/**
 * 表情包的適配器
 *
 */

public class EmoticonAdapter extends LoadMoreAdapter {
    /**
     * Attached emoticon holders keyed by layout position at attach time; a later holder attached
     * at the same position replaces the earlier entry.
     */
    private SparseArray<ViewHolderContract> viewHolders = new SparseArray<>(3);
    private RecyclerView recyclerView;

    public EmoticonAdapter(Context context, List<ArBaseBean> list) {
        super(context, list);
    }

    @Override
    public int getNormalLayoutId() {
        return R.layout.emoticon_item_layout;
    }

    @Override
    public int getVideoLayoutId() {
        return R.layout.emoticon_video_item_layout;
    }

    @Override
    public RecyclerView.ViewHolder createNormalViewHolder(View itemView) {
        // Tag 257 goes with the normal layout, and 258 goes with the video layout below.
        return new AREmoticonItemViewHolder(context, itemView, 257);
    }

    @Override
    public RecyclerView.ViewHolder createVideoViewHolder(View itemView) {
        return new AREmoticonItemViewHolder(context, itemView, 258);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (holder instanceof AREmoticonItemViewHolder) {
            // The holder is registered under its current position, and its voice icon is reset
            // every time it comes on screen.
            viewHolders.put(holder.getLayoutPosition(), (ViewHolderContract) holder);
            ((AREmoticonItemViewHolder) holder).resetVoiceIcon();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder instanceof AREmoticonItemViewHolder) {
            if (((AREmoticonItemViewHolder) holder).getVideoPlayer() != null) {
                ((ViewHolderContract) holder).getVideoPlayer().pause();
            }
            // Removal searches by value, which SparseArray compares with ==, because the holder's
            // position may have moved since it was keyed. A negative index means the holder is no
            // longer tracked, as when recycle follows detach.
            int index = viewHolders.indexOfValue((ViewHolderContract) holder);
            if (index >= 0) {
                viewHolders.removeAt(index);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof AREmoticonItemViewHolder) {
            if (((ViewHolderContract) holder).getVideoPlayer() != null) {
                ((ViewHolderContract) holder).getVideoPlayer().onRecycle();
            }
            int index = viewHolders.indexOfValue((ViewHolderContract) holder);
            if (index >= 0) {
                viewHolders.removeAt(index);
            }
        }
    }

    /**
     * Focuses the tracked holder whose key equals position and unfocuses every other one with its
     * own key. For example, keys 4, 5 and 6 with position 5 give onUnFocus(4), onFocus(5) and
     * onUnFocus(6). If no holder sits at position, all of them are unfocused.
     */
    void focusItemAt(int position) {
        if (recyclerView != null && viewHolders.size() != 0) {
            // 将所有获取焦点的 viewHolder 执行失焦操作
            // 将要获取焦点的 viewHolder 执行获取焦点操作
            for (int i = 0; i < viewHolders.size(); i++) {
                int pos = viewHolders.keyAt(i);

                if (pos == position) {
                    ViewHolderContract viewHolderContract = viewHolders.get(pos);
                    if (viewHolderContract != null) {
                        viewHolderContract.onFocus(position);
                    }
                } else {
                    ViewHolderContract viewHolderContract = viewHolders.get(pos);
                    if (viewHolderContract != null) {
                        viewHolderContract.onUnFocus(pos);
                    }
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }
}
