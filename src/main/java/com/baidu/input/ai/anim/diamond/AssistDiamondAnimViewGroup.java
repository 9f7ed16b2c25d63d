/*
 * Runs a staged voice-assistant animation as a small state machine over four child views inflated
 * from one layout: a Lottie start view that an endless loop animator scrubs while idle, a diamond
 * view that reacts to voice volume, a glow view and a finish view. startAnimGroup moves from idle
 * through intro into loop. startAGLoading and endAnimGroup either act at once or only set the
 * loading or ending flag, which the animation-end listeners read later to choose the next stage.
 * The finishing stages run through playFinishAnim into resetToIdle, which clears both flags,
 * restarts the idle loop and reports onComplete. releaseAnim stops the loop and keeps resetToIdle
 * from restarting it until the next intro begins.
 */
package com.baidu.input.ai.anim.diamond;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.input.R;
import com.baidu.input.ai.anim.AnimCallback;
import com.baidu.input.ai.anim.IAssistAnim;

public class AssistDiamondAnimViewGroup extends RelativeLayout implements IAssistAnim {
    private AssistDiamondAnimView diamondView;
    private LottieAnimationView startView;
    private LottieAnimationView glowView;
    private LottieAnimationView finishView;
    private ValueAnimator loopAnimator;

    /**
     * Holds one of the seven state constants below; startIntroAnim, fadeOutGlow, startAGLoading
     * and endAnimGroup branch on it.
     */
    private int state = 0;
    private final int stateIdle = 0;
    private final int stateIntro = 1;
    private final int stateLoop = 2;
    private final int stateTransition = 3;
    private final int stateGlowIn = 4;
    private final int stateGlowShown = 5;
    private final int stateGlowOut = 6;
    private AnimCallback callback;
    /**
     * Set by releaseAnim and cleared only when an intro starts; while it is true, resetToIdle does
     * not restart the existing loop animator.
     */
    private boolean released = false;

    /**
     * Requests recorded while a stage is still animating and read by the animation-end listeners;
     * both are cleared only in resetToIdle.
     */
    boolean loading = false;
    boolean ending = false;

    public AssistDiamondAnimViewGroup(Context context) {
        this(context, null);
    }

