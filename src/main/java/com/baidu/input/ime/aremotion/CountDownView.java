/*
 * Implements a round record button that either runs a timed countdown or reports plain clicks,
 * depending on countDownEnabled. Touches go through touchListener, which starts, stops or cancels
 * a ValueAnimator. The animator's updates set sweepAngle and invalidate, and onDraw turns
 * sweepAngle into two arcs and an optional seconds-left label. touchState, counting and pressTime
 * are shared by the touch handler, the one-second countDownTick and the animator callbacks, and
 * together decide whether a release means hold-to-record, tap-to-record, stop or cancel.
 * setRecordType picks the drawables, duration and audio permission check for each record type, and
 * start and stop swap the whole face for a spinner.
 */
package com.baidu.input.ime.aremotion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.drawable.MaterialProgressDrawable;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.IPermissionListener;
import com.baidu.input.mpermissions.PermissionResultDialog;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;

public class CountDownView extends RelativeLayout {
    /**
     * When true, each ACTION_DOWN in countdown mode first runs ensureAudioPermission and is
     * dropped if that returns false; applyRecordType turns it on for types 0 and 1 only.
     */
    private boolean checkPermission;
    /**
     * Press state: -1 means idle or pressed for under a second, 1 means the current press has been
     * held past one second (set by countDownTick), and 0 means a short tap left the countdown
     * running so the next tap ends it.
     */
    private int touchState;
    /**
     * Cleared when a press fails to start the countdown, so the rest of that gesture is ignored
     * until the next ACTION_DOWN.
     */
    private boolean touchValid = true;
    /**
     * Wall-clock millis when the countdown started or restarted; every one-second comparison in
     * the touch handler measures from it, not from the latest press.
     */
    private long pressTime;
    /**
     * True while the animator is running a countdown; the end listener reads it to decide whether
     * onFinish fires.
     */
    private boolean counting;
    private Runnable countDownTick;
    private Rect drawBounds;
    private ValueAnimator animator;
    /**
     * End listener of the current animator, kept so stop, cancel and restart can detach it before
     * cancelling.
     */
    private AnimatorListenerAdapter animatorListener;
    private Paint strokePaint;
    private Paint textPaint;
    private RectF arcRect;
    private boolean countDownEnabled;
    private MaterialProgressDrawable progressDrawable;
    /**
     * While true, onDraw shows only the spinning progressDrawable; start sets it and stop clears
     * it.
     */
    private boolean loading;
    private int arcColor;
    private int backgroundArcColor;
    private float strokeWidth;
    private float radius;
    private int countdownTime;
    private boolean showText;

