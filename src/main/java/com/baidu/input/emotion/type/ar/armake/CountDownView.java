/*
 * Draws a round record button that either reports plain taps or, with the countdown on, runs a
 * timed ring animation that ends in onFinish, onStop or onCancel on the listener. A touch listener
 * turns presses into a small state machine. A press starts the ValueAnimator through
 * startCountDown, and a Handler marks the press as held after one second. The release then stops,
 * cancels or leaves the ring running. Animator updates write progressAngle and invalidate, and
 * onDraw reads it with the loading and countingDown flags and the rectangles from onLayout.
 * setRecordType chooses drawables, duration and the permission check for each type.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.drawable.MaterialProgressDrawable;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.IPermissionListener;
import com.baidu.input.mpermissions.PermissionResultDialog;
import com.baidu.input.mpermissions.PermissionUtils;

/**
 * 倒计时控件，接受点击事件，显示正在录制的进度
 */
public class CountDownView extends RelativeLayout {

    /**
     * 倒计时监听器
     */
    public interface OnCountDownListener {
        /**
         * 倒计时完成回调
         */
        void onFinish();

        /**
         * 倒计时停止
         */
        void onStop();

        /**
         * 取消倒计时
         */
        void onCancel();

        /**
         * 未倒计时，点击回调
         */
        void onClick();

        /**
         * 是否可以开始倒计时
         *
         * @return boolean
         */
        boolean canStart();
    }

    /**
     * 画圆环的画笔
     * */
    private Paint ringPaint;
    /**
     * 圆环颜色
     * */
    private int ringColor;
    /**
     * 圆环背景色
     * */
    private int ringLeftColor;
    /**
     * 圆环宽度
     * */
    private float ringWidth;
    /**
     * 百分比文字大小
     * */
    private int progressTextSize;
    /**
     * 百分比文字颜色
     * */
    private int progressTextColor;
    /**
     * 倒计时时间(色环滚动时间)
     * */
    private int countdownTime;

    /**
     * 画文本的画笔
     * */
    private Paint textPaint;

    /**
     * Square of side 2 × circleRadius centred in the view, set in onLayout; the ring arcs, the
     * countdown text and the loading spinner all use it.
     */
    private RectF ringRect;

    /**
     * Read once from the CountDownViewNeedDrawText attribute; when true, onDraw writes the
     * remaining whole seconds at the ring's centre.
     */
    private boolean needDrawText;
    /**
     * 当前角度
     * */
    private float progressAngle;

    /**
     * 需要的圆形半径
     * */
    private float circleRadius;
    /**
     * 是否需要倒计时功能
     * */
    private boolean countDownEnabled;
    /**
     * 聚焦图片的透明度
     * */
    private int focusAlpha;
    /**
     * 录制类型
     * */
    private int recordType;

    /**
     * 获取录制类型：拍照、视频录制等
     * 
     * @return int
     */
    public int getRecordingType() {
        // Equals recordType except that 259 is stored here as 258, as set in setRecordType.
        return recordingType;
    }

    /**
     * 实际录制使用的类型，gif 类型按视频录制处理
     * 
     */
    private int recordingType;

    /**
     * 获取录制类型
     * */
    public int getRecordType() {
        return recordType;
    }

    /**
     * 是否正在倒计时
     * */
    private boolean countingDown;

    /**
     * 边框的图片
     */
    private Drawable focusDrawable;
    /**
     * 正在录制时展示的图片
     */
    private Drawable recordingDrawable;

    /**
     * 未聚焦时的图片
     */
    private Drawable unFocusedDrawable;

    /**
     * Created in init on the constructing thread's Looper; it only carries countdownRunnable,
     * which marks a press as held once a second has passed.
     */
    private Handler mHandler;
    private Runnable countdownRunnable;
    /**
     * When true, a press first checks the record-audio permission; applyRecordType turns it on for
     * types 258 and 259 only.
     */
    private boolean checkPermission = false;
    /**
     * Set false when startCountDown is refused on a press; until the next ACTION_DOWN the touch
     * listener swallows every other event of that gesture.
     */
    private boolean touchAllowed = true;

