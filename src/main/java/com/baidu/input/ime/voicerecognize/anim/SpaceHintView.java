package com.baidu.input.ime.voicerecognize.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 长按空格语音提示中的呼吸圆圈
 */
public class SpaceHintView extends View {

    private static final int BREATH_COUNT = 3;
    private static final long BREATH_DURATION = 600L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ObjectAnimator breathAnimator;

    public SpaceHintView(Context context) {
        this(context, null);
    }

    public SpaceHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x66478CFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }

    /**
     * 放大缩小若干次后调用 onEnd，被取消时不调用
     */
    public void startBreathAnimation(final Runnable onEnd) {
        cancelBreathAnimation();
        breathAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.15f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.15f, 1f));
        breathAnimator.setDuration(BREATH_DURATION);
        breathAnimator.setRepeatCount(BREATH_COUNT - 1);
        breathAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        breathAnimator.start();
    }

    public void cancelBreathAnimation() {
        if (breathAnimator != null) {
            breathAnimator.cancel();
            breathAnimator = null;
        }
    }
}
