/*
 * Category tab adapter for the full-screen panel that differs from EmotionCateAdapter only in
 * inflating full_emotion_cate_item for each tab; onCreateViewHolder delegates to
 * createCateViewHolder so the layout choice lives in one method.
 */
package com.baidu.input.emotion.type.ar.armake.view.material.full.tab;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.view.scrollcate.view.EmotionCateAdapter;

public class FullEmotionCateAdapter extends EmotionCateAdapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCateViewHolder(parent, viewType);
    }

    public FullEmotionCateAdapter(Context context) {
        super(context);
    }

    @Override
    public EmotionCateVH createCateViewHolder(ViewGroup parent, int viewType) {
        // Not attached here; RecyclerView adds the item view itself.
        return new EmotionCateVH(LayoutInflater.from(context).inflate(R.layout.full_emotion_cate_item, parent, false));
    }
}