    // -1=初始；0=轻点；1=按住超过1秒
    private int touchState;
    /**
     * Time of the press that started the current countdown; later presses while the ring runs
     * don't update it, so the release checks measure from that first press.
     */
    private long pressTimeMillis;

    /**
     * 设置录制类型，决定倒计时的展示效果
     * */
    public void setRecordType(int recordType) {
        // Both fields are set before applyRecordType, which switches on recordType; only
        // recordingType folds 259 into 258.
        this.recordType = recordType;
        this.recordingType = recordType;
        if (259 == this.recordType) {
            this.recordingType = 258;
        }
        applyRecordType();
    }

    /**
     * 可用于适配录制类型的效果
     */
    private void applyRecordType() {
        // Each call re-enables the view and clears the permission check, so the check stays on
        // only for the cases below that set it again.
        this.setEnabled(true);
        this.setmIsCheckPermission(false);
        switch (this.recordType) {
            case 257:
                this.needCountDown(false);
                // -1 skips loading a recording drawable, leaving any earlier one in place.
                this.setImageDrawable(R.drawable.aremotion_capture_bg, R.drawable.ar_record_capture_unfocused,
                        -1);
                break;
            case 258:
                this.needCountDown(true);
                // Ten seconds here becomes a 10000 ms animator in startCountDown.
                this.setCountdownTime(10);
                this.setImageDrawable(R.drawable.aremotion_record_video_bg, R.drawable.ar_record_video_unfocused,
                        R.drawable.aremotion_recording_video);
                this.setmIsCheckPermission(true);
                break;
            case 259:
                this.needCountDown(true);
                // Five seconds, so the ring completes in 5000 ms.
                this.setCountdownTime(5);
                this.setImageDrawable(R.drawable.aremotion_record_gif_unpress, R.drawable.ar_record_gif_unfocused,
                        -1);
                // 检查gif权限
                this.setmIsCheckPermission(true);
                break;
            default:
                // Unknown types only turn the countdown off and keep the drawables and duration
                // already set.
                this.needCountDown(false);
                break;
        }
    }

    /**
     * 圆环运动轨迹，不需要覆盖
     * */
    private ValueAnimator countDownAnimator;

    private AnimatorListenerAdapter animatorListener;
    private OnCountDownListener countDownListener;
    private MaterialProgressDrawable progressDrawable;
    private boolean loading;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();

