/*
 * Tells a RecyclerView SortedList how to order, identify and diff MyAREmotionBean items, with the
 * newest sort time first.
 */
package com.baidu.input.emotion.type.ar.model;

import android.support.v7.widget.RecyclerView;

import android.support.v7.widget.util.SortedListAdapterCallback;

public class MyEmotionListCallback extends SortedListAdapterCallback<MyAREmotionBean> {

    public MyEmotionListCallback(
        RecyclerView.Adapter adapter) {
        super(adapter);
    }

    @Override
    public int compare(MyAREmotionBean o1, MyAREmotionBean o2) {
        // Compares o2 to o1, so a larger sort time sorts earlier; a null sort time on o2 throws
        // here.
        return o2.getSortTime().compareTo(o1.getSortTime());
    }

    @Override
    public boolean areContentsTheSame(MyAREmotionBean oldItem, MyAREmotionBean newItem) {
        // getPreviewUrl may read and fill the video cache, so this check can have side effects.
        return oldItem.getCacheKey().equals(newItem.getCacheKey())
               && oldItem.getSourceType() == newItem.getSourceType()
               && oldItem.getCount() == newItem.getCount()
               && oldItem.getEmojiType() == newItem.getEmojiType()
               && oldItem.isChecked() == newItem.isChecked()
               && oldItem.getSortTime().equals(newItem.getSortTime())
               && oldItem.getPreviewUrl().equals(newItem.getPreviewUrl())
               && oldItem.getImageUrl().equals(newItem.getImageUrl());
    }

    @Override
    public boolean areItemsTheSame(MyAREmotionBean oldItem, MyAREmotionBean newItem) {
        // Identity rests only on the cache key, so two beans with equal keys count as one entry.
        return oldItem.getCacheKey().equals(newItem.getCacheKey());
    }
}
