/*
 * Draws two gradient-stroked sine waves with a gradient fill between them, scaled by a sound level
 * from 0 to 100, and fades them out behind a shrinking mask. start() launches a TimerThread that
 * posts a message about every 16 ms to MainThreadHandler. On each message the handler rebuilds the
 * paths, invalidates the view and advances the phases. animateAmplitudeTo animates the drawn level
 * toward each new value over the time since the previous call. stop() lowers the level and
 * animates fillOffset, which narrows a masked rectangle from both sides; the timer keeps running,
 * so the waves still move while fading. Width and height are read from the parent on the first
 * draw after attachTo or reset.
 */
package com.baidu.input.ime.voicerecognize.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.baidu.input.R;
import com.baidu.input.pub.SysInfo;

import java.lang.ref.WeakReference;

public class VoiceSinWaveView extends View {

    /**
     * On the first level update lastUpdateTime is 0, so it is backdated by this amount, which
     * gives that first animation a 100 ms duration.
     */
    private static final long AMPLITUDE_LEVEL_USPEC_INTERVAL = 100;//首次更新振幅或时间差无效时使用的动画时长

    /**
     * Start value for the next amplitude animation; the update listener keeps it equal to
     * amplitude, so a cancelled animation resumes from the last drawn value instead of jumping.
     */
    private float targetAmplitude = 0f;
    /**
     * Drawn level from 0 to 100, written only by animator update listeners and read by
     * updatePaths.
     */
    private float amplitude = 0f;
    private long lastUpdateTime = 0;

    private Paint primaryPaint;//绘制主要图形路径的画笔
    private Paint secondaryPaint;//绘制第二个图形路径的画笔
    private Paint fillPaint;//第一、第二个路径之间填充渐变颜色的画笔
    private int primaryStrokeWidth = 2;//第一个波形的线宽
    private int secondaryStrokeWidth = 2;//第二个波形的线宽

    /**
     * Set in updateShaders as (mHeight - 4) / 2; for example, a height of 104 gives 50, so the
     * fill gradient spans y = 2 to y = 102.
     */
    private float amplitudeBase = 0f;//波形的相对高度（根据窗口高度调整后的相对高度）

    /**
     * A fraction, not pixels: level 50 gives 50 / 100 * 0.8 = 0.4, and any result below 0.05 is
     * raised to 0.05.
     */
    private float waveAmplitude = 0f;//波形真正的高度（根据窗口高度和当前声音振幅级别计算得出）

    private float secondaryAlpha = 0.5f;//第二个波形的透明度

    /**
     * Converted with SysInfo.dip2px on every loop pass in updatePaths to get the pixel step
     * between samples.
     */
    private int sampleStepDp = 2;//生成波形的正弦曲线时的采样步长

    private float primaryFrequency = 2f;//主要波形的频率

    private float secondaryFrequency = 1.6f;//次要波形的频率，与主要波形一起组成一个有魔性的波形

    /**
     * The two steps differ by 0.0006 rad per tick, so the two waves drift slowly against each
     * other instead of moving in lockstep.
     */
    private float primaryPhaseStep = -0.2f;//主要波形的相位变化步长

    private float secondaryPhaseStep = -0.1994f;//次要波形的相位变化步长

    private float primaryPhase = 0f;//主要波形相位初始值

    private float secondaryPhase = 3.5f;//次要波形相位初始值

    private long amplitudeDuration = 200;//振幅级别变化的动画时长

    private long fillDuration = 250;//波形FADE-OUT动画的时长

    private Path primaryPath;//主要波形绘制路径
    private Path secondaryPath;//次要波形绘制路径
    private Path fillPath;//填充渐变区域路径

    /**
     * Also selects the onDraw branch: direct drawing while true, masked fade while false.
     */
    private boolean running = false;//是否处于声音振幅的变化过程中

    private boolean quarterNotified = false;//FADE-OUT动画是否已经过了1/4位置

    /**
     * With SRC_IN, the cached wave image is kept only where the mask rectangle was drawn, weighted
     * by the mask's alpha.
     */
    private PorterDuffXfermode xfermode;
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private Paint maskPaint;
    /**
     * Inset of the mask rectangle from each side, animated from 0 to mWidth / 2 by stop().
     */
    private int fillOffset = 0;

    private LinearInterpolator interpolator;

