/*
 * A Lottie view that wraps its click listener so each click cancels and restarts the animation
 * before the caller's listener runs. Even a null listener leaves a click handler that plays the
 * animation.
 */
package com.baidu.input.ai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

public class AnimationKeyView extends LottieAnimationView {
    public AnimationKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                cancelAnimation();//先取消之前的动画
                playAnimation();//播放新的动画
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
