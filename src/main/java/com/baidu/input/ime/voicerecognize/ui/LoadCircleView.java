/*
 * Draws a pulsing, orbiting pair of ring strokes used as a loading indicator. begin builds an
 * AnimatorSet that fades both rings in while the radius grows past its resting size and then
 * shrinks back. During that intro the radius listener rebuilds horizontal gradient shaders and the
 * alpha listener triggers redraws. When the set ends, a Timer posts a message every 16 ms to
 * MainThreadHandler, whose invalidate drives onDraw, and each draw turns the rings another 6
 * degrees. finish cancels the set and the timer, drops queued messages and zeroes the drawing
 * state so begin can run again.
 */
package com.baidu.input.ime.voicerecognize.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.baidu.input.R;
import com.baidu.input.pub.SysInfo;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class LoadCircleView extends View {

    /**
     * Resting radius. The three-argument constructor stores the given value divided by 1.095, so
     * the expand peak in begin (maxRadius * 1.095) equals the caller's value; onDraw may later
     * clamp it to the parent size.
     */
    private float maxRadius;
    private float radius;
    private float rotation;
    private float alpha;

    private Paint primaryPaint, secondaryPaint;
    private int mWidth, mHeight;

    private long expandDuration = 175, shrinkDuration = 105,
            fadeDuration = 280;

    private float offsetDp = 1;
    /**
     * Scales the secondary ring's alpha: at full fade-in it gets (int) (255 * 0.25 * 1) = 63,
     * against 255 for the primary ring.
     */
    private float secondaryAlpha = .25f;

    private int primaryStrokeWidth = 2, secondaryStrokeWidth = 2;
    /**
     * The value -1 means no mask: setMaskColor then builds no paint and onDraw skips the mask
     * circle.
     */
    private int maskColor;
    private Paint maskPaint;

    /**
     * Guards begin and finish, so repeated calls do nothing until the opposite call has run.
     */
    private boolean running = false;

    private Timer timer;
    private AnimatorSet animatorSet;
    private MainThreadHandler handler;

    /**
     * Timer tasks run on the Timer's own thread, so they post here and invalidate runs on the
     * looper of the thread that created this handler. The weak reference lets the view be
     * collected while messages are still queued.
     */
    static class MainThreadHandler extends Handler {
        static private final int MSG_ID_UPDATE = 0x1001;

        private WeakReference<LoadCircleView> viewRef;

        public MainThreadHandler(LoadCircleView view) {
            viewRef = new WeakReference<LoadCircleView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_ID_UPDATE) {
                return;
            }

            LoadCircleView view = viewRef.get();
            if (view == null) {
                return;
            }

            view.invalidate();
        }
    }

    /**
     * Only this constructor creates the handler and the paints, so begin, finish and onDraw need a
     * view built through it. Passing 40 stores a maxRadius of about 36.53.
     */
    public LoadCircleView(Context context, float maxRadius, int maskColor) {
        this(context, null);

        this.maxRadius = maxRadius / 1.095f;
        this.maskColor = maskColor;
        initPaints();
    }

    public LoadCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any value other than -1 creates the fill paint once and recolors it. -1 leaves the old paint
     * as it is, but onDraw stops using it because it checks maskColor.
     */
    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        if (maskColor != -1) {
            if (maskPaint == null) {
                maskPaint = new Paint();
                maskPaint.setAntiAlias(true);
                maskPaint.setStyle(Paint.Style.FILL);
            }
            maskPaint.setColor(maskColor);
        }
    }

    private void initPaints() {
        handler = new MainThreadHandler(this);

        Resources res = getContext().getResources();
        // Displays with a density of 2.0 or less get 1-pixel strokes; denser ones get 2-pixel
        // strokes.
        boolean denseScreen = res.getDisplayMetrics().density <= 2.0f;

        primaryStrokeWidth = (denseScreen ? 1 : 2);
        secondaryStrokeWidth = (denseScreen ? 1 : 2);

        primaryPaint = new Paint();
        primaryPaint.setAntiAlias(true);
        primaryPaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setStrokeWidth(primaryStrokeWidth);

        secondaryPaint = new Paint();
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setStyle(Paint.Style.STROKE);
        secondaryPaint.setStrokeWidth(secondaryStrokeWidth);

        setMaskColor(maskColor);
    }

    public void begin() {
        if (this.running) {
            return;
        }

        running = true;

        ValueAnimator.AnimatorUpdateListener radiusUpdateListener =
                new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator va) {
                        // Radius updates do not call invalidate. Redraws during the intro come
                        // from the alpha listener, which runs for the full 280 ms.
                        radius = (Float) va.getAnimatedValue();

                        int startRGB = getResources().getColor(R.color.mms_voice_primary_start);
                        int endRGB = getResources().getColor(R.color.mms_voice_primary_end);
                        // The gradient spans the ring's horizontal diameter, so it is rebuilt on
                        // each radius update as its end points move.
                        LinearGradient lg = new LinearGradient(mWidth / 2 - radius, 0, mWidth / 2
                                + radius, 0, startRGB, endRGB, Shader.TileMode.MIRROR);
                        primaryPaint.setShader(lg);

                        startRGB = getResources().getColor(R.color.mms_voice_secondary_start);
                        endRGB = getResources().getColor(R.color.mms_voice_secondary_end);
                        lg = new LinearGradient(mWidth / 2 - radius, 0, mWidth / 2 + radius, 0,
                                startRGB, endRGB, Shader.TileMode.MIRROR);
                        secondaryPaint.setShader(lg);
                    }
                };
        // With a caller radius of 40, maxRadius is about 36.53. The ring grows from about 12.17 to
        // 40 in 175 ms and settles to 36.53 in 105 ms.
        float minRadius = maxRadius * .333f;
        float midRadius = maxRadius * 1.095f;
        ValueAnimator radiusExpand = ValueAnimator.ofFloat(minRadius, midRadius);
        radiusExpand.setInterpolator(new LinearInterpolator());
        radiusExpand.setDuration(expandDuration);
        radiusExpand.addUpdateListener(radiusUpdateListener);

        ValueAnimator radiusShrink = ValueAnimator.ofFloat(midRadius, maxRadius);
        radiusShrink.setInterpolator(new LinearInterpolator());
        radiusShrink.setDuration(shrinkDuration);
        radiusShrink.addUpdateListener(radiusUpdateListener);

        ValueAnimator alphaFade = ValueAnimator.ofFloat(0f, 1f);
        alphaFade.setInterpolator(new DecelerateInterpolator());
        alphaFade.setDuration(fadeDuration);
        alphaFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                alpha = (Float) va.getAnimatedValue();
                primaryPaint.setAlpha((int) (255 * alpha));
                secondaryPaint.setAlpha((int) (255 * secondaryAlpha * alpha));
                invalidate();
            }
        });

        animatorSet = new AnimatorSet();
        // Fade and expand start together, and shrink starts when expand ends, so the 280 ms fade
        // spans the whole 175 + 105 ms intro.
        animatorSet.play(alphaFade).with(radiusExpand);
        animatorSet.play(radiusShrink).after(radiusExpand);
        animatorSet.start();

        // Continuous redraws start only once the intro ends. The timer task fires at once and then
        // every 16 ms, about 62 redraws a second.
        timer = new Timer();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        handler.sendEmptyMessage(MainThreadHandler.MSG_ID_UPDATE);
                    }
                }, 0, 16);
            }
        });
    }

    public void finish() {
        if(!this.running){
            return;
        }

        running = false;

        // Cancels the intro if it is still running. Queued update messages are removed as well,
        // because the timer thread may have posted some before it was cancelled.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        handler.removeMessages(MainThreadHandler.MSG_ID_UPDATE);
        // Zeroing rotation makes the next onDraw re-read the parent size.
        reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        // rotation is 0 on the first frame and again after each full turn (60 steps of 6 degrees).
        // At those frames the parent must be a ViewGroup; its size is re-read and maxRadius is
        // capped at 80% of half the smaller side. For example, a 300 x 101 parent gives 101 / 2 =
        // 50 in integer division and a cap of 40. A new cap only affects animators built by a
        // later begin.
        if (rotation == 0) {
            mWidth = ((ViewGroup) getParent()).getWidth();
            mHeight = ((ViewGroup) getParent()).getHeight();
            if (maxRadius >= Math.min(mWidth, mHeight) / 2 * .8f) {
                maxRadius = Math.min(mWidth, mHeight) / 2 * .8f;
            }
        }
        rotation += 6;
        if (rotation >= 360) {
            rotation = 0;
        }
        canvas.save();
        // Each ring is rotated about a pivot shifted off the centre by dip2px(offsetDp) - 1
        // pixels: down for the primary ring, up for the secondary. The rings therefore circle
        // around two pivots instead of spinning in place; when dip2px returns 1 the shift is 0.
        canvas.rotate(rotation, mWidth / 2,
                mHeight / 2 + (SysInfo.dip2px(getContext(), offsetDp) - 1));
        // The mask disc is drawn under the primary ring, its radius widened by the stroke width
        // passed through dip2px.
        if (maskColor != -1) {
            canvas.drawCircle(mWidth / 2, mHeight / 2,
                    radius + SysInfo.dip2px(getContext(), primaryStrokeWidth), maskPaint);
        }
        canvas.drawCircle(mWidth / 2, mHeight / 2, radius, primaryPaint);
        // restore undoes only the primary rotation, so the secondary rotation starts from the
        // unrotated canvas.
        canvas.restore();
        canvas.rotate(rotation, mWidth / 2,
                mHeight / 2 - (SysInfo.dip2px(getContext(), offsetDp) - 1));
        canvas.drawCircle(mWidth / 2, mHeight / 2, radius, secondaryPaint);
    }

    private void reset() {
        radius = 0;
        rotation = 0;
        alpha = 0;
    }
}
