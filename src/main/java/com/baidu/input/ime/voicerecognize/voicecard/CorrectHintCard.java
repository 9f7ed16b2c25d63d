package com.baidu.input.ime.voicerecognize.voicecard;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.baidu.input.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Short-lived correction hint whose height comes from hintHeight instead of the base 36% rule.
 * setHint fills in the text, shrinks hintHeight to 70% over 500 ms, and restarts a 3-second Timer
 * that calls remove(). remove() posts to the main looper and plays the exit animation once while
 * attached, removing the view when the animation ends; hideNow removes it at once. Every removal
 * path runs release(), which cancels the Timer.
 */
public class CorrectHintCard extends BaseVoiceCard {
    private Timer timer;
    private boolean removing;
    private boolean showing;
    /**
     * The height reported to measurement. It is updated on each animation frame along with a
     * layout request.
     */
    private int hintHeight;

    @Override
    protected void inflateContent() {
        inflate(getContext(), R.layout.voice_correct_hint, this);
    }

    @Override
    protected void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected int getRequiredHeight() {
        return hintHeight;
    }

    public void hideNow() {
        // Removes the card immediately without animation, and only while it is still in
        // mContainer.
        if (mContainer == getParent()) {
            mContainer.removeView(CorrectHintCard.this);
            showing = false;
            release();
        }
    }

    public void remove() {
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mContainer == getParent()) {
                    // The removing flag stops a second exit animation when remove() runs again
                    // mid-animation, for example from both the timer and an empty hint.
                    if (!removing) {
                        animateOut();
                        removing = true;
                    }
                } else {
                    release();
                }
            }
        });
    }

    final public void animateOut() {
        AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                R.anim.base_voice_card_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                release();
                final Handler handler = new Handler();
                // The removal is posted rather than done inside onAnimationEnd, and the attachment
                // check is repeated because the card may already have been removed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContainer == getParent()) {
                            mContainer.removeView(CorrectHintCard.this);
                            showing = false;
                            removing = false;
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        startAnimation(animation);
    }

    // api 必须是ui 线程调用
    public void setHint(CharSequence tip) {
        if (TextUtils.isEmpty(tip)) {
            remove();
        } else {
            TextView tvContent = (TextView) findViewById(R.id.tv_correct_hint_content);
            tvContent.setText(tip);
            findViewById(R.id.tv_correct_hint_title).setVisibility(View.GONE);

            ValueAnimator animator =
                    ValueAnimator.ofInt(hintHeight, (int) (hintHeight * 0.7f));
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    hintHeight = (Integer) animation.getAnimatedValue();
                    requestLayout();
                }
            });
            animator.start();

            // 3秒自动消失
            release();
            // The release() just before this cancels any earlier timer, so only the latest hint's
            // countdown runs.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer thread; remove() moves its work to the main looper.
                    remove();
                }
            }, 3000);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void showOnScreen() {
        // showing is set before the base method adds the view.
        showing = true;
        super.showOnScreen();
    }

    protected CorrectHintCard(Context context, Rect rect, ViewGroup container) {
        super(context, rect, container);
        // The base constructor does not inflate content, so this subclass does it here.
        inflateContent();
    }
}