    private ValueAnimator amplitudeAnimator;
    private ValueAnimator fillAnimator;

    private ViewGroup parent;
    private VoiceWaveCallBack callBack;
    /**
     * While true, updatePaths does nothing, and onDraw rereads the parent size and rebuilds the
     * shaders.
     */
    private boolean sizeChanged = true;
    private int mWidth;
    private int mHeight;
    private TimerThread timerThread;//定时器
    /**
     * Created at field initialisation, so it handles messages on the looper of the thread that
     * constructs the view.
     */
    private MainThreadHandler handler = new MainThreadHandler(this);

    public VoiceSinWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public VoiceSinWaveView(Context context) {
        this(context, null, 0);
    }

    public void setCallBack(VoiceWaveCallBack callBack) {
        this.callBack = callBack;
    }

    public interface VoiceWaveCallBack {
        /*波形Fade的过程中，Fade到1/4时的回调*/
        void fadeToQuarter();

        /*波形Fade完成的回调*/
        void fadeOut();
    }

    /**
     * On screens with density at most 2 both strokes are 1 px; the secondary alpha 0.5 becomes
     * 127.
     */
    private void initPaints() {
        if (getContext().getResources().getDisplayMetrics().density <= 2f) {
            //低密度显示设备，将波形线宽设为1
            primaryStrokeWidth = 1;
            secondaryStrokeWidth = 1;
        }
        primaryPaint = new Paint();
        primaryPaint.setAntiAlias(true);
        primaryPaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setStrokeWidth(primaryStrokeWidth);
        secondaryPaint = new Paint();
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setStyle(Paint.Style.STROKE);
        secondaryPaint.setStrokeWidth(secondaryStrokeWidth);
        secondaryPaint.setAlpha((int) (secondaryAlpha * 255));
        fillPaint = new Paint();
        maskPaint = new Paint();
        primaryPath = new Path();
        secondaryPath = new Path();
        fillPath = new Path();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        interpolator = new LinearInterpolator();
    }

    /**
     * 根据当前mWidth/mHeight设置各画笔的渐变颜色
     */
    private void updateShaders() {
        // Shaders depend on the size, so nothing is built until both dimensions are positive.
        // mHeight / 2 is integer division.
        if (mHeight > 0 && mWidth > 0) {
            amplitudeBase = (mHeight - 4f) * 0.5f;
            primaryPaint.setShader(
                    new LinearGradient(0, 0, mWidth, 0, getResources().getColor(R.color.mms_voice_primary_start),
                            getResources().getColor(R.color.mms_voice_primary_end), Shader.TileMode.MIRROR));
            secondaryPaint.setShader(
                    new LinearGradient(0, 0, mWidth, 0, getResources().getColor(R.color.mms_voice_secondary_start),
                            getResources().getColor(R.color.mms_voice_secondary_end), Shader.TileMode.MIRROR));
            fillPaint.setShader(
                    new LinearGradient(0, mHeight / 2 - amplitudeBase, 0, mHeight / 2 + amplitudeBase,
                            getResources().getColor(R.color.mms_voice_fill_top),
                            getResources().getColor(R.color.mms_voice_fill_bottom), Shader.TileMode.MIRROR));
        }
    }

    /**
     * 绑定到父控件
     */
    public void attachTo(ViewGroup parent) {
        // A second call while already attached is ignored. Setting sizeChanged makes the next draw
        // read the new parent's size.
        if (parent != null && this.parent == null) {
            sizeChanged = true;
            parent.addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.parent = parent;
        }
    }

    /**
     * 从父控件解除绑定
     */
    public void detach() {
        // Removing the view from a parent that is in a window triggers onDetachedFromWindow, which
        // stops the timer and resets state.
        if (parent != null) {
            parent.removeView(this);
            parent = null;
            cancel();
        }
    }

    /**
     * Cancelling a running fillAnimator still delivers onAnimationEnd, so fadeOut is reported if a
     * fade was in progress.
     */
    private void cancel() {
        if (amplitudeAnimator != null) {
            amplitudeAnimator.cancel();
            amplitudeAnimator = null;
        }
        if (fillAnimator != null) {
            fillAnimator.cancel();
            fillAnimator = null;
        }
    }