    public AssistDiamondAnimViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssistDiamondAnimViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.rg_assist_diamond_anim_view, this, false);
        diamondView = view.findViewById(R.id.assist_diamond_anim_view);
        startView = view.findViewById(R.id.assistDiamondAnimViewStage0);
        glowView = view.findViewById(R.id.assistDiamondAnimViewStage5);
        finishView = view.findViewById(R.id.assistDiamondAnimViewStage6);
        // Runs before any callback can be set, so no onComplete fires here; it also creates and
        // starts the idle loop animator on first use.
        resetToIdle();
        addView(view);
    }

    @Override
    public void setAnimCallback(AnimCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setVoiceVolume(int volume) {
        // Maps the raw volume to four levels using strict thresholds, e.g. 1200 gives 20, 2500
        // gives 40, and exactly 1000 gives 0.
        int voiceValue = 0;
        if (volume > 2000) {
            voiceValue = 40;
        } else if (volume > 1500) {
            voiceValue = 30;
        } else if (volume > 1000) {
            voiceValue = 20;
        }
        diamondView.setVoiceValue(voiceValue);
    }

    /**
     * A 300 ms timer with no visual of its own. The ending flag is read when it finishes, so an
     * endAnimGroup arriving during the transition also routes to playEndAnim.
     */
    private void startTransition(final boolean fromEnd) {
        state = stateTransition;
        ValueAnimator vAnim = ValueAnimator.ofFloat(0f, 1f);
        vAnim.setDuration(300);
        vAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (ending) {
                    playEndAnim();
                } else {
                    fadeInGlow(fromEnd);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        vAnim.start();
    }

    /**
     * Fades the glow in over 300 ms. Once shown it fades straight out if the transition came from
     * an end request or ending was set meanwhile; otherwise it waits in the shown state until
     * endAnimGroup calls fadeOutGlow.
     */
    private void fadeInGlow(final boolean fromEnd) {
        state = stateGlowIn;
        AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
        alphaAnim.setDuration(300);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                glowView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                state = stateGlowShown;
                if (fromEnd || ending) {
                    fadeOutGlow();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        glowView.startAnimation(alphaAnim);
    }

    private void fadeOutGlow() {
        // Only the shown state starts a fade-out, so repeated calls and calls during fade-in do
        // nothing.
        if (state == stateGlowOut) {
            return;
        }
        if (state == stateGlowShown) {
            // Drops the finished fade-in so the fade-out replaces it; fillAfter keeps the glow
            // transparent, and the finish animation starts at once, overlapping the fade.
            glowView.clearAnimation();
            state = stateGlowOut;
            AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
            alphaAnim.setDuration(300);
            alphaAnim.setFillAfter(true);
            glowView.startAnimation(alphaAnim);
            playFinishAnim(0);
        }
    }

    private void startIntroAnim() {
        // Only an idle group can start, so repeated startAnimGroup calls are ignored until
        // resetToIdle.
        if (state == stateIdle) {
            state = stateIntro;
            released = false;
            // The start view fades from 0.5 to 0 over 300 ms and stays hidden through fillAfter.
            // The diamond fades from 0.5 to 1 in 200 ms, so the listener below fires before the
            // start fade ends.
            AlphaAnimation alphaStartAnim = new AlphaAnimation(0.5f, 0f);
            alphaStartAnim.setDuration(300);
            alphaStartAnim.setFillBefore(false);
            alphaStartAnim.setFillAfter(true);
            startView.startAnimation(alphaStartAnim);
            AlphaAnimation alphaDiamondAnim = new AlphaAnimation(0.5f, 1f);
            alphaDiamondAnim.setDuration(200);
            alphaDiamondAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Both flags may be set during the intro, and ending takes priority; with
                    // neither set, the start view is hidden, the idle scrubbing stops and the
                    // diamond's own loop begins.
                    if (ending) {
                        resetToIdle();
                    } else if (loading) {
                        playFinishAnim(0);
                    } else {
                        state = stateLoop;
                        startView.setVisibility(View.GONE);
                        loopAnimator.end();
                        diamondView.setVisibility(View.VISIBLE);
                        diamondView.restartAnim();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            diamondView.setVisibility(View.VISIBLE);
            diamondView.startAnimation(alphaDiamondAnim);
        }
    }

    /**
     * A 600 ms timer: its start swaps the diamond for the finish Lottie and its end hides that
     * view and resets to idle; playEndAnim passes 100 ms so the finish begins after the glow
     * starts fading.
     */
    private void playFinishAnim(long delay) {
        ValueAnimator valueAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(600);
        valueAnim.setInterpolator(new LinearInterpolator());
        valueAnim.setRepeatCount(0);
        valueAnim.setStartDelay(delay);
        valueAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                diamondView.setVisibility(GONE);
                finishView.setVisibility(VISIBLE);
                finishView.playAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishView.setVisibility(GONE);
                resetToIdle();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnim.start();
    }

    private void resetToIdle() {
        // Resets state and clears both flags so a new intro can begin, and notifies the callback
        // on every reset.
        state = stateIdle;
        diamondView.endAnim();
        ending = false;
        loading = false;
        startView.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.onComplete();
        }
        // A zero-duration fill-after animation restores the full opacity that the intro's
        // fill-after fade left at 0.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(0);
        alphaAnimation.setFillBefore(false);
        alphaAnimation.setFillAfter(true);
        startView.startAnimation(alphaAnimation);
        // The loop animator is created once and reused; later resets only restart it, and skip
        // that while released.
        if (loopAnimator != null) {
            if (!released) {
                loopAnimator.start();
            }
        } else {
            loopAnimator = ValueAnimator.ofFloat(0f, 1f);
            // With 3000 ms linear, infinite and REVERSE, the start view's progress sweeps 0 to 1
            // and back every 6 seconds.
            loopAnimator.setDuration(3000);
            loopAnimator.setInterpolator(new LinearInterpolator());
            loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loopAnimator.setRepeatMode(ValueAnimator.REVERSE);
            loopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (float) animation.getAnimatedValue();
                    startView.setProgress(currentValue);
                }
            });
            loopAnimator.start();
        }
    }

    private void playEndAnim() {
        // The end path: a 500 ms glow fade-in followed unconditionally by a 300 ms fade-out, with
        // the finish animation delayed by 100 ms.
        state = stateGlowIn;
        AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
        alphaAnim.setDuration(500);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                glowView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                state = stateGlowShown;
                glowView.clearAnimation();
                state = stateGlowOut;
                AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
                alphaAnim.setDuration(300);
                alphaAnim.setFillAfter(true);
                glowView.startAnimation(alphaAnim);
                playFinishAnim(100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        glowView.startAnimation(alphaAnim);
    }

    @Override
    public void startAnimGroup() {
        startIntroAnim();
    }

    @Override
    public void startAGLoading() {
        // Ignored when idle. During the intro only the flag is set, and the intro's listener then
        // jumps straight to playFinishAnim without the glow. In the loop, only the first request
        // stops the diamond and starts the transition. All later states ignore it.
        if (state == stateIdle) {
            return;
        }
        if (state == stateIntro) {
            loading = true;
        } else if (state == stateLoop) {
            if (!loading) {
                loading = true;
                diamondView.endAnim();
                startTransition(false);
            }
        } else if (state == stateTransition) {
        } else if (state == stateGlowIn) {
        } else if (state == stateGlowShown) {
        } else if (state == stateGlowOut) {
        }
    }

    @Override
    public void endAnimGroup() {
        // The checks are separate ifs, so a state changed by one branch can match a later one. For
        // example, the loop branch moves to the transition state and that branch sets ending
        // again; most states only record ending for the running listeners.
        if (state == stateIdle) {
            return;
        }
        if (state == stateIntro) {
            ending = true;
        }
        if (state == stateLoop) {
            ending = true;
            diamondView.endAnim();
            startTransition(true);
        }
        if (state == stateTransition) {
            ending = true;
        }
        if (state == stateGlowIn) {
            ending = true;
        }
        if (state == stateGlowShown) {
            ending = true;
            fadeOutGlow();
        }
        if (state == stateGlowOut) {
            ending = true;
        }
    }

    @Override
    public void releaseAnim() {
        // Stops the loop and cancels the Lottie animations but leaves state unchanged; the
        // released flag keeps resetToIdle from restarting the loop until startIntroAnim clears it.
        released = true;
        if (loopAnimator != null) {
            loopAnimator.cancel();
        }
        if (diamondView != null) {
            diamondView.release();
        }
        if (glowView != null) {
            glowView.cancelAnimation();
        }
        if (finishView != null) {
            finishView.cancelAnimation();
        }
    }
}