    private int textSize;
    private int textColor;
    /**
     * Countdown progress in degrees from 0 to 360, written by the animator's update listener as a
     * whole number.
     */
    private float sweepAngle;
    private Handler mHandler;
    /**
     * Alpha of the focus drawable in 0..255; the unfocused drawable is drawn with the complement.
     */
    private int focusAlpha;
    private Drawable focusDrawable;
    private Drawable unFocusedDrawable;
    private Drawable recordingDrawable;
    private OnCountDownListener countDownListener;
    /**
     * Record type reported to callers; equal to recordType except that type 1 is mapped to 0.
     */
    private int recordingType;
    private int recordType;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns true at once when RECORD_AUDIO is granted or the has_ar_voice_permission flag was
     * stored earlier. Otherwise it returns false so the current press does nothing, and when
     * PermissionUtils.hasRecordAudioPermission is also false it asks for the permission; the
     * answer arrives later in the listener, so the user has to press again after granting.
     */
    private boolean ensureAudioPermission() {
        if (!PermissionUtils.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
            && !PreferenceManager.mmkvPreference.getBoolean("has_ar_voice_permission", false)) {
            // 检测到需要申请的安全权限
            if (!PermissionUtils.hasRecordAudioPermission()) {
                PermissionUtils.requestRecordAudioPermission(
                            new IPermissionListener() {
                                public void onPermissonChecked(boolean[] results, int requestcode) {
                                    if (PermissionUtils.allTrue(results)) {
                                        // Storing the grant lets later presses pass the first
                                        // condition without asking again.
                                        PreferenceManager.mmkvPreference.putBoolean("has_ar_voice_permission", true).apply();
                                    } else {
                                        PermissionResultDialog dialog = new PermissionResultDialog(CountDownView.this.getContext(), null, new PermissionResultDialog.OnButtonClickListener() {
                                            public void onLeftButtonClick(
                                                    AlertDialog dialog) {
                                                dialog.dismiss();
                                            }

                                            public void onRightButtonClick(
                                                    AlertDialog dialog) {
                                                dialog.dismiss();
                                                PermissionUtils.showPermissionSettings();
                                            }
                                        }, 8);

                                        // The dialog window is attached to the window token of the
                                        // secondary keymap view when Global.keyboardType is 2 and
                                        // of the primary one otherwise, and is typed as an
                                        // attached application dialog before it is shown.
                                        Window localWindow = dialog.getWindow();
                                        WindowManager.LayoutParams params = localWindow.getAttributes();
                                        if (Global.keyboardType == 2) {
                                            params.token = Global.imeService.getKeymapViewManager().getSecondaryKeymapView().getWindowToken();
                                        } else {
                                            params.token = Global.imeService.getKeymapViewManager().getPrimaryKeymapView().getWindowToken();
                                        }
                                        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                                        localWindow.setAttributes(params);
                                        dialog.show();
                                    }
                                }

                            }
                    );
            }
            return false;
        }

        return true;
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Attributes are read by index; when one is absent the defaults give a white arc, a
        // transparent background arc, a 3dp stroke, 5dp white text, a 10-second countdown and no
        // text.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        checkPermission = false;
        arcColor = ta.getColor(0, 0xFFFFFFFF);
        backgroundArcColor = ta.getColor(1, 0x00000000);
        strokeWidth = ta.getDimension(3, 3.0f * metrics.density);
        textSize = ta.getDimensionPixelSize(2, (int) (5.0f * metrics.density));
        textColor = ta.getColor(4, 0xFFFFFFFF);
        countdownTime = ta.getInteger(5, 10);
        focusDrawable = ta.getDrawable(6);
        unFocusedDrawable = ta.getDrawable(7);
        showText = ta.getBoolean(8, false);

        // 0 means use half the shorter side of the view, resolved in onLayout.
        radius = ta.getDimension(9, 0);

        ta.recycle();

        this.setBackgroundColor(0x00000000);

        progressDrawable = new MaterialProgressDrawable(context, this);
        progressDrawable.setSizeParameters(46.0, 46.0, 23.0, 3.0, 0, 0);
        progressDrawable.setColorSchemeColors(arcColor);
        progressDrawable.setAlpha(255);
        progressDrawable.showArrow(false);

        // RelativeLayout is a ViewGroup, which skips onDraw by default; without this the arcs and
        // images would never be drawn.
        setWillNotDraw(false);

        // init must come after the attribute reads because its paints copy strokeWidth, textSize
        // and textColor.
        init();
    }

    private void init() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        arcRect = new RectF();
        drawBounds = new Rect();

        mHandler = new Handler();
        // Posted one second after a successful press; marking touchState 1 makes the coming
        // release stop the recording instead of switching to tap mode.
        countDownTick = new Runnable() {
            @Override
            public void run() {
                touchState = 1;
            }
        };

        // Starting at -1 means a first release within a second switches to tap mode.
        touchState = -1;

