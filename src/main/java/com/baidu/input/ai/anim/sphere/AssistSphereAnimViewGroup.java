package com.baidu.input.ai.anim.sphere;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.ai.anim.AnimCallback;
import com.baidu.input.ai.anim.IAssistAnim;

/**
 * The small-sphere assistant animation: while listening a sphere breathes with the voice volume,
 * while loading it pulses steadily, and ending shrinks it away.
 */
public class AssistSphereAnimViewGroup extends RelativeLayout implements IAssistAnim {

    private static final long PULSE_MILLIS = 800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AnimCallback callback;
    private ValueAnimator animator;
    private boolean running;
    private float scale;
    private float volumeScale;

    public AssistSphereAnimViewGroup(Context context) {
        super(context);
        setWillNotDraw(false);
        paint.setColor(Color.rgb(0x4e, 0x6e, 0xf2));
        // The touch area the assistant looks up in its animation group (assistant_anim_controller).
        View controller = new View(context);
        controller.setId(R.id.assistant_anim_controller);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void startAnimGroup() {
        running = true;
        animate(0f, 1f, 0, null);
    }

    @Override
    public void startAGLoading() {
        if (!running) {
            return;
        }
        animate(0.8f, 1f, ValueAnimator.INFINITE, null);
    }

    @Override
    public void endAnimGroup() {
        if (!running) {
            return;
        }
        running = false;
        animate(scale, 0f, 0, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    private void animate(float from, float to, int repeat, final Runnable onEnd) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(PULSE_MILLIS);
        animator.setRepeatCount(repeat);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (onEnd != null) {
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    onEnd.run();
                }
            });
        }
        animator.start();
    }

    @Override
    public void releaseAnim() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        running = false;
        scale = 0f;
    }

    @Override
    public void setAnimCallback(AnimCallback callback) {
        this.callback = callback;
    }

    /**
     * volume runs from 0 to 100 and swells the sphere by up to a quarter.
     */
    @Override
    public void setVoiceVolume(int volume) {
        volumeScale = Math.max(0, Math.min(100, volume)) / 400f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 4f * scale * (1f + volumeScale);
        if (radius > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