    /**
     * 开始根据声音大小，波形刷刷刷动起来
     */
    public void start() {
        // Calls while already running are ignored; quarterNotified is cleared so the next fade can
        // report 5/14 again.
        if (!running) {
            running = true;
            quarterNotified = false;
            // Listeners are removed before cancel so that interrupting an old fade does not fire
            // fadeOut after the waves restart.
            if (fillAnimator != null) {
                fillAnimator.removeAllListeners();
                fillAnimator.removeAllUpdateListeners();
                fillAnimator.cancel();
                fillAnimator = null;
            }
            // The previous timer is asked to stop so that only the new thread keeps posting
            // refresh messages.
            if (timerThread != null && !timerThread.isStopRequested()) {
                timerThread.setStopRequested(true);
            }
            timerThread = new TimerThread(VoiceSinWaveView.this);
            timerThread.start();
        }
    }

    /**
     * 停止动画，执行波形Fade out
     */
    public void stop() {
        if (running) {
            running = false;
            if (amplitudeAnimator != null) {
                amplitudeAnimator.cancel();
                amplitudeAnimator = null;
            }
            // The level is only lowered, never raised: for example, 60 falls to 10 over 200 ms,
            // leaving small waves visible under the fading mask.
            if (amplitude > 10f) {
                amplitudeAnimator = ValueAnimator.ofFloat(amplitude, 10f);
                amplitudeAnimator.setDuration(amplitudeDuration);
                amplitudeAnimator.setInterpolator(interpolator);
                amplitudeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        amplitude = (Float) animation.getAnimatedValue();
                    }
                });
                amplitudeAnimator.start();
            }
            // With SRC_IN only the mask's alpha matters; the end entries are 0, fully transparent,
            // so the waves fade out toward the mask edges.
            final int[] colors = new int[]{0, -16777216, -16777216, -16777216, 0};
            // With width 1080 the offset runs 0 to 540, accelerating, until the mask rectangle has
            // no width left.
            fillAnimator = ValueAnimator.ofInt(0, mWidth / 2);
            fillAnimator.setDuration(fillDuration);
            fillAnimator.setInterpolator(new AccelerateInterpolator());
            final float[] positions = new float[]{0, 0.2f, 0.5f, 0.8f, 1f};
            fillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fillOffset = (Integer) animation.getAnimatedValue();
                    // Integer math: width 1080 gives 5400 / 14 = 385, about 71% of the 540 travel.
                    // The flag makes the callback fire once per fade.
                    if (!quarterNotified && fillOffset > mWidth * 5 / 14) {
                        //遮罩到达 5/14 位置时回调一次
                        if (callBack != null) {
                            callBack.fadeToQuarter();
                        }
                        quarterNotified = true;
                    }
                    // The gradient spans exactly the mask rectangle, so its transparent edges move
                    // inward together with the rectangle.
                    LinearGradient gradient =
                            new LinearGradient(fillOffset, 0, mWidth - fillOffset, 0, colors, positions,
                                    Shader.TileMode.MIRROR);
                    maskPaint.setShader(gradient);//通过MASK实现将渐变绘制到Path上
                }
            });
            fillAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (callBack != null) {
                        callBack.fadeOut();
                    }
                }
            });
            fillAnimator.start();
        }
    }

    /**
     * 根据实际音量调整波形图的高度
     *
     * @param dbLevel 当前声音振幅级别，取值0-100，超出范围的值被忽略
     */
    public void animateAmplitudeTo(float dbLevel) {
        // Levels are dropped when not running or outside 0 to 100.
        if (running && !(dbLevel < 0 || dbLevel > 100)) {
            long curTime = System.currentTimeMillis();
            if (0 == lastUpdateTime) {
                lastUpdateTime = curTime - AMPLITUDE_LEVEL_USPEC_INTERVAL;
            }
            // Each animation lasts as long as the gap since the previous level, so at 50 ms input
            // intervals every animation takes 50 ms and ends about when the next level arrives.
            long period = curTime - lastUpdateTime;
            if (period <= 0) {
                period = AMPLITUDE_LEVEL_USPEC_INTERVAL;
            }
            if (amplitudeAnimator != null) {
                amplitudeAnimator.cancel();
                amplitudeAnimator = null;
            }
            // Starting from targetAmplitude, not dbLevel of the last call, keeps the curve
            // continuous when an unfinished animation is cancelled.
            amplitudeAnimator = ValueAnimator.ofFloat(targetAmplitude, dbLevel);
            amplitudeAnimator.setDuration(period);
            amplitudeAnimator.setInterpolator(interpolator);
            amplitudeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    amplitude = (Float) animation.getAnimatedValue();
                    targetAmplitude = amplitude;
                }
            });
            amplitudeAnimator.start();
            lastUpdateTime = curTime;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until the parent has been laid out the size is 0 and drawing is skipped; sizeChanged
        // stays true, so the next frame retries.
        if (sizeChanged) {
            if (parent != null) {
                mWidth = parent.getWidth();
                mHeight = parent.getHeight();
            }
            if (mWidth <= 0 || mHeight <= 0) {
                return;
            }
            // The bitmap is created only when null, that is after construction or reset, at the
            // size read at that time.
            if (cacheBitmap == null) {
                cacheBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                cacheCanvas = new Canvas(cacheBitmap);
            }
            updateShaders();
            sizeChanged = false;
        }
        // Drawn from bottom to top: fill first, primary stroke last so it lies on top.
        if (running) {
            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawPath(fillPath, fillPaint);
            canvas.drawPath(secondaryPath, secondaryPaint);
            canvas.drawPath(primaryPath, primaryPaint);
        } else {
            //以mask的方式执行fade动画
            int layer = canvas.saveLayer(0.0F, 0.0F, (float) mWidth, (float) mHeight,
                    (Paint) null);
            canvas.drawRect(fillOffset, 0, mWidth - fillOffset, mHeight, maskPaint);
            maskPaint.setXfermode(xfermode);//通过XFERMODE操作绘制渐变
            if (cacheBitmap != null) {
                // The cache is cleared each frame, then the same three paths are drawn into it as
                // in the running branch.
                cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                cacheCanvas.drawPath(fillPath, fillPaint);
                cacheCanvas.drawPath(secondaryPath, secondaryPaint);
                cacheCanvas.drawPath(primaryPath, primaryPaint);
                canvas.drawBitmap(cacheBitmap, 0.0f, 0.0f, maskPaint);
            }
            // Cleared so the next frame's mask rectangle is drawn in normal mode before the
            // xfermode is applied.
            maskPaint.setXfermode(null);
            canvas.restoreToCount(layer);
        }
    }

    /**
     * Runs once per timer tick after the paths are built. If the phase ever overflows to negative
     * infinity, both phases return to their start values.
     */
    private void advancePhase() {
        primaryPhase += primaryPhaseStep;
        secondaryPhase += secondaryPhaseStep;
        if (primaryPhase < -Float.MAX_VALUE) {
            primaryPhase = 0;
            secondaryPhase = 3.5f;
        }
    }

    /**
     * The primary wave is sampled left to right and the secondary wave right to left at 0.8 of its
     * height. fillPath holds both outlines, which fillPaint fills with the vertical gradient.
     */
    private void updatePaths() {
        if (!sizeChanged) {
            waveAmplitude =
                    amplitude / 100f * 0.8f;//起个保底值，避免振幅过低加之线宽偏大，导致波形看起来像天气符号中的多云
            waveAmplitude = Math.max(0.05f, waveAmplitude);

            primaryPath.rewind();
            secondaryPath.rewind();
            fillPath.rewind();

            float y0 = computeWaveY(0, mWidth, mHeight, amplitudeBase, waveAmplitude, primaryFrequency, primaryPhase);
            primaryPath.moveTo(0, y0);
            for (int i = 1; i <= mWidth; i += SysInfo.dip2px(getContext(), sampleStepDp)) {
                float y =
                        computeWaveY(i, mWidth, mHeight, amplitudeBase, waveAmplitude, primaryFrequency, primaryPhase);
                primaryPath.lineTo(i, y);
            }
            // The loop may stop short of mWidth, so the right end point is added explicitly; the
            // same holds for x = 0 on the secondary wave.
            y0 = computeWaveY(mWidth, mWidth, mHeight, amplitudeBase, waveAmplitude, primaryFrequency,
                    primaryPhase);
            primaryPath.lineTo(mWidth, y0);

            //画第二个波形图时从右向左画，封闭区域时更容易
            y0 = computeWaveY(mWidth, mWidth, mHeight, amplitudeBase, waveAmplitude * 0.8f,
                    secondaryFrequency, secondaryPhase);
            secondaryPath.moveTo(mWidth, y0);
            for (int i = mWidth - 1; i >= 0; i -= SysInfo.dip2px(getContext(), sampleStepDp)) {
                float y =
                        computeWaveY(i, mWidth, mHeight, amplitudeBase, waveAmplitude * 0.8f, secondaryFrequency,
                                secondaryPhase);
                secondaryPath.lineTo(i, y);
            }
            float sBy;
            sBy = computeWaveY(0, mWidth, mHeight, amplitudeBase, waveAmplitude * 0.8f, secondaryFrequency,
                    secondaryPhase);
            secondaryPath.lineTo(0, sBy);
            fillPath.addPath(primaryPath);
            fillPath.addPath(secondaryPath);
        }
    }

    /**
     * y = envelope * amplitudeBase * amplitudePercent * sin(2π * x / width * frequency + phase) +
     * height / 2. With width 1000 and x = 250, (0.5 - 1)² = 0.25 gives an envelope of 0.75. With
     * base 50, fraction 0.4, envelope 1 and sin 1, the point sits 20 px off centre.
     */
    private float computeWaveY(int x, float width, float height,
            float amplitudeBase, float amplitudePercent,
            float frequency, float phase) {
        float wavePercent = x / width;//0_1
        //两端收窄到0，中间最高
        float waveAmplitudeFactor = 1 - (float) Math.pow((x * 2 / width - 1), 2);
        //域宽内的周期数为frequency，默认frequency为2f即两个波峰
        return waveAmplitudeFactor * amplitudeBase * amplitudePercent * (float) Math.sin(2
                * Math.PI * wavePercent * frequency + phase)
                + 0.5f * height;
    }

    /**
     * Returns every value to its initial state and frees the bitmap. Because sizeChanged becomes
     * true, the next draw rereads the size and recreates the cache.
     */
    private void reset() {
        amplitude = 0f;
        targetAmplitude = 0f;
        lastUpdateTime = 0;
        primaryPhase = 0f;
        secondaryPhase = 3.5f;
        running = false;
        quarterNotified = false;
        sizeChanged = true;
        fillOffset = 0;
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
            cacheCanvas = null;
        }
    }

    /**
     * The timer is stopped and queued refresh messages are removed before reset, so no stale tick
     * rebuilds paths on cleared state.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timerThread != null) {
            timerThread.setStopRequested(true);
        }
        if (handler != null) {
            handler.removeMessages(TimerThread.TIMER_MSG);
        }
        reset();
    }

    /**
     * 执行定时器动画
     */
    static class TimerThread extends Thread {
        /**
         * Message code shared by the timer thread and the handler.
         */
        static final int TIMER_MSG = 4097;
        /**
         * A weak reference so the thread does not keep a collected view alive; the loop ends once
         * the view is gone.
         */
        private WeakReference<VoiceSinWaveView> viewRef;
        private volatile boolean stopRequested = false;

        public TimerThread(VoiceSinWaveView view) {
            viewRef = new WeakReference<VoiceSinWaveView>(view);
        }

        /**
         * The field is volatile and both accessors are synchronized, so the timer thread sees a
         * stop request set from another thread.
         */
        public synchronized void setStopRequested(boolean stopRequested) {
            this.stopRequested = stopRequested;
        }

        public synchronized boolean isStopRequested() {
            return stopRequested;
        }

        @Override
        public void run() {
            // Posts one refresh and then sleeps 16 ms, about 60 ticks per second. An interrupt
            // only cuts the sleep short; the loop ends on a stop request or a collected view.
            while (true) {
                if (!isStopRequested()) {
                    VoiceSinWaveView view = viewRef.get();
                    if (view != null) {
                        //通过主线程Handler刷新波形
                        view.handler.sendEmptyMessage(TIMER_MSG);
                        try {
                            Thread.sleep(16);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 在主线程更新波形的Handler
     */
    static class MainThreadHandler extends Handler {
        private WeakReference<VoiceSinWaveView> viewRef;

        public MainThreadHandler(VoiceSinWaveView view) {
            viewRef = new WeakReference<VoiceSinWaveView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TimerThread.TIMER_MSG:
                    VoiceSinWaveView view = viewRef.get();
                    if (view != null) {
                        // Paths are rebuilt before invalidate so the coming draw uses them; the
                        // phase advances afterwards for the next tick.
                        view.updatePaths();
                        view.invalidate();
                        view.advancePhase();
                    }
                    break;
            }
        }
    }
}