        // touchListener is already set here because field initializers run before the constructor
        // body.
        setOnTouchListener(touchListener);
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
        recordingType = recordType;
        // 动图录制按视频方式处理
        if (1 == recordType) {
            recordingType = 0;
        }
        applyRecordType();
    }

    /**
     * 获取当前控件表情录制类型
     *
     * @return 录制类型
     */
    public int getRecordingType() {
        return recordingType;
    }

    /**
     * 获取当前控件初始录制类型
     *
     * @return 录制类型
     */
    public int getRecordType() {
        return recordType;
    }

    /**
     * Resets the button for the current recordType: type 0 gives a 10-second countdown with a
     * recording face, type 1 a 5-second countdown, and type 2 plain clicks. It also re-enables the
     * view and leaves the permission check on only for types 0 and 1.
     */
    private void applyRecordType() {
        setEnabled(true);
        setmIsCheckPermission(false);
        switch (recordType) {
            case 0: // 视频
                needCountDown(true);
                setCountdownTime(10);
                setImageDrawable(R.drawable.aremotion_record_video,
                        R.drawable.aremotion_record_video_unfocused,
                        R.drawable.aremotion_recording_video);
                setmIsCheckPermission(true);
                break;
            case 1: // 动图
                needCountDown(true);
                setCountdownTime(5);
                setImageDrawable(R.drawable.aremotion_record_gif,
                        R.drawable.aremotion_record_gif_unfocused, -1);
                setmIsCheckPermission(true);
                break;
            case 2: // 拍照
                needCountDown(false);
                setImageDrawable(R.drawable.aremotion_record_capture,
                        R.drawable.aremotion_record_capture_unfocused, -1);
                break;
            default:
                // Unknown types keep the drawables they had and only turn the countdown off.
                needCountDown(false);
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int size = (width > height) ? height : width;

        // For example, a 200x120 view has a size of 120, so a radius of 0 or of 150 becomes 60.
        if (radius == 0 || radius > size / 2f) {
            // The clamped value is stored back, so a later, larger layout keeps the smaller
            // radius.
            radius = size / 2f;
        }

        // The arc square is centred in the view; width / 2 and height / 2 are integer divisions,
        // so an odd size moves the centre by half a pixel.
        arcRect.set(width / 2 - radius, height / 2 - radius,
                width / 2 + radius, height / 2 + radius);

        // Images fill the whole view, while the arcs and spinner use the square arcRect.
        drawBounds.set(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Loading takes priority over every other face.
        if (loading) {
            progressDrawable.setBounds((int) arcRect.left, (int) arcRect.top,
                    (int) arcRect.right, (int) arcRect.bottom);
            progressDrawable.draw(canvas);
            // Invalidating from inside onDraw redraws every frame so the spinner keeps turning
            // while loading.
            invalidate();
        } else if (countDownEnabled) {
            if (counting) {
                // 绘制正在录制样式
                if (recordingDrawable != null) {
                    recordingDrawable.setBounds(drawBounds);
                    recordingDrawable.draw(canvas);
                }
                // 绘制倒计时圆弧
                strokePaint.setColor(backgroundArcColor);
                // The background arc runs from the top counterclockwise over sweepAngle - 360
                // degrees and the next one clockwise over sweepAngle, so together they close the
                // circle; at sweepAngle 144 they cover 216 and 144 degrees.
                canvas.drawArc(arcRect, -90, sweepAngle - 360, false, strokePaint);

                strokePaint.setColor(arcColor);
                canvas.drawArc(arcRect, -90, sweepAngle, false, strokePaint);

                if (showText) {
                    // Seconds left, found by truncating the elapsed part: with countdownTime 10
                    // and sweepAngle 144, 144 / 360 * 10 is 4, giving 6.
                    String progressText = "" + (countdownTime - (int) (sweepAngle / 360 * countdownTime));
                    Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
                    // Font metrics top and bottom are offsets from the baseline, so subtracting
                    // them from the arc's top plus bottom and halving centres the glyph box
                    // vertically in arcRect.
                    int baseline = (int) ((arcRect.bottom + arcRect.top - fontMetrics.bottom - fontMetrics.top) / 2);
                    canvas.drawText(progressText, arcRect.centerX(), baseline, textPaint);
                }
            } else {
                drawImages(canvas);
            }
        } else {
            drawImages(canvas);
        }
    }

    /**
     * Cross-fades the two idle faces: both fill drawBounds and the unfocused one is drawn on top
     * at 255 - focusAlpha, so focusAlpha 255 shows only the focus image and 127 blends them almost
     * evenly. Both drawables must be non-null, set from attributes 6 and 7 or from
     * setImageDrawable.
     */
    private void drawImages(Canvas canvas) {
        // 绘制两种状态对应的样式
        focusDrawable.setBounds(drawBounds);
        focusDrawable.setAlpha(focusAlpha);
        focusDrawable.draw(canvas);
        unFocusedDrawable.setBounds(drawBounds);
        unFocusedDrawable.setAlpha(255 - focusAlpha);
        unFocusedDrawable.draw(canvas);
    }

    /**
     * Handles every touch of the view and returns true; the false returned on a denied permission
     * lets that ACTION_DOWN fall through to the view's own onTouchEvent.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (countDownEnabled) {
                // After a failed start only a new ACTION_DOWN gets through.
                if (touchValid || event.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // Any release removes the pending one-second tick, so a short press
                            // never reaches touchState 1.
                            mHandler.removeCallbacks(countDownTick);

                            if (touchState == 1) {
                                // 按钮已按下超过1秒，执行完成录制
                                stopCountDown();
                            } else if (touchState == 0) {
                                // 上一次已触发点击事件，再次按下超过1秒，执行完成录制
                                if (System.currentTimeMillis() - pressTime > 1000) {
                                    // Measured from the press that started the countdown: a second
                                    // tap at, say, 3.2 s stops and keeps the recording, while one
                                    // within the first second cancels it.
                                    stopCountDown();
                                } else {
                                    cancelCountDown();
                                }
                            } else {
                                // 按钮按下未超过1秒，触发点击事件
                                if (System.currentTimeMillis() - pressTime <= 1000) {
                                    // Tap mode: the countdown keeps running after release until a
                                    // second tap or the end of the animation.
                                    touchState = 0;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                            // 检查权限
                            if (checkPermission) {
                                if (!ensureAudioPermission()) {
                                    return false;
                                }
                            }

                            touchValid = true;

                            // A press during a running countdown, including the second tap in tap
                            // mode, starts nothing; its release decides between stop and cancel.
                            if (touchState != 0 && !counting) {
                                boolean started = startCountDown();

                                if (!started) {
                                    // canStart refused, so clearing touchValid keeps the matching
                                    // release from switching to tap mode or calling stop.
                                    touchValid = false;
                                } else {
                                    pressTime = System.currentTimeMillis();
                                    mHandler.postDelayed(countDownTick, 1000L);
                                }
                            }
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            mHandler.removeCallbacks(countDownTick);
                            // Without this, a gesture cancelled in its first second would leave
                            // touchState at -1, and later taps more than a second after the start
                            // could not stop or cancel the countdown.
                            if (counting && touchState == -1) {
                                touchState = 0;
                            }
                            break;
                    }
                }
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Every type without countdown reports onClick on release.
                        notifyClick();
                        break;
                }
            }

            return true;
        }
    };

    private ValueAnimator createAnimator(long duration) {
        // Animates from 0 to 100 linearly, once; update listeners scale the value to degrees.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        return animator;
    }

    private boolean startCountDown() {
        boolean canStart = true;
        if (countDownListener != null) {
            canStart = countDownListener.canStart();
        }

        if (canStart) {
            // countdownTime seconds converted to milliseconds, so a 5-second type 1 countdown runs
            // 5000 ms.
            animator = createAnimator(countdownTime * 1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // getAnimatedValue returns an Object, so its string form is parsed back to a
                    // float in 0..100; for example 40.0 becomes sweepAngle 144.
                    Float value = Float.valueOf(String.valueOf(animation.getAnimatedValue()));
                    sweepAngle = (int) (value / 100 * 360);
                    invalidate();
                }
            });
            animator.start();
            counting = true;

            // Cancelling also ends an animator, so stop, cancel and restart detach this listener
            // first; reaching it therefore means the full time ran out.
            animatorListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // onFinish fires only while counting is still set.
                    if (countDownListener != null && counting) {
                        countDownListener.onFinish();
                    }
                    counting = false;
                    touchState = -1;
                    invalidate();
                }
            };

            animator.addListener(animatorListener);
        }
        return canStart;
    }

    /**
     * Ends a running countdown as a kept recording: detaching the end listener before cancel keeps
     * onFinish from firing, then the state is reset here and onStop is reported. Does nothing
     * unless the animator is running.
     */
    private void stopCountDown() {
        if (animator != null && animator.isRunning()) {
            animator.removeListener(animatorListener);
            animator.cancel();
            counting = false;
            touchState = -1;
            invalidate();
            if (countDownListener != null) {
                countDownListener.onStop();
            }
        }
    }

    /**
     * Same steps as stopCountDown but reports onCancel; the touch handler uses it for a second tap
     * within the first second.
     */
    private void cancelCountDown() {
        if (animator != null && animator.isRunning()) {
            animator.removeListener(animatorListener);
            animator.cancel();
            counting = false;
            touchState = -1;
            invalidate();
            if (countDownListener != null) {
                countDownListener.onCancel();
            }
        }
    }

    /**
     * 重新开始正在进行的倒计时
     */
    public void restartCountDown() {
        // Starts the running animator again from zero with fresh update and end listeners and no
        // new canStart check; pressTime is reset so the one-second stop-or-cancel window starts
        // over, while touchState is left as it was. Does nothing unless a countdown is running.
        if (animator != null && animator.isRunning()) {
            animator.removeListener(animatorListener);
            animator.cancel();
            // Old update listeners are removed so the new one does not run alongside them.
            animator.removeAllUpdateListeners();
            counting = true;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = Float.valueOf(String.valueOf(animation.getAnimatedValue()));
                    sweepAngle = (int) (value / 100 * 360);
                    invalidate();
                }
            });
            animator.start();

            animatorListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (countDownListener != null && counting) {
                        countDownListener.onFinish();
                    }
                    counting = false;
                    touchState = -1;
                    invalidate();
                }
            };

            animator.addListener(animatorListener);
            pressTime = System.currentTimeMillis();
        }
    }

    private void notifyClick() {
        if (countDownListener != null) {
            countDownListener.onClick();
        }
    }

    /**
     * 设置倒计时监听器
     */
    public void setCountDownListener(OnCountDownListener listener) {
        countDownListener = listener;
    }

    /**
     * 设置倒计时时长
     */
    public void setCountdownTime(int second) {
        // Takes effect on the next startCountDown; a running animator keeps its duration, though
        // the seconds label uses the new value at once.
        countdownTime = second;
    }

    /**
     * 设置获取焦点状态图片
     *
     * @param resId 图片资源id
     */
    public void setCountDownRes(int resId) {
        // Replaces only the focus image and does not invalidate.
        focusDrawable = getResources().getDrawable(resId);
    }

    /**
     * 调整录制按钮
     *
     * @param needCountDown {@code true} 需要 {@code false} 不需要
     */
    public void needCountDown(boolean needCountDown) {
        // Switches the touch handler and onDraw between countdown mode and plain-click mode;
        // nothing redraws until the next invalidate.
        this.countDownEnabled = needCountDown;
    }

    /**
     * 根据录制类型调整录制按钮
     *
     * @param id_focus         获取焦点状态图片资源id
     * @param id_unfocused     非获取焦点状态图片资源id
     * @param id_is_recording  正在录制样式资源id;不需要为-1
     */
    public void setImageDrawable(int id_focus, int id_unfocused, int id_is_recording) {
        focusDrawable = getResources().getDrawable(id_focus);
        unFocusedDrawable = getResources().getDrawable(id_unfocused);
        if (-1 != id_is_recording) {
            recordingDrawable = getResources().getDrawable(id_is_recording);
        }
        invalidate();
    }

    /**
     * 切换获取焦点状态图片的显示
     */
    public void setDrawable(boolean need) {
        if (need) {
            focusAlpha = 255;
        } else {
            focusAlpha = 0;
        }
        invalidate();
    }

    /**
     * 设置获取焦点状态图片的透明度
     */
    public void setFocusAlpha(float percent) {
        // Expects percent in 0..1, so 0.5 gives 127; values outside that range are not clamped,
        // and the change shows at the next redraw.
        focusAlpha = (int) (255 * percent);
    }

    public void setmIsCheckPermission(boolean check) {
        checkPermission = check;
    }

    /**
     * 获取录制按钮获取焦点状态图片
     *
     * @return 录制按钮获取焦点状态图片
     */
    public Drawable getFocusDrawable() {
        return focusDrawable;
    }

    /**
     * 获取录制按钮非获取焦点状态图片
     *
     * @return 录制按钮非获取焦点状态图片
     */
    public Drawable getUnFocusedDrawable() {
        return unFocusedDrawable;
    }

    /**
     * 获取当前控件的触摸事件响应实现
     *
     * @return 控件响应事件实现
     */
    public OnTouchListener getCurrentListener() {
        // Exposed so a caller can feed events to the same handler, sharing this view's touch
        // state.
        return touchListener;
    }

    public void start() {
        // While loading, onDraw shows the spinner, but touches are still handled as usual.
        loading = true;

        if (progressDrawable != null) {
            progressDrawable.start();
        }
    }

    public void stop() {
        loading = false;

        if (progressDrawable != null) {
            progressDrawable.stop();
        }
    }

    public interface OnCountDownListener {
        /**
         * 倒计时正常结束时调用
         */
        void onFinish();

        /**
         * 点击但未确定是否可以开始倒计时，返回值决定是否开始倒计时。
         */
        boolean canStart();

        /**
         * 点击但未满足最短录制时间
         */
        void onCancel();

        /**
         * 点击满足最短录制时间但于最长录制时间前停止
         */
        void onStop();

        /**
         * 无需倒计时的按钮被点击时调用
         */
        void onClick();
    }
}
