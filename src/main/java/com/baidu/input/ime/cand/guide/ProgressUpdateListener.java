/*
 * Applies the same mapping as the offset listener, and also copies the raw animated value into
 * progress before redrawing.
 */
package com.baidu.input.ime.cand.guide;

import android.animation.ValueAnimator;

import com.baidu.input.pub.Global;

class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    EmojiSearchGuideAnim anim;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        anim.offset = (float) animation.getAnimatedValue() * anim.maxOffset ;
        anim.fadeAlpha = (1-(float) animation.getAnimatedValue()) * 255;
        anim.glowAlpha = (float) animation.getAnimatedValue() * 255;
        // The recording listener sets progress back to 0 when the set ends.
        anim.progress = (float)animation.getAnimatedValue();
        Global.imeService.candidateView.invalidate();
    }
}