        // Each value attribute has a default: white ring, transparent remaining arc, ring width 3
        // dp, text size 5 dp, ten seconds, and radius 0, which onLayout widens to half the shorter
        // side. The two drawables have no default and stay null unless set here or through
        // setImageDrawable.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        this.ringColor = array.getColor(R.styleable.CountDownView_CountDownViewRingColor, Color.WHITE);
        this.ringLeftColor = array.getColor(R.styleable.CountDownView_CountDownViewRingLeftColor, Color.TRANSPARENT);
        this.ringWidth = array.getDimension(R.styleable.CountDownView_CountDownViewRingWidth, dm.density * 3);
        this.progressTextSize = array.getDimensionPixelSize(R.styleable.CountDownView_CountDownViewProgressTextSize,
                (int)(dm.density * 5));
        this.progressTextColor = array.getColor(R.styleable.CountDownView_CountDownViewProgressTextColor, Color.WHITE);
        this.countdownTime = array.getInteger(R.styleable.CountDownView_CountDownViewCountdownTime, 10);
        this.focusDrawable = array.getDrawable(R.styleable.CountDownView_CountDownViewRes);
        this.unFocusedDrawable = array.getDrawable(R.styleable.CountDownView_CountDownViewUnFocusedRes);
        this.needDrawText = array.getBoolean(R.styleable.CountDownView_CountDownViewNeedDrawText, false);
        this.circleRadius = array.getDimension(R.styleable.CountDownView_CountDownViewCircleRadius, 0);
        array.recycle();
        // 背景色
        this.setBackgroundColor(Color.TRANSPARENT);
        // 倒计时loading
        this.progressDrawable = new MaterialProgressDrawable(context, this);
        // The loading spinner takes the ring colour; it is drawn only while start() has set the
        // loading flag.
        this.progressDrawable.setSizeParameters(46, 46, 23, 3, 0, 0);
        this.progressDrawable.setColorSchemeColors(this.ringColor);
        this.progressDrawable.setAlpha(255);
        this.progressDrawable.showArrow(false);
        // ViewGroups skip onDraw by default, so this is needed for the ring and images to appear.
        this.setWillNotDraw(false);
        this.init();
    }

    /**
     * 开始初始化画笔等工具
     */
    private void init() {
        this.ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.ringPaint.setAntiAlias(true);
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setStrokeWidth(this.ringWidth);

        this.textPaint = new TextPaint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(this.progressTextSize);
        this.textPaint.setColor(this.progressTextColor);

        this.ringRect = new RectF();
        this.bounds = new Rect();
        this.mHandler = new Handler();
        // Posted one second after a press that starts the countdown; if the release comes first,
        // ACTION_UP removes it and touchState keeps its earlier value.
        this.countdownRunnable = new Runnable() {
            @Override
            public void run() {
                touchState = 1;
            }
        };
        // down
        this.touchState = -1;
        // Installed as the view's own touch listener; getCurrentListener hands out the same
        // instance.
        this.setOnTouchListener(this.touchListener);
    }

    /**
     * Press and release decide how a countdown ends. Example: press at 0 ms and release at 400 ms
     * moves touchState from -1 to 0 while the ring keeps running; a second press starts nothing,
     * and if it is released at 3000 ms, more than 1000 ms after the first press, stopCountDown
     * reports onStop, while a release at 800 ms makes cancelCountDown report onCancel. Holding
     * past one second sets touchState to 1, and that release stops.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (countDownEnabled) {
                // Only reached after a refused start; the rest of that gesture is consumed without
                // effect.
                if (!touchAllowed && event.getAction() != MotionEvent.ACTION_DOWN) {
                    // 不是开启事件，且资源不可用，丢弃
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 检查权限
                        if (checkPermission && !PermissionUtils.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                                && !PreferenceManager.defaultPreference.getBoolean("has_ar_voice_permission", false)) {
                            // A request already in progress isn't repeated; the press is still
                            // rejected below.
                            if (!PermissionUtils.isRequestingPermission()) {
                                PermissionUtils.requestRecordAudioPermission(new IPermissionListener() {
                                    @Override
                                    public void onPermissonChecked(boolean[] checkResults, int type) {
                                        if (PermissionUtils.allTrue(checkResults)) {
                                            // 录音权限已获取
                                            PreferenceManager.defaultPreference.putBoolean("has_ar_voice_permission", true)
                                                    .apply();
                                        } else {
                                            // 未获取权限：提示打开权限
                                            PermissionResultDialog dialog = new PermissionResultDialog(getContext(),
                                                    null, new PermissionResultDialog.OnButtonClickListener() {
                                                        @Override
                                                        public void onLeftButtonClick(AlertDialog dialog) {
                                                            dialog.dismiss();
                                                        }

                                                        @Override
                                                        public void onRightButtonClick(AlertDialog dialog) {
                                                            dialog.dismiss();
                                                            PermissionUtils.showPermissionSettings();
                                                        }
                                                    }, 8);
                                            Window window = dialog.getWindow();
                                            WindowManager.LayoutParams params = window.getAttributes();
                                            // The dialog gets the keymap root's window token and
                                            // an attached-dialog type so it is shown as a
                                            // sub-window of that window.
                                            params.token = Emotion.getKeymapViewManager().getKeymapRoot()
                                                    .getWindowToken();
                                            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                                            window.setAttributes(params);
                                            dialog.show();
                                        }
                                    }
                                });
                            }
                            // Returning false leaves this press unhandled, so no countdown starts
                            // until a later press finds the permission in place.
                            return false;
                        }
                        touchAllowed = true;
                        // touchState 0 means a countdown is already running after a quick tap, so
                        // this press only prepares the release that ends it.
                        if (touchState != 0 && (!countingDown)) {
                            // 尝试开启倒计时
                            if (startCountDown()) { // 第一次点击
                                pressTimeMillis = System.currentTimeMillis();
                                mHandler.postDelayed(countdownRunnable, 1000);
                            } else {
                                // 禁用
                                touchAllowed = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Removing the runnable first keeps a release just before the one-second
                        // mark from being treated as a hold.
                        mHandler.removeCallbacks(countdownRunnable);
                        if (touchState == 1) {
                            stopCountDown();
                        } else if (touchState == 0) {
                            if (System.currentTimeMillis() - pressTimeMillis > 1000) {
                                stopCountDown();
                            } else {
                                cancelCountDown();
                            }
                        } else {
                            // A quick release, at most 1000 ms, leaves the ring running and waits
                            // for a second tap; a later release with touchState still -1 changes
                            // nothing.
                            if (System.currentTimeMillis() - pressTimeMillis <= 1000) {
                                touchState = 0;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mHandler.removeCallbacks(countdownRunnable);
                        // A cancelled gesture during a running countdown is treated like a quick
                        // tap, so the ring keeps running.
                        if (countingDown && touchState == -1) {
                            touchState = 0;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // 点击操作
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Without a countdown a release reports onClick.
                        notifyClick();
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
    };

    /**
     * 获取外框工具
     * @return
     */
    public Drawable getFocusDrawable() {
        return this.focusDrawable;
    }

    /**
     * 未聚焦的工具
     * @return
     */
    public Drawable getUnFocusedDrawable() {
        return this.unFocusedDrawable;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int measuredWidth = this.getMeasuredWidth();
        int measuredHeight = this.getMeasuredHeight();
        int edge;
        if (measuredWidth > measuredHeight) {
            edge = measuredHeight;
        } else {
            edge = measuredWidth;
        }
        // A radius of 0, or one larger than half the shorter side, becomes half the shorter side;
        // for example 0 in a 200x150 view becomes 75. The result is stored, so a later larger
        // layout keeps 75.
        if (this.circleRadius == 0 || this.circleRadius > edge / 2f) {
            this.circleRadius = edge / 2f;
        }
        // Width and height are halved with integer division first; in a 201x150 view with radius
        // 75 the rectangle spans 25 to 175 horizontally.
        this.ringRect.set(measuredWidth / 2 - this.circleRadius, measuredHeight / 2 - this.circleRadius,
                measuredWidth / 2 + this.circleRadius, measuredHeight / 2 + this.circleRadius);
        this.bounds.set(0, 0, measuredWidth, measuredHeight);
    }

    /**
     * 绘制辅助类
     */
    private Rect bounds;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.loading) {
            // The spinner is bounded to the ring square, and invalidating on each draw keeps
            // frames coming until stop() clears loading.
            this.progressDrawable.setBounds((int)this.ringRect.left, (int)this.ringRect.top, (int)this.ringRect.right,
                    (int)this.ringRect.bottom);
            this.progressDrawable.draw(canvas);
            this.invalidate();
        } else if (this.countDownEnabled) {
            if (this.countingDown) {
                // 绘制录制背景
                if (null != this.recordingDrawable) {
                    // The recording image fills the whole view under the ring; it is skipped when
                    // none was loaded.
                    this.recordingDrawable.setBounds(this.bounds);
                    this.recordingDrawable.draw(canvas);
                }

                // 绘制倒计时
                this.ringPaint.setColor(ringLeftColor);
                // Both arcs start at -90 degrees, the top of the circle. The negative sweep
                // progressAngle - 360 runs counter-clockwise over the part not yet swept; at 90
                // degrees it sweeps -270.
                canvas.drawArc(this.ringRect, -90, this.progressAngle - 360, false, this.ringPaint); // 绘制剩余部分
                this.ringPaint.setColor(this.ringColor);
                canvas.drawArc(this.ringRect, -90, this.progressAngle, false, this.ringPaint); // 绘制扫过的弧度
                if (this.needDrawText) {
                    // 绘制倒计时的描述
                    int current = this.countdownTime - (int)(this.progressAngle / 360 * this.countdownTime);
                    String valueText = "" + current;
                    Paint.FontMetricsInt fmi = this.textPaint.getFontMetricsInt();
                    // Places the baseline so that the font's top and bottom metrics are split
                    // evenly around the ring's centre, centring the digits vertically.
                    float textY = (this.ringRect.bottom + this.ringRect.top - fmi.bottom - fmi.top) / 2;
                    canvas.drawText(valueText, this.ringRect.centerX(), (int)textY, this.textPaint);
                }
            } else {
                this.drawImages(canvas);
            }
        } else {
            // 显示不带倒计时
            this.drawImages(canvas);
        }
    }

    /**
     * 绘制图片
     */
    private void drawImages(Canvas canvas) {
        // Both drawables must already be set; they share the full view bounds and cross-fade, so
        // setFocusAlpha(0.4f) gives 102 for the focused image and 153 for the unfocused one.
        this.focusDrawable.setBounds(this.bounds);
        this.focusDrawable.setAlpha(this.focusAlpha);
        this.focusDrawable.draw(canvas);
        this.unFocusedDrawable.setBounds(this.bounds);
        this.unFocusedDrawable.setAlpha(255 - this.focusAlpha);
        this.unFocusedDrawable.draw(canvas);
    }

    /**
     * 圆环运动轨迹，不需要覆盖
     * */
    private ValueAnimator createAnimator(long value) {
        // Values run linearly from 0 to 100 over the given milliseconds, once; the update listener
        // turns them into degrees.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        animator.setDuration(value);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        return animator;
    }

    /**
     * 开始倒计时
     */
    private boolean startCountDown() {
        boolean canStart;
        if (null != this.countDownListener) {
            // The listener may refuse the start; with no listener, any press can start.
            canStart = this.countDownListener.canStart();
        } else {
            canStart = true;
        }
        if (canStart) {
            // 新增监听
            this.countDownAnimator = this.createAnimator(this.countdownTime * 1000);
            this.countDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value is boxed, so it is converted to float through its string
                    // form; 50 becomes 180 degrees after the int cast.
                    float percent = Float.valueOf(String.valueOf(animation.getAnimatedValue()));
                    CountDownView.this.progressAngle = (int)(percent / 100 * 360);
                    CountDownView.this.invalidate();
                }
            });
            this.countDownAnimator.start();
            // Set in the same call, before any frame is drawn, so the next onDraw takes the ring
            // branch.
            this.countingDown = true;
            this.animatorListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Only a natural end reports onFinish. stopCountDown and cancelCountDown
                    // remove this listener before cancelling, because cancel() would otherwise
                    // also deliver onAnimationEnd.
                    if (null != CountDownView.this.countDownListener && CountDownView.this.countingDown) {
                        CountDownView.this.countDownListener.onFinish();
                    }
                    CountDownView.this.countingDown = false;
                    touchState = -1;
                    CountDownView.this.invalidate();
                }

            };
            this.countDownAnimator.addListener(this.animatorListener);
        }
        return canStart;
    }

    /**
     * 结束限定时间内的圆环滚动
     */
    private void stopCountDown() {
        // Does nothing when no animator exists or it has already ended, so a late release after
        // onFinish reports nothing.
        if (null != this.countDownAnimator && this.countDownAnimator.isRunning()) {
            this.countDownAnimator.removeListener(this.animatorListener);
            this.countDownAnimator.cancel();
            this.countingDown = false;
            touchState = -1;
            this.invalidate();
            if (null != this.countDownListener) {
                this.countDownListener.onStop();
            }
        }
    }

    /**
     * 取消限定时间内的圆环滚动
     */
    private void cancelCountDown() {
        // 手滑放弃录制
        if (null != this.countDownAnimator && this.countDownAnimator.isRunning()) {
            // Same teardown as stopCountDown; only the callback differs, onCancel instead of
            // onStop.
            this.countDownAnimator.removeListener(this.animatorListener);
            this.countDownAnimator.cancel();
            this.countingDown = false;
            touchState = -1;
            this.invalidate();
            if (null != this.countDownListener) {
                this.countDownListener.onCancel();
            }
        }
    }

    /**
     * 响应点击事件
     */
    private void notifyClick() {
        if (null != CountDownView.this.countDownListener) {
            CountDownView.this.countDownListener.onClick();
        }
    }

    /**
     * 动画结束回调
     * */
    public void setCountDownListener(OnCountDownListener onCountDownListener) {
        this.countDownListener = onCountDownListener;
    }

    /**
     * 设置倒计时时间
     * */
    public void setCountdownTime(int countdownTime) {
        this.countdownTime = countdownTime;
    }

    /**
     * 设置边框背景图片
     * */
    public void setCountDownRes(int backgroundRes) {
        this.focusDrawable = this.getResources().getDrawable(backgroundRes);
    }

    /**
     * 开启关闭倒计时功能
     * */
    public void needCountDown(boolean open) {
        // Read on each touch and draw, so the change applies from the next event without touching
        // a running animator.
        this.countDownEnabled = open;
    }

    /**
     * 配置边框，非激活，正在录制的展示图片
     *
     * @param focusRes 默认状态
     * @param unFoucedRes 不激活的展示图片
     * @param recordingRes 正在录制的图片
     */
    public void setImageDrawable(int focusRes, int unFoucedRes, int recordingRes) {
        this.focusDrawable = this.getResources().getDrawable(focusRes);
        this.unFocusedDrawable = this.getResources().getDrawable(unFoucedRes);
        // not found res -1 will throw exception
        if (-1 != recordingRes) {
            // A -1 keeps whatever recording drawable was loaded earlier.
            this.recordingDrawable = this.getResources().getDrawable(recordingRes);
        }
        this.invalidate();
    }

    /**
     * 显示，隐藏边框
     *
     * @param focused 是否激活
     */
    public void setDrawable(boolean focused) {
        if (focused) {
            this.focusAlpha = 255;
        } else {
            this.focusAlpha = 0;
        }
        this.invalidate();
    }

    /**
     * 设置聚焦图片的透明度
     * @param alpha float
     */
    public void setFocusAlpha(float alpha) {
        // Scales 0..1 to 0..255, e.g. 0.5f gives 127; it shows on the next draw, since no
        // invalidate is issued here.
        this.focusAlpha = (int)(alpha * 255);
    }

    /**
     * 设置检查权限标识
     *
     * @param checkPermission true false
     */
    public void setmIsCheckPermission(boolean checkPermission) {
        this.checkPermission = checkPermission;
    }

    /**
     * 获取当前的listener
     *
     * @return view.OnTouchListener
     */
    public OnTouchListener getCurrentListener() {
        // Lets other views forward their touch events through the same state machine.
        return this.touchListener;
    }

    /**
     * 加载开始的loading动画
     */
    public void start() {
        // While loading, onDraw draws only the spinner, ahead of the countdown and image branches.
        this.loading = true;
        if (this.progressDrawable != null) {
            this.progressDrawable.start();
        }
    }

    /**
     * 结束loading动画
     */
    public void stop() {
        this.loading = false;
        if (this.progressDrawable != null) {
            this.progressDrawable.stop();
        }
    }
}
