/*
 * Draws a voice-input animation: three filled sine-wave bands behind a Lottie animation, both
 * driven by recognizer UI callbacks. setAnimationPlaying(true) rebuilds four chained animators and
 * starts a timer that shifts the wave phase and redraws. The animators each play a slice of Lottie
 * progress: start 0.89→1.0, enter 0→0.16, loop 0.16→0.625, exit 0.625→0.89. Recognizing starts
 * enter, which hands off to the endless loop, or straight to exit when an error flag is set. Error
 * and finish callbacks end the loop after its current cycle so exit runs. setVolume feeds the wave
 * heights that onDraw reads.
 */
package com.baidu.input.ai.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.DensityUtils2;
import com.baidu.input.R;
import com.baidu.input.ime.voicerecognize.ui.IVoiceAreaUIState;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

// 声音动效
public class VoiceAnimationView extends LottieAnimationView implements IVoiceAreaUIState {
    /**
     * Horizontal gap in px between sampled wave points; phaseStep is added to phase on each timer
     * tick, which scrolls the waves sideways.
     */
    private static final float waveStep = DensityUtils2.dpToPxDouble(2.5);
    private static final float phaseStep = DensityUtils2.dpToPx(10.0f);
    /**
     * Per-wave band thickness at the view centre, tapering to zero at the band ends; half of it is
     * also subtracted from the wave height.
     */
    private static final float waveAmplitude1 = DensityUtils2.dpToPx(5.0f);
    private static final float waveAmplitude2 = DensityUtils2.dpToPx(3.0f);
    private static final float waveAmplitude3 = DensityUtils2.dpToPx(1.0f);
    /**
     * Half-period in px for each wave, since drawWave takes the sine of (x + phase) / period * PI.
     */
    private static final float wavePeriod1 = DensityUtils2.dpToPx(160.0f);
    private static final float wavePeriod2 = DensityUtils2.dpToPx(170.0f);
    private static final float wavePeriod3 = DensityUtils2.dpToPx(180.0f);
    /**
     * Peak height in px of each wave at level 1.0, multiplied by the current entry of
     * randomLevels.
     */
    private static final float waveScale1 = DensityUtils2.dpToPx(26.0f);
    private static final float waveScale2 = DensityUtils2.dpToPxDouble(19.5);
    private static final float waveScale3 = DensityUtils2.dpToPx(13.0f);
    /**
     * Horizontal insets of the second and third bands and of their gradients, so those bands are
     * shorter than the first.
     */
    private static final float edgeInset1 = DensityUtils2.dpToPx(4.0f);
    private static final float edgeInset2 = DensityUtils2.dpToPx(46.0f);

    /**
     * Edge, centre and edge gradient colors; the two-argument constructor replaces them from XML
     * attributes 1 to 3.
     */
    private int[] gradientColors = new int[]{Color.parseColor("#f6f6f6"), Color.parseColor("#1f1f1f"), Color.parseColor("#f6f6f6")};

    /**
     * Built in onSizeChanged from the current width, one per band; until then they are null and
     * the bands draw with the plain paint color.
     */
    private LinearGradient shaderFull;
    private LinearGradient shaderInset1;
    private LinearGradient shaderInset2;

    private AnimationListener animationListener;

    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private ValueAnimator startAnimator;
    private ValueAnimator enterAnimator;
    private ValueAnimator loopAnimator;
    private ValueAnimator exitAnimator;
    /**
     * Enter animator value from 0 to 1; onDraw uses it to fade the waves out and shrink them
     * toward the centre.
     */
    private float enterProgress;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every band on every frame; drawWave resets it first.
     */
    private Path wavePath = new Path();

