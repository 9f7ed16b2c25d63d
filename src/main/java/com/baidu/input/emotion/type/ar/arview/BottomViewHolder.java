/*
 * Looks up a container, a title text and a Lottie animation once per row, so code binding the row
 * can update these public fields without repeated findViewById calls.
 */
package com.baidu.input.emotion.type.ar.arview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.input.emotion.R;

/**
 * 底部加载布局viewholder
 */
public class BottomViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout container;
    public TextView titleView;
    public LottieAnimationView loadingView;

    public BottomViewHolder(View itemView) {
        super(itemView);
        container = (RelativeLayout) itemView.findViewById(R.id.bottom_container);
        titleView = (TextView) itemView.findViewById(R.id.bottom_title);
        loadingView = (LottieAnimationView) itemView.findViewById(R.id.bottom_loading);
    }
}
