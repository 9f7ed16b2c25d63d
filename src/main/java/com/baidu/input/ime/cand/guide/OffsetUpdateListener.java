/*
 * Maps each animated value onto the guide animation's shared fields, then redraws the candidate
 * view.
 */
package com.baidu.input.ime.cand.guide;

import android.animation.ValueAnimator;

import com.baidu.input.pub.Global;

class OffsetUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    EmojiSearchGuideAnim anim;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Value 0.4 gives 0.4 times maxOffset, fade alpha 153 and glow alpha 102.
        anim.offset = (float) animation.getAnimatedValue() * anim.maxOffset ;
        anim.fadeAlpha = (1-(float) animation.getAnimatedValue()) * 255;
        anim.glowAlpha = (float) animation.getAnimatedValue() * 255;
        Global.imeService.candidateView.invalidate();
    }
}