    private Timer timer;
    /**
     * Written by the timer thread and read by onDraw on the UI thread.
     */
    private int phase;
    /**
     * Picks the entry of randomLevels that drives the waves; setVolume sets it to 0 and onDraw
     * moves it to 1, where it stays.
     */
    private int sampleIndex;
    /**
     * Entry 0 is the previous smoothed level and entry 1 is halfway toward the new volume, as
     * filled by setVolume.
     */
    private float[] randomLevels = new float[2];
    /**
     * Holds the bottom-edge y values while the top edge is traced, so they can be added in reverse
     * to close the band.
     */
    private ArrayList<Float> pointBuffer = new ArrayList<>();
    private float volumeLevel;
    private float smoothedVolume;

    // 是否开启动画
    private boolean animationEnabled;
    // 识别中
    private boolean isRecognizing;
    // recognition animation和error animation之间切换, true为error animation, false为recognition animation
    private boolean isError;
    // 整个动画结束
    private boolean isFinished;

    public VoiceAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String resourceName = null;
        if (attrs != null) {
            // Attribute 0 names the Lottie animation; a missing name falls back in loadAnimation.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VoiceAnimationView);
            resourceName = a.getString(0);
            gradientColors[0] = a.getColor(1, Color.parseColor("#f6f6f6"));
            gradientColors[1] = a.getColor(2, Color.parseColor("#1f1f1f"));
            gradientColors[2] = a.getColor(3, Color.parseColor("#f6f6f6"));
            a.recycle();
        }
        loadAnimation(resourceName);
    }

    public VoiceAnimationView(Context context) {
        super(context);
        loadAnimation(null);
    }

    /**
     * Keeps the view hidden until playback starts; a null or empty name loads the default wave
     * animation.
     */
    private void loadAnimation(String resourceName) {
        setVisibility(GONE);
        if (TextUtils.isEmpty(resourceName)) {
            resourceName = getResources().getString(R.string.assist_wave_anim);
        }
        setAnimation(resourceName);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // All three gradients run horizontally across the middle of the view, mirroring outside
        // their range.
        shaderFull = new LinearGradient(
                0f, h / 2f, w, h / 2f, gradientColors, null, Shader.TileMode.MIRROR);
        shaderInset1 = new LinearGradient(
                edgeInset1, h / 2f, w - edgeInset1, h / 2f, gradientColors, null, Shader.TileMode.MIRROR);
        shaderInset2 = new LinearGradient(
                edgeInset2, h / 2f, w - edgeInset2, h / 2f, gradientColors, null, Shader.TileMode.MIRROR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When the preference switch is off nothing is drawn, not even the Lottie frame.
        if (!animationEnabled) return;
        // During the start animator only the Lottie frame is drawn, with no waves.
        if (isStartRunning()) { //start
            super.onDraw(canvas);
            return;
        }
        // 0~1进场动画进度
        float progress = enterProgress;
        // Example: width 1000 and progress 0.5 give alpha 127 and inset 250, so the first band
        // spans 250 to 750; at progress 1 the span collapses to zero and drawWave returns early.
        float alpha = 255 * (1 - progress);
        // 左右边界缩进
        float inset = progress * getWidth() / 2f;
        // 波形
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);// 实心

        paint.setShader(shaderFull);
        paint.setAlpha((int) alpha);
        drawWave(canvas, inset, getWidth() - inset, 0.56548667f, wavePeriod1, waveScale1, waveAmplitude1);

        paint.setShader(shaderInset1);
        paint.setAlpha((int) (alpha * 0.6f));
        drawWave(canvas, inset + edgeInset1, getWidth() - inset - edgeInset1, 3.7070794f, wavePeriod2, waveScale2, waveAmplitude2);

        paint.setShader(shaderInset2);
        paint.setAlpha((int) (alpha * 0.3f));
        drawWave(canvas, inset + edgeInset2, getWidth() - inset - edgeInset2, 4.4924774f, wavePeriod3, waveScale3, waveAmplitude3);

        // After the start animator, the Lottie frame appears only while recognizing or in error.
        if (isRecognizing  || isError) {
            super.onDraw(canvas);
        }
        // After the first frame following setVolume, the index moves from 0 to 1 and stays there,
        // and smoothedVolume takes that level so the next setVolume eases on from it.
        if (++sampleIndex >= 2) sampleIndex = 1;
        smoothedVolume = randomLevels[sampleIndex];
    }

    private void drawWave(Canvas canvas,
                          float from, float to,
                          float phaseShift, float period, float waveScale, float amplitude) {
        // Only spans that cover the horizontal centre are drawn, since the taper below is measured
        // from the centre.
        if (from > getWidth() / 2f || to < getWidth() / 2f) return;
        float width = to - from;
        if (width <= 0) return;
        canvas.save();
        wavePath.reset();
        pointBuffer.clear();
        for (float x = from; x < to; x += waveStep) {
            // 缩进补偿
            float inset;
            if (x < getWidth() / 2f) {
                // Thickness rises linearly from 0 at the left end to the full amplitude at the
                // centre, then falls back to 0 at the right end.
                inset = (x - from) / (width / 2) * amplitude;
            } else {
                inset = (1 - (x - getWidth() / 2f) / (width / 2)) * amplitude;
            }
            // Example: scale 26 dp, level 0.35 and amplitude 5 dp give a peak of 26*0.35 - 2.5 =
            // 6.6 dp around the vertical centre.
            float wave = waveScale * randomLevels[sampleIndex] - amplitude / 2;
            float y = (float) (wave * Math.sin((x + phase) / period * Math.PI + phaseShift) + getHeight() / 2f);
            if (x == from) {
                wavePath.moveTo(x, y - inset / 2);
            } else {
                wavePath.lineTo(x, y - inset / 2);
            }
            // The top edge sits half the thickness above the wave and the bottom edge half below
            // it.
            pointBuffer.add(y + inset / 2);
        }
        // Traces the bottom edge right to left, stepping x back from `to` by waveStep, so the path
        // closes into a filled band.
        for (int i = pointBuffer.size() - 1; i >= 0; i--) {
            wavePath.lineTo(to, pointBuffer.get(i));
            to -= waveStep;
        }
        wavePath.close();
        canvas.drawPath(wavePath, paint);
        canvas.restore();
    }

    //开始调用
    public void setAnimationPlaying(boolean isPlaying) {
        // 动画开关
        animationEnabled = PreferenceManager.mmkvPreference.getBoolean("switch_anim_debug", true);
        // resetState nulls all four animators and the timer, so each call below builds them fresh;
        // a false argument therefore only stops and hides the view.
        resetState();
        if (isPlaying) {
            if (timer != null) {
                timer.cancel();
            }
            // Daemon timer that fires every 34 ms from a background thread, hence postInvalidate.
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    phase += phaseStep;
                    // 非UI线程使用postInvalidate重绘
                    postInvalidate();
                }
            }, 0, 34);
            if (startAnimator == null) {
                // Plays the Lottie tail 0.89 to 1.0 over 308 ms: 0.89 + v * 0.11.
                startAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(308);
                startAnimator.addUpdateListener(
                        animation -> setProgress(0.89f + (float) animation.getAnimatedValue() * 0.110000014f));
            }
            if (enterAnimator == null) {
                // Plays Lottie 0 to 0.16 while setting enterProgress, which also fades and narrows
                // the waves.
                enterAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(448);
                enterAnimator.setInterpolator(interpolator);
                enterAnimator.addUpdateListener(animation -> {
                    enterProgress = (float) animation.getAnimatedValue();
                    setProgress(enterProgress * 0.16f);
                });
                enterAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (isStartRunning()) {
                            startAnimator.cancel();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // At the end of enter, goes to exit if an error was already reported,
                        // otherwise to the looping recognition segment.
                        if (exitAnimator != null && isError) {
                            exitAnimator.start();
                        } else if (loopAnimator != null) {
                            if (Global.isDebug()) {
                                Log.i("VoiceAnimationView", "mRecognitionAnimation start");
                            }
                            loopAnimator.start();
                        }
                    }
                });
            }
            if (loopAnimator == null) {
                // Repeats Lottie 0.16 to 0.625 until an error or finish callback sets the repeat
                // count to 0; its end then starts exit.
                loopAnimator = ValueAnimator.ofFloat(0.16f, 0.625f);
                loopAnimator.setDuration(1302);
                loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
                loopAnimator.addUpdateListener(animation ->
                        setProgress((float) animation.getAnimatedValue()));
                loopAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (isStartRunning()) {
                            startAnimator.cancel();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (exitAnimator != null) {
                            exitAnimator.start();
                        }
                    }
                });
            }
            if (exitAnimator == null) {
                // Plays Lottie 0.625 to 0.89, then finishAnimation resets everything.
                exitAnimator = ValueAnimator.ofFloat(0.625f, 0.89f).setDuration(741);
                exitAnimator.addUpdateListener(animation ->
                        setProgress((float) animation.getAnimatedValue()));
                exitAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (isStartRunning()) {
                            startAnimator.cancel();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finishAnimation();
                    }
                });
            }
            setVisibility(VISIBLE);
            if (animationListener != null) {
                animationListener.onAnimationStart();
            }
            // Restarts the start segment from its beginning even if it is already running.
            if (startAnimator.isRunning()) {
                startAnimator.cancel();
            }
            startAnimator.start();
        }
    }

    /**
     * Returns to the idle state: flags and levels cleared, timer stopped, animators dropped, view
     * hidden.
     */
    private void resetState() {
        phase = 0;
        enterProgress = 0;
        isError = false;
        isRecognizing = false;
        isFinished = false;
        smoothedVolume = 0f;
        volumeLevel = 0f;
        if (timer != null) timer.cancel();
        timer = null;
        if (isStartRunning()) startAnimator.cancel();
        startAnimator = null;
        // Listeners are removed before cancel because cancel calls onAnimationEnd, which would
        // otherwise start the next animator or finish again.
        if (isEnterRunning()) { enterAnimator.removeAllListeners(); enterAnimator.cancel(); }
        enterAnimator = null;
        if (isLoopRunning()) { loopAnimator.removeAllListeners(); loopAnimator.cancel(); }
        loopAnimator = null;
        if (isExitRunning()) { exitAnimator.removeAllListeners(); exitAnimator.cancel(); }
        exitAnimator = null;
        setVisibility(GONE);
    }

    private boolean isStartRunning() {
        return startAnimator != null && startAnimator.isRunning();
    }

    private boolean isEnterRunning() {
        return enterAnimator != null && enterAnimator.isRunning();
    }

    private boolean isLoopRunning() {
        return loopAnimator != null && loopAnimator.isRunning();
    }

    private boolean isExitRunning() {
        return exitAnimator != null && exitAnimator.isRunning();
    }

    /**
     * Does nothing unless a listener is set, so without one the view is neither reset nor hidden.
     */
    private void finishAnimation() {
        if (animationListener != null) {
            resetState();
            animationListener.onAnimationEnd();
            setVisibility(GONE);
        }
    }

    /**
     * Maps volume to 0..1 by dividing by 1000 and clamping. Example: smoothed 0.2 and volume 500
     * give levels [0.2, 0.35]; volume 900 caps the rise at 0.3, giving the same result. A drop is
     * not capped.
     */
    public void setVolume(int volume) {
        volumeLevel = volume / 1000f;
        if (volumeLevel > 1) {
            volumeLevel = 1f;
        }
        for (int i = 0; i < randomLevels.length; i++) {
            // An unchanged level fills both entries with a small random value between 0.01 and
            // 0.06, so the waves keep moving during silence.
            if (volumeLevel == smoothedVolume) { // 无波动，生成随机波形
                randomLevels[i] = (float) (0.01f + Math.random() * 0.05f);
                continue;
            }
            float change = volumeLevel - smoothedVolume;
            // 平滑处理
            if (change > 0.3f) { // delta上限0.3
                change = 0.3f;
            }
            randomLevels[i] = smoothedVolume + change * i / 2;
        }
        sampleIndex = 0; // RandomLevels从新的下标开始消耗
    }

    public void setAnimatorListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    // 更新动画监听
    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    // 更新UI回调
    @Override
    public void onUpdateInitialUIState(boolean needRestoreCandidates) {
        // Finishes at once only when no recognition or error sequence is under way; otherwise
        // exit's end finishes it.
        if (!isError && !isRecognizing) {
            finishAnimation();
        }
    }

    @Override
    public void onUpdatePreparingUIState() {
        // Starting only while not visible keeps a repeated preparing callback from restarting
        // playback.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            setAnimationPlaying(true);
        }
    }

    @Override
    public void onUpdateListeningUIState() {

    }

    @Override
    public void onUpdateListeningUIState(int volume, int volumeThreshold) {
        setVolume(volume);
    }

    @Override
    public void onUpdateRecognizingUIState(boolean removeCommaAndPeriodDuringRecog) {
        // Enter runs only if playback was started, since the animators are null after a reset.
        isRecognizing = true;
        isError = false;
        if (enterAnimator != null) {
            enterAnimator.start();
        }
    }

    @Override
    public void onUpdateCancelingUIState() {

    }

    @Override
    public void onUpdateCancelImplemented() {

    }

    @Override
    public void onUpdateErrorStateUI(String msg) {
        if (Global.isDebug()) {
            Log.i("VoiceAnimationView", "onUpdateErrorStateUI called");
        }
        isRecognizing = false;
        isError = true;

        if (isLoopRunning()) { // 循环执行到下一个动画后，要切换error Animation
            if (Global.isDebug()) {
                Log.i("VoiceAnimationView", "mRecognitionAnimation setRepeatCount 0");
            }
            // With the repeat count at 0 the loop ends after its current cycle, and its end
            // listener runs exit.
            loopAnimator.setRepeatCount(0);// 循环次数设置为0，继续执行到下一个动画，即结束动画
        } else if (enterAnimator != null && !isEnterRunning() && !isExitRunning()) {// 进行enter动画开始
            enterAnimator.start();
        }
    }

    @Override
    public void onUpdateErrorResetUIState() {
        if (Global.isDebug()) {
            Log.i("VoiceAnimationView", "onUpdateErrorResetUIState called");
        }
        isRecognizing = false;
        isError = true;

        if (isLoopRunning()) {// 循环执行到下一个动画后，要切换error Animation

            if (Global.isDebug()) {
                Log.i("VoiceAnimationView", "mRecognitionAnimation setRepeatCount 0");
            }
            loopAnimator.setRepeatCount(0);// 循环次数设置为0，继续执行到下一个动画，即结束动画

        } else if (enterAnimator != null && !isEnterRunning() && !isExitRunning()) {// 进行enter动画开始
            enterAnimator.start();
        }
    }

    @Override
    public void onUpdateFinishStateUI() {
        if (Global.isDebug()) {
            Log.i("VoiceAnimationView", "onUpdateFinishStateUI called");
        }
        if (!isFinished) {
            isRecognizing = false;
            isError = true;

            if (isLoopRunning()) {// 循环执行到下一个动画后，要切换error Animation
                if (Global.isDebug()) {
                    Log.i("VoiceAnimationView", "mRecognitionAnimation setRepeatCount 0");
                }
                loopAnimator.setRepeatCount(0);// 循环次数设置为0，继续执行到下一个动画，即结束动画
            } else if (enterAnimator != null && !isEnterRunning() && !isExitRunning()) {// 进行enter动画开始
                enterAnimator.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the timer and all animators before the view leaves the window.
        setAnimationPlaying(false);
        super.onDetachedFromWindow();
    }
}
