/*
 * A round record button with three looks: it draws its icon when idle, the RecordImageView
 * animation while recording, and a countdown ring with an optional centre mark while counting. It
 * also turns touches into countdown events for a listener. A press first asks the listener through
 * onCountDownCheck. beginCountDown then reports the start and begins the recording animation, but
 * the ring animator only runs once doCountDown is called from outside. pressState moves from
 * DEFAULT to READY after a short tap, or to PRESSING after a one-second hold set by a Handler
 * runnable, and a later release ends a running countdown as a cancel or an abort. An animator that
 * runs to its end reports finish. With countdownTime of 0 or less, a tap reports start and finish
 * at once.
 */
package com.baidu.input.emotion.type.ar.armake.view.recordbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.RecordImageView;

public class RecordButtonView extends RelativeLayout {
    /**
     * DEFAULT means no press is being tracked. READY means a short tap started recording and the
     * next release will end it. PRESSING means the press was held for at least 1 s, so releasing
     * it ends the countdown.
     */
    private static final int DEFAULT = -1;
    private static final int READY = 0;
    private static final int PRESSING = 1;
    private boolean counting;
    private boolean recording;
    /**
     * Goes false when onCountDownCheck refuses a press. The events that follow in that gesture are
     * then dropped until the next ACTION_DOWN.
     */
    private boolean allowPress = true;
    private float circleRadius;
    private int ringColor;
    private int ringLeftColor;
    private float ringWidth;
    private Paint ringPaint;
    private Paint fillPaint;
    private Drawable drawable;
    private float sweepAngle;
    private int countdownTime;
    private ValueAnimator countDownAnimator;
    private OnCountDownListener countDownListener;
    private AnimatorListenerAdapter animatorListener;
    private RectF ringRect;
    private Rect bounds;
    private Handler mHandler;
    private Runnable longPressRunnable;
    private int pressState;
    private long pressStartTime;
    private RecordImageView recordImageView;
    /**
     * Set by the adapter, and true only for the selected button. When false, a touch only turns a
     * release into performClick.
     */
    private boolean countDownEnabled;
    private float recordMarkRadius;
    /**
     * Updated only while touch is disabled. Any event within 1000 ms of this time is swallowed.
     */
    private long lastTouchTime;
    private boolean touchDisabled = false;
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.i("RecordButtonView", "onTouch: " + event.getAction());
            // Events are consumed but not acted on. Each one pushes lastTouchTime forward, which
            // extends the 1 s block that applies after re-enabling.
            if (touchDisabled) {
                lastTouchTime = System.currentTimeMillis();
                return true;
            }
            if (System.currentTimeMillis() - lastTouchTime < 1000) {
                return true;
            }
            // A button without countdown only turns ACTION_UP into a click. The adapter uses that
            // click to select the button.
            if (!countDownEnabled) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                }
                return true;
            }

            // The press was refused on ACTION_DOWN, so the rest of the gesture is swallowed until
            // a new ACTION_DOWN arrives.
            if (!(allowPress || event.getAction() == MotionEvent.ACTION_DOWN)) {
                // 阻止事件
                return true;
            }

            if (countdownTime > 0) {// 倒计时模式下的录制
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        allowPress = true;
                        // In READY, recording is already running from a tap, so this DOWN starts
                        // nothing and the following UP ends it. While counting in DEFAULT, a new
                        // DOWN is ignored as well.
                        if (pressState == READY) {
                            break;
                        }
                        if (counting) {
                            break;
                        }

                        // Asks the listener first. A null listener counts as allowed, but
                        // beginCountDown then does nothing.
                        allowPress = canStartCountDown();

                        if (allowPress) {
                            beginCountDown();
                            pressStartTime = System.currentTimeMillis();
                            // If the press is still held after 1 s, longPressRunnable sets
                            // pressState to PRESSING, and the release then ends the countdown.
                            mHandler.postDelayed(longPressRunnable, 1000L);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mHandler.removeCallbacks(longPressRunnable);
                        // A cancelled gesture, such as one taken by a parent, leaves a running
                        // count in READY, the same as a short tap. The next tap will then end it.
                        if (counting && pressState == DEFAULT) {
                            pressState = READY;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mHandler.removeCallbacks(longPressRunnable);
                        if (pressState == PRESSING) {
                            cancelCountDown();
                        } else {
                            if (pressState == READY) {
                                // pressStartTime is reset when doCountDown starts the ring. For
                                // example, if the ring starts at t = 0.2 s, a second tap released
                                // at t = 3 s gives 2.8 s > 1 s, which is a cancel. A release at t
                                // = 0.8 s gives 0.6 s, which is an abort.
                                if (System.currentTimeMillis() - pressStartTime > 1000L) {
                                    cancelCountDown();
                                } else {
                                    abortCountDown();
                                }
                            } else {
                                // A first tap shorter than 1 s switches to READY, and recording
                                // keeps going until the next tap.
                                if (System.currentTimeMillis() - pressStartTime <= 1000L) {
                                    pressState = READY;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {// 不支持倒计时模式下的录制
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // This is countdown-free mode: a release reports start and finish back to
                        // back. A release after a refused DOWN never gets here because of the
                        // allowPress gate.
                        tapRecord();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        allowPress = canStartCountDown();
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
    };

    public RecordButtonView(Context context) {
        this(context, null);
    }

    public RecordButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecordButtonView);
        ringColor = a.getColor(R.styleable.RecordButtonView_RecordButtonViewRingColor, 0xFFFFFFFF);
        ringLeftColor = a.getColor(R.styleable.RecordButtonView_RecordButtonViewRingLeftColor, 0);
        ringWidth = a.getDimension(R.styleable.RecordButtonView_RecordButtonViewRingWidth, 3 * dm.density);
        countdownTime = a.getInteger(R.styleable.RecordButtonView_RecordButtonViewCountdownTime, 10);
        drawable = a.getDrawable(R.styleable.RecordButtonView_RecordButtonViewDrawable);
        recordMarkRadius = a.getDimension(R.styleable.RecordButtonView_RecordButtonViewRecordMarkRadius, 0);
        circleRadius = a.getDimension(R.styleable.RecordButtonView_RecordButtonViewCircleRadius, 0);
        a.recycle();

        setBackgroundColor(0x00000000);

        recordImageView = new RecordImageView(context);
        addView(recordImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Without this call, a RelativeLayout skips onDraw, and the ring and icon would never be
        // painted.
        setWillNotDraw(false);
        init();
    }

    private void init() {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFD4158);

        ringRect = new RectF();
        bounds = new Rect();

        mHandler = new Handler();

        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // Fires 1 s after an allowed ACTION_DOWN unless an UP or CANCEL removes it first.
                pressState = PRESSING;
            }
        };

        pressState = DEFAULT;

        setOnTouchListener(touchListener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The radius is limited by the shorter side. For a 200 × 150 view with radius 0, the
        // radius becomes 75, and ringRect is (25, 0, 175, 150). The width / 2 and height / 2
        // values use integer division.
        int checkWidth = width > height ? height : width;
        // A radius of 0, or one larger than half the shorter side, is replaced by half the shorter
        // side.
        if (circleRadius == 0 || circleRadius > checkWidth / 2f) {
            circleRadius = checkWidth / 2f;
        }
        ringRect.set(width / 2 - circleRadius, height / 2 - circleRadius,
                width / 2 + circleRadius, height / 2 + circleRadius);
        bounds.set(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (recording) {
            recordImageView.draw(canvas);
        } else if (counting) {
            ringPaint.setColor(ringLeftColor);
            // Both arcs start at the top, at -90°. The first draws the remaining part
            // counterclockwise in ringLeftColor, and the second draws the elapsed part clockwise
            // in ringColor. At a sweep of 90°, the first quarter is in ringColor and the other
            // 270° are in ringLeftColor.
            canvas.drawArc(ringRect, -90, sweepAngle - 360, false, ringPaint);
            ringPaint.setColor(ringColor);
            canvas.drawArc(ringRect, -90, sweepAngle, false, ringPaint);

            // Draws a square whose side is recordMarkRadius, centred in the view, with 9 px
            // rounded corners.
            if (recordMarkRadius > 0) {
                // draw a red sign to notify
                canvas.drawRoundRect((getWidth() - recordMarkRadius) / 2,
                        (getHeight() - recordMarkRadius) / 2,
                        (getWidth() + recordMarkRadius) / 2,
                        (getHeight() + recordMarkRadius) / 2, 9, 9, fillPaint);
            }
        } else {
            drawDefault(canvas);
        }
    }

    private void drawDefault(Canvas canvas) {
        drawable.setBounds(bounds);
        drawable.draw(canvas);
    }

    private ValueAnimator createAnimator(long duration) {
        // The animator runs from 0 to 100 linearly, once. doCountDown turns that value into
        // degrees.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        return animator;
    }

    private boolean canStartCountDown() {
        return countDownListener == null || countDownListener.onCountDownCheck(this);
    }

    private void beginCountDown() {
        if (countDownListener != null) {
            countDownListener.onCountDownStart(this);
            counting = true;
            start();
        }
    }

    public void doCountDown() {
        stop();
        // Stopping first clears recording, so onDraw switches from the recording animation to the
        // ring. For countdownTime 10, the animator runs for 10000 ms.
        countDownAnimator = createAnimator(countdownTime * 1000);
        countDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value is scaled to 0–360 and truncated to an int. For example, 25 at 2.5 s
                // of a 10 s count gives 90°.
                float value = Float.valueOf(String.valueOf(animation.getAnimatedValue()));
                sweepAngle = (int) (value / 100 * 360);
                invalidate();
            }
        });
        countDownAnimator.start();
        counting = true;

        animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Finish is reported only if counting is still true when the animator ends. Cancel
                // and abort remove this listener before stopping the animator, so they never reach
                // it.
                if (countDownListener != null && counting) {
                    countDownListener.onCountDownFinish(RecordButtonView.this);
                }
                counting = false;
                pressState = DEFAULT;
                invalidate();
            }
        };
        countDownAnimator.addListener(animatorListener);
        pressStartTime = System.currentTimeMillis();
    }

    private void cancelCountDown() {
        if (countDownAnimator != null && countDownAnimator.isRunning()) {
            // The listener is removed before cancel(), because cancel() also triggers
            // onAnimationEnd, which would otherwise report finish. This method does nothing unless
            // doCountDown's animator is running.
            countDownAnimator.removeListener(animatorListener);
            countDownAnimator.cancel();

            invalidate();
            if (countDownListener != null) {
                countDownListener.onCountDownCancel(this);
            }
            counting = false;
            pressState = DEFAULT;
        }
    }
    
    /* below is package-private method */

    void abortCountDown() {
        // Same steps as cancelCountDown, but it reports onCountDownAbort. The adapter also calls
        // it directly through abortCountDown.
        if (countDownAnimator != null && countDownAnimator.isRunning()) {
            countDownAnimator.removeListener(animatorListener);
            countDownAnimator.cancel();

            invalidate();
            if (countDownListener != null) {
                countDownListener.onCountDownAbort(this);
            }
            counting = false;
            pressState = DEFAULT;
        }
    }

    /**
     * Used when countdownTime is 0 or less. It reports start and then finish with no animator, and
     * without changing counting or recording.
     */
    private void tapRecord() {
        if (countDownListener != null) {
            countDownListener.onCountDownStart(this);
            countDownListener.onCountDownFinish(this);
        }
    }

    public void setCountDownListener(OnCountDownListener listener) {
        this.countDownListener = listener;
    }

    public void setCountDownEnable(boolean countDownEnable) {
        this.countDownEnabled = countDownEnable;
    }

    public void setRingColor(int ringColor) {
        this.ringColor = ringColor;
        invalidate();
    }

    public void setRingLeftColor(int ringLeftColor) {
        this.ringLeftColor = ringLeftColor;
        invalidate();
    }

    public void setRingWidth(int ringWidth) {
        this.ringWidth = ringWidth;
        invalidate();
    }

    public void setCountdownTime(int countdownTime) {
        this.countdownTime = countdownTime;
    }

    public void setDrawable(int res) {
        drawable = getResources().getDrawable(res);
        invalidate();
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        invalidate();
    }

    public void setRecordMarkRadius(int recordMarkRadius) {
        this.recordMarkRadius = recordMarkRadius;
        invalidate();
    }

    public void disableTouch() {
        touchDisabled = true;
    }

    public void enableTouch() {
        touchDisabled = false;
    }

    /**
     * Sets recording so that onDraw paints the RecordImageView animation instead of the icon or
     * the ring.
     */
    public void start() {
        recording = true;
        if (recordImageView != null) {
            recordImageView.start();
        }
    }

    /**
     * Clears recording and stops the image animation. doCountDown calls it before the ring starts.
     */
    public void stop() {
        recording = false;
        if (recordImageView != null) {
            recordImageView.stop();
        }
    }

    public interface OnCountDownListener {

        void onCountDownFinish(View view);

        void onCountDownCancel(View view);

        void onCountDownAbort(View view);

        void onCountDownStart(View view);

        boolean onCountDownCheck(View view);
    }
}
