/*
 * Draws a voice-reactive diamond animation: a center diamond whose size follows a sine of the main
 * animator plus a decaying voice level, a small pulse diamond, and eight side diamonds mirrored
 * left and right of the center. A small state machine drives it. restartAnim from idle starts a
 * looping main animator, and its first tick creates the per-diamond animators and enters growing.
 * When a diamond animator ends it chains a delay animator, which enters shrinking, and then an
 * endless pulse animator. endAnim freezes the last drawn sizes and alphas into each Diamond and
 * runs a 500 ms ending animator that shrinks everything back toward the center and returns to
 * idle. Only the main and ending animators call invalidate(); the per-diamond animators just swap
 * entries in diamondAnimators and sizeInterpolators, which onDraw reads each frame.
 */
package com.baidu.input.ai.anim.diamond;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.baidu.DensityUtils2;
import com.baidu.input.emotion.util.PixelUtils;
import com.baidu.input.pub.Global;

/**
 * Diamond-shaped animation view whose center diamond reacts to the voice value.
 * The animation can be paused, resumed, ended and restarted.
 */

public class AssistDiamondAnimView extends View {
    /**
     * Shared by every shape in a frame; drawDiamond resets the path each time and every draw
     * method sets the paint's shader and alpha before drawing.
     */
    private Paint paint;
    private Path path;
    /**
     * View size cached by ensureGradients; every shape is centered on mWidth / 2, mHeight / 2,
     * both integer divisions, so an odd size rounds the center down.
     */
    private int mWidth;
    private int mHeight;

    /*代表方形个数*/
    private int diamondCount = 8;
    /*代表脉冲个数*/
    private int pulseCount = diamondCount + 1;
    /*三类菱形总个数*/
    private int totalDiamonds = pulseCount + 1;

    /**
     * Used only for the dp-to-px conversion in drawPulseDiamond.
     */
    private Context mContext;

    // 最小宽度
    float minWidth;
    // 最小高度
    float minHeight;
    // 最大宽度
    float maxWidth;
    // 最大高度
    float maxHeight;
    // 方形起始偏移
    float spacing;
    // 方形最大移动距离
    private float centerOffset;

    // 主动画
    private ValueAnimator animator;
    // 各方形的动画
    private SparseArray<ValueAnimator> diamondAnimators = new SparseArray<>(pulseCount);
    // 标记延迟动画已完成的方形
    private SparseBooleanArray diamondDone = new SparseBooleanArray(diamondCount);

    // 方形实例
    private SparseArray<Diamond> diamonds = new SparseArray<>(totalDiamonds);

    // 方形动画颜色线性渐变效果
    private SparseArray<LinearGradient> gradients = new SparseArray<>();

    // 中心方形的渐变
    private LinearGradient shader;

    // 方形颜色、尺寸、运动等插值器
    private EaseCubicInterpolator easeInterpolator;
    /**
     * Keyed like diamondAnimators: the curve at key n shapes the value of the animator at key n,
     * and both are replaced together whenever that animator is swapped.
     */
    private SparseArray<EaseCubicInterpolator> sizeInterpolators = new SparseArray<>(pulseCount);
    private SparseArray<EaseCubicInterpolator> fadeInterpolators = new SparseArray<>(diamondCount);
    /**
     * One curve for each side and pulse diamond (keys 0..8), read only by drawDiamondAt during the
     * ending animation.
     */
    private SparseArray<EaseCubicInterpolator> bounceInterpolators = new SparseArray<>(pulseCount);

    // 动画状态管理
    private int state; // 动画状态
    /**
     * Transitions: idle to growing on the main loop's first tick, growing to shrinking when the
     * first diamond animator ends, growing or shrinking to ending in endAnim, and ending to idle
     * when the ending animator ends.
     */
    private int stateIdle = 0;      // 初始状态
    private int stateGrowing = 1;   // 动画开始状态
    private int stateShrinking = 2; // 方形延迟动画状态
    private int stateEnding = 3;    // 结束动画状态

    // 声音值
    private int voiceLevel = 0;


    public AssistDiamondAnimView(Context context) {
        this(context, null);
    }

    public AssistDiamondAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No animator is started here, so the view draws nothing until restartAnim is called from the
     * initial idle state.
     */
    public AssistDiamondAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initPaint();
        initSizes();
        initDiamonds();
        initInterpolators();
        initState();
    }

    private void initState() {
        state = stateIdle;
    }

    /**
     * Initiate width and height etc.
     */
    private void initSizes() {
        // Converted to pixels once at construction; maxWidth/maxHeight cap the center diamond,
        // minWidth/minHeight are its size when no animator exists and the target of the ending
        // shrink, and spacing is where side diamonds start from the center.
        minWidth = DensityUtils2.dpToPx(10);
        minHeight = DensityUtils2.dpToPx(10);
        maxWidth = DensityUtils2.dpToPx(70);
        maxHeight = DensityUtils2.dpToPx(70);
        spacing = DensityUtils2.dpToPx(10);
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
    }

    private void initInterpolators() {
        // easeInterpolator shapes the ending shrink of the center diamond; the bounce curves shape
        // the ending slide of side and pulse diamonds and are filled for keys 0..pulseCount-1,
        // that is 0..8.
        easeInterpolator = new EaseCubicInterpolator(0.5f, 0.27f, 0.9f, 0.14f);
        for (int n = 0; n < pulseCount; n++) {
            fadeInterpolators.put(n, new EaseCubicInterpolator(0.49f, 0.51f, 0.82f, 0.80f));
            bounceInterpolators.put(n, new EaseCubicInterpolator(0.88f, 1.08f, 0.35f, 1.32f));
        }
    }

    /**
     * Init the sizes and start times of the diamonds.
     */
    private void initDiamonds() {
        // Keys 0..7 are the side diamonds, key diamondCount (8) the pulse diamond and key
        // pulseCount (9) the center diamond. Even keys get 40dp and odd keys 50dp, with start
        // times n * 150 ms, e.g. n = 3 gives 50dp and 450 ms. restartAnim calls this again to
        // replace every Diamond and clear the done flags.
        for (int n = 0; n < diamondCount; n++) {
            if (n % 2 == 0) {
                diamonds.put(n, new Diamond(
                        DensityUtils2.dpToPx(40), DensityUtils2.dpToPx(40), n * 150));
            } else {
                diamonds.put(n, new Diamond(
                        DensityUtils2.dpToPx(50), DensityUtils2.dpToPx(50), n * 150));
            }
            // onDraw in the shrinking state uses this flag to tell a diamond still waiting out its
            // delay from one already pulsing.
            diamondDone.put(n, false);
        }
        // The pulse diamond
        diamonds.put(diamondCount, new Diamond(
                DensityUtils2.dpToPx(20), DensityUtils2.dpToPx(6), 0));
        // The main center Diamond
        diamonds.put(pulseCount, new Diamond());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Must run first: besides the shaders it caches mWidth, mHeight and centerOffset, which
        // every draw method below uses.
        ensureGradients();
        // onDraw() of different states
        if (state == stateGrowing || state == stateShrinking) {
            if (state == stateGrowing) {
                // In growing, diamond n starts at spacing and travels 20dp * (n + 1) scaled by its
                // size curve, so n = 0 moves 20dp and n = 7 moves 160dp, drawn at -1 (left) and +1
                // (right) of center.
                for (int n = 0; n < diamondCount; n++) {
                    float position = DensityUtils2.dpToPx(20) * (n + 1);
                    // valueAt(n) gives the animator for key n because startLooping puts keys
                    // 0..diamondCount, so sorted index and key coincide.
                    drawGrowingDiamond(canvas, diamondAnimators.valueAt(n), -1,
                            n, position, spacing);
                    drawGrowingDiamond(canvas, diamondAnimators.valueAt(n), 1,
                            n, position, spacing);
                }
            }
            if (state == stateShrinking) {
                for (int n = 0; n < diamondCount; n++) {
                    // Diamonds whose delay has ended pulse from spacing out to spacing +
                    // centerOffset on their endless 1200 ms animator; the others move from their
                    // grown position toward mWidth / 2 - 50dp, which they reach when the delay
                    // animator ends.
                    if (diamondDone.get(n)) {
                        float position = centerOffset;
                        drawGrowingDiamond(canvas, diamondAnimators.valueAt(n), -1,
                                n, position, spacing);
                        drawGrowingDiamond(canvas, diamondAnimators.valueAt(n), 1,
                                n, position, spacing);
                    } else {
                        // Example for n = 2 at density 1 on a 1080 px wide view: start = 40 + 10 =
                        // 50 px, travel = 540 - 50 - 50 = 440 px, ending 490 px from center.
                        float currentPosition = DensityUtils2.dpToPx(20) * (n + 1);
                        float position = currentPosition + spacing;
                        float currentCenterOffset = mWidth / 2 - DensityUtils2.dpToPx(50);
                        currentCenterOffset = currentCenterOffset - position;
                        drawGrowingDiamond(canvas, diamondAnimators.valueAt(n), -1, n,
                                currentCenterOffset, position);
                        drawGrowingDiamond(canvas, diamondAnimators.valueAt(n), 1, n,
                                currentCenterOffset, position);
                    }
                }
            }
            // Drawn after the side diamonds so the pulse and center diamonds sit on top.
            drawPulseDiamond(canvas, diamondCount, -1);
            drawPulseDiamond(canvas, diamondCount, 1);
            drawMainDiamond(canvas);
        } else if (state == stateEnding) {
            // The ending draws keys 0..8, including the pulse diamond, from the values endAnim
            // froze, then the shrinking center on top.
            for (int n = 0; n < pulseCount; n++) {
                drawDiamondAt(canvas, -1, n);
                drawDiamondAt(canvas, 1, n);
            }
            drawEndingDiamond(canvas);
        } else {
            // Idle: before any restart, animator is null and nothing is drawn; after an ending,
            // the finished ending animator keeps its end value, so the center stays at its final
            // ending size.
            drawEndingDiamond(canvas);
        }
    }

    /**
     * Initialize the LinearGradient
     */
    private void ensureGradients() {
        // The body runs only while gradients is empty, so size, centerOffset and shaders come from
        // the first such draw and are kept; orientation is read from the application
        // configuration.
        if (gradients == null || gradients.size() <= 0) {
            mWidth = getWidth();
            mHeight = getHeight();
            Configuration configuration = Global.getAppContext().getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // centerOffset is the farthest distance a side diamond travels, e.g. a 1080 px
                // portrait view at density 3 gives 540 - 150 = 390 px.
                centerOffset = mWidth / 2 - DensityUtils2.dpToPx(50);
            } else {
                centerOffset = mWidth / 2 - DensityUtils2.dpToPx(150);
            }
            // The center shader spans only the maxWidth band around the middle, so the center
            // diamond shows the full two-color blend at its largest size; each of the five side
            // shaders uses one color across the whole width.
            shader = new LinearGradient(mWidth / 2 - maxWidth / 2, mHeight / 2,
                    mWidth / 2 + maxWidth / 2, mHeight / 2,
                    Color.parseColor("#FFA7F8FE"), Color.parseColor("#FFF5C0FE"),
                    Shader.TileMode.CLAMP);
            LinearGradient shader0 = new LinearGradient(0, mHeight / 2,
                    mWidth, mHeight / 2, Color.parseColor("#FF708EF7"),
                    Color.parseColor("#FF708EF7"), Shader.TileMode.CLAMP);
            LinearGradient shader1 = new LinearGradient(0, mHeight / 2,
                    mWidth, mHeight / 2, Color.parseColor("#FF7DE7F4"),
                    Color.parseColor("#FF7DE7F4"), Shader.TileMode.CLAMP);
            LinearGradient shader2 = new LinearGradient(0, mHeight / 2,
                    mWidth, mHeight / 2, Color.parseColor("#ffDE8AEF"),
                    Color.parseColor("#ffDE8AEF"), Shader.TileMode.CLAMP);
            LinearGradient shader3 = new LinearGradient(0, mHeight / 2,
                    mWidth, mHeight / 2, Color.parseColor("#FF9E7AFF"),
                    Color.parseColor("#FF9E7AFF"), Shader.TileMode.CLAMP);
            LinearGradient shader4 = new LinearGradient(0, mHeight / 2,
                    mWidth, mHeight / 2, Color.parseColor("#FFDA60FF"),
                    Color.parseColor("#FFDA60FF"), Shader.TileMode.CLAMP);
            gradients.put(0, shader0);
            // Keys 1 and 2 take shader2 and shader1 in swapped order; key 2 is also the pulse
            // diamond's paint in drawPulseDiamond.
            gradients.put(1, shader2);
            gradients.put(2, shader1);
            gradients.put(3, shader3);
            gradients.put(4, shader4);
        }
    }

    /**
     * The level is added in pixels to the center diamond's width and height; drawMainDiamond
     * lowers it by one per frame, so one call fades over that many frames, and a negative value is
     * kept as is.
     */
    public void setVoiceValue(int value) {
        this.voiceLevel = value;
    }

    /**
     * 绘制中心方形，尺寸随声音值变化
     */
    private void drawMainDiamond(Canvas canvas) {
        // Size = 40dp + |sin(value)| * 50 px + voiceLevel, where value runs 0 to 1 and back on the
        // reversing main loop, so the sine adds at most about 42 px. At density 3, value 1 and
        // voiceLevel 20 give 120 + 42 + 20 = 182 px, under the 210 px cap.
        float initialWidth = DensityUtils2.dpToPx(40);
        float initialHeight = DensityUtils2.dpToPx(40);
        float width;
        float height;
        if (animator != null) {
            double sin = Math.abs(Math.sin(((Float) animator.getAnimatedValue()).doubleValue()));
            width = (float) (initialWidth + (sin * 50 + voiceLevel));
            height = (float) (initialHeight + (sin * 50 + voiceLevel));
        } else {
            width = minWidth;
            height = minHeight;
        }

        // 不响应任何大于最大尺寸
        if (width >= maxWidth) {
            width = maxWidth;
        }
        if (height >= maxHeight) {
            height = maxHeight;
        }
        // Decaying by one per frame lets a voice bump fade without further calls.
        if (voiceLevel > 0) {
            voiceLevel--;
        }

        paint.setShader(shader);
        paint.setAlpha(255);

        // The size is stored in the center Diamond's offsets so endAnim can freeze it as the
        // ending start size; the vertices are top, right, bottom and left of the view center.
        Diamond b = diamonds.get(pulseCount);
        b.setOffsetX(width);
        b.setOffsetY(height);
        b.setStart(mWidth / 2, mHeight / 2 - height / 2);
        b.setEnd(mWidth / 2 + width / 2, mHeight / 2);
        b.setMid(mWidth / 2, mHeight / 2 + height / 2);
        b.setPivot(mWidth / 2 - width / 2, mHeight / 2);

        drawDiamond(canvas, path, paint, b);
    }

    private void drawEndingDiamond(Canvas canvas) {
        if (animator != null) {
            // positionX/Y hold the size frozen by endAnim; width runs from it at eased v = 0 to
            // minWidth at v = 1, e.g. a frozen 180 px with minWidth 30 px gives 180 - 150 * 0.5 =
            // 105 px at v = 0.5.
            float tm = diamonds.get(pulseCount).getPositionX();
            float ta = diamonds.get(pulseCount).getPositionY();
            float endTm = tm - minWidth;
            float endTa = ta - minHeight;

            float v = easeInterpolator.getInterpolation((Float) animator.getAnimatedValue());
            float width = tm - endTm * v;
            float height = ta - v * endTa;
            paint.setShader(shader);
            paint.setAlpha(255);

            Diamond b = diamonds.get(pulseCount);
            b.setOffsetX(width);
            b.setOffsetY(height);
            b.setStart(mWidth / 2, mHeight / 2 - height / 2);
            b.setEnd(mWidth / 2 + width / 2, mHeight / 2);
            b.setMid(mWidth / 2, mHeight / 2 + height / 2);
            b.setPivot(mWidth / 2 - width / 2, mHeight / 2);

            drawDiamond(canvas, path, paint, b);
        }
    }

    private void drawGrowingDiamond(Canvas canvas,
                                    ValueAnimator anim, int multiplier, int index, float length,
                                    float startLength) {
        // length is the travel distance and startLength the start distance from center; the
        // diamond sits at startLength + curve(value) * length, on the side given by multiplier.
        Float value = (Float) anim.getAnimatedValue();

        float offset = sizeInterpolators.get(index).getInterpolation(value) * length;

        float currentPosition = offset + startLength;
        float alpha;
        float alphaResult = 55;
        // With distance p and c = centerOffset, alpha rises 0 to 200 up to c/4, drops from 255 to
        // about 188 by 3c/4, then goes from 255 to 55 at c; otherwise p is pinned to c with alpha
        // 55. For c = 400: p = 100 gives 200, p = 200 about 222, p = 350 gives 155.
        if (currentPosition <= centerOffset / 4) {
            alpha = 4 * currentPosition / centerOffset * 200;
        } else if (currentPosition > (centerOffset / 4) &&
                currentPosition < (centerOffset * 3 / 4)) {
            alpha = ((centerOffset - currentPosition) / (centerOffset * 3 / 4) * 100) + 155;
        } else if (currentPosition > (centerOffset * 3 / 4) &&
                currentPosition < centerOffset) {
            alpha = (((centerOffset - currentPosition) / (centerOffset / 4)) * 200) + 55;
        } else {
            currentPosition = centerOffset;
            alpha = alphaResult;
        }
        // index % 5 cycles the five side shaders, so diamonds n and n + 5 share a color.
        LinearGradient shader = gradients.get(index % 5);
        paint.setShader(shader);
        paint.setAlpha((int) alpha);

        Diamond b = diamonds.get(index);

        // Size shrinks linearly with distance: full positionX at p = 0, half at c/2, zero at c, so
        // a diamond vanishes at its farthest point.
        float xDisplacement = ((centerOffset - currentPosition) / centerOffset) * b.getPositionX();
        float yDisplacement = ((centerOffset - currentPosition) / centerOffset) * b.getPositionY();
        float delta = currentPosition * multiplier;
        // Offsets, unsigned translation, alpha and shader are saved every frame so endAnim and
        // drawDiamondAt can continue from the last drawn state.
        b.setOffsetX(Math.abs(xDisplacement));
        b.setOffsetY(Math.abs(yDisplacement));
        b.setTranslationX(Math.abs(delta));
        b.setAlpha(alpha);
        b.setShader(shader);

        b.setStart(mWidth / 2 + delta, mHeight / 2 - yDisplacement / 2);
        b.setEnd(xDisplacement / 2 + mWidth / 2 + delta, mHeight / 2);
        b.setMid(mWidth / 2 + delta, mHeight / 2 + yDisplacement / 2);
        b.setPivot(mWidth / 2 - xDisplacement / 2 + delta, mHeight / 2);

        drawDiamond(canvas, path, paint, b);
    }

    private void drawDiamondAt(Canvas canvas, int direction, int n) {
        Diamond b = diamonds.get(n);

        // translationX and size were frozen by endAnim, size holding the last alpha. As progress
        // grows both shrink by (1 - progress), e.g. 0.5 halves distance and alpha, and at 1 the
        // diamond is at center with alpha 0; direction restores the side lost when translationX
        // was stored unsigned.
        float delta = b.getTranslationX();
        float progress = bounceInterpolators.get(n).getInterpolation((Float) animator.getAnimatedValue());

        float borderRadius = (1 - progress) * b.getSize();
        paint.setShader(b.getShader());
        paint.setAlpha((int) borderRadius);

        delta = (1 - progress) * delta * direction;
        b.setAlpha(borderRadius);
        b.setStart(mWidth / 2 + delta, mHeight / 2 - b.getOffsetY() / 2);
        b.setEnd(b.getOffsetX() / 2 + mWidth / 2 + delta, mHeight / 2);
        b.setMid(mWidth / 2 + delta, mHeight / 2 + b.getOffsetY() / 2);
        b.setPivot(mWidth / 2 - b.getOffsetX() / 2 + delta, mHeight / 2);

        drawDiamond(canvas, path, paint, b);
    }

    private void drawPulseDiamond(Canvas canvas, int n, int multiplier) {
        float maxDisplacement;
        // The pulse diamond rides the 5000 ms center animator, which plays once, moving out to
        // mWidth / 2 minus 100dp in portrait or 200dp otherwise; e.g. 1080 px portrait at density
        // 3 gives 540 - 300 = 240 px.
        Configuration configuration = Global.getAppContext().getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            maxDisplacement = mWidth / 2 - PixelUtils.dip2px(mContext, 100);
        } else {
            maxDisplacement = mWidth / 2 - PixelUtils.dip2px(mContext, 200);
        }
        ValueAnimator groupAnimator = diamondAnimators.valueAt(n);
        if (groupAnimator != null) {
            float length = sizeInterpolators.get(n).getInterpolation((Float) groupAnimator.getAnimatedValue()) * maxDisplacement;
            paint.setAlpha(255);
            paint.setShader(gradients.get(2));

            // Unlike side diamonds, the pulse keeps its constructed positionX/Y size and full
            // alpha while it moves.
            Diamond b = diamonds.get(n);
            float xDisplacement = b.getPositionX();
            float yDisplacement = b.getPositionY();

            float delta = multiplier * length;
            b.setOffsetX(Math.abs(xDisplacement));
            b.setOffsetY(Math.abs(yDisplacement));
            b.setTranslationX(Math.abs(delta));
            b.setAlpha(255);
            b.setShader(gradients.get(2));

            b.setStart(mWidth / 2 + delta, mHeight / 2 - yDisplacement / 2);
            b.setEnd(xDisplacement / 2 + mWidth / 2 + delta, mHeight / 2);
            b.setMid(mWidth / 2 + delta, yDisplacement / 2 + mHeight / 2);
            b.setPivot(mWidth / 2 - xDisplacement / 2 + delta, mHeight / 2);

            drawDiamond(canvas, path, paint, b);
        }
    }

    /**
     * Builds a closed path start, end, mid, pivot and fills it with whatever shader and alpha the
     * caller set on paint.
     */
    private void drawDiamond(Canvas c, Path p, Paint paint, Diamond b) {
        p.reset();
        p.moveTo(b.getStartX(), b.getStartY());
        p.lineTo(b.getEndX(), b.getEndY());
        p.lineTo(b.getMidX(), b.getMidY());
        p.lineTo(b.getPivotX(), b.getPivotY());

        p.close();
        c.drawPath(p, paint);
    }

    /**
     * Pauses the running animators.
     */
    public void stopAnim() {
        // Pausing keeps the animated values, so the current frame stays; the loop reads keys
        // 0..size-1, matching the keys 0..diamondCount used in diamondAnimators.
        if (animator != null) {
            animator.pause();
        }
        for (int i = 0; i < diamondAnimators.size(); i++) {
            if (diamondAnimators.get(i) != null) {
                diamondAnimators.get(i).pause();
            }
        }
    }

    /**
     * Resumes the paused animators.
     */
    public void resumeAnim() {
        if (animator != null) {
            animator.resume();
        }
        for (int i = 0; i < diamondAnimators.size(); i++) {
            if (diamondAnimators.get(i) != null) {
                diamondAnimators.get(i).resume();
            }
        }
    }

    /**
     * Cancels the running animators and starts the ending animation,
     * which shrinks the diamonds from their current state.
     */
    public void endAnim() {
        // Only a growing or shrinking run can end; animator is non-null then, since both states
        // are reached only through the main loop's first tick.
        if (state == stateEnding || state == stateIdle) {
            return;
        }

        // The diamond listeners are removed before cancel(), so no follow-up animators start.
        // startEnding runs last and sets the ending state.
        animator.cancel();
        for (int i = 0; i < diamondAnimators.size(); i++) {
            if (diamondAnimators.get(i) != null) {
                // cancel() also dispatches onAnimationEnd, whose handlers would set shrinking and
                // put a new delay or pulse animator at this key.
                diamondAnimators.get(i).removeAllListeners();
                diamondAnimators.get(i).cancel();
            }
        }

        // Keep the current sizes and alpha as start values of the ending animation.
        for (int n = 0; n < totalDiamonds; n++) {
            // All ten entries, pulse and center included: offsets become the start size for
            // drawEndingDiamond and the shape size for drawDiamondAt, and size takes the last
            // alpha for the fade-out.
            Diamond b = diamonds.get(n);
            b.setPositionX(b.getOffsetX());
            b.setPositionY(b.getOffsetY());
            b.setSize(b.getAlpha());
        }

        startEnding();
    }

    /**
     * Restarts the animation if it is idle.
     */
    public void restartAnim() {
        // Idle is set at construction and by the ending animator's end listener, which also runs
        // when release cancels it.
        if (state != stateIdle) {
            // The animation hasn't ended yet
            return;
        }

        // Cancels the finished ending animator and any diamond animators before initDiamonds
        // resets sizes and done flags and startLooping builds new animators.
        if (animator != null) {
            animator.cancel();
        }
        for (int i = 0; i < diamondAnimators.size(); i++) {
            if (diamondAnimators.get(i) != null) {
                diamondAnimators.get(i).cancel();
            }
        }
        initDiamonds();
        startLooping();
    }

    private void startEnding() {
        // State is set before the animator starts so the next frame already takes the ending
        // branch; repeatMode 1 is ValueAnimator.RESTART with zero repeats, so the 500 ms run plays
        // once.
        state = stateEnding;
        animator = createAnimator(500, 0, 1, 0);
        animator.addUpdateListener(animator -> invalidate());
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                state = stateIdle;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.start();

    }

    private void startLooping() {
        // repeatMode 2 is ValueAnimator.REVERSE, so with INFINITE repeats the value goes 0 to 1 to
        // 0 every 1000 ms, feeding drawMainDiamond's sine; its ticks drive every redraw while
        // running.
        animator = createAnimator(500, 0, 2, ValueAnimator.INFINITE);
        animator.addUpdateListener(animator -> {
            // The idle check makes the per-diamond setup run only on the first tick; all eight
            // diamond animators start together, each cancelling any older animator at its key.
            if (state == stateIdle) {
                // Start the growing animation.
                for (int n = 0; n < diamondCount; n++) {
                    ValueAnimator anim = createDiamondAnimator(n);
                    if (diamondAnimators.get(n) != null) {
                        diamondAnimators.get(n).cancel();
                    }
                    diamondAnimators.put(n, anim);
                    sizeInterpolators.put(n, new EaseCubicInterpolator(
                            0.49f, 0.51f, 0.82f, 0.80f));
                }
                ValueAnimator centralAnim = createCenterAnimator();
                if (diamondAnimators.get(diamondCount) != null) {
                    diamondAnimators.get(diamondCount).cancel();
                }
                diamondAnimators.put(diamondCount, centralAnim);
                // Key 8 is diamondCount, the pulse diamond; its curve is set along with the center
                // animator put at that key.
                sizeInterpolators.put(8, new EaseCubicInterpolator(
                        0.00f, 1.50f, 0.06f, 0.79f));
                state = stateGrowing;
            }
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }
        });
    }

    private ValueAnimator createDiamondAnimator(final int index) {
        // A single 300 ms run; the repeat mode has no effect with zero repeats.
        ValueAnimator valueAnimator = createAnimator(300, 0, ValueAnimator.RESTART, 0);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // The first diamond to end switches the whole view to shrinking. The delay (8 -
                // (index + 1)) * 150 ms is 1050 ms for index 0 and 0 ms for index 7, so outer
                // diamonds move on first.
                state = stateShrinking;
                ValueAnimator delayedAnimator = createDelayedAnimator(index,
                        (diamondCount - (index + 1)) * 150);

                if (diamondAnimators.get(index) != null) {
                    diamondAnimators.get(index).cancel();
                }
                diamondAnimators.put(index, delayedAnimator);
                sizeInterpolators.put(index, new EaseCubicInterpolator(0.49f, 0.51f, 0.82f, 0.80f));
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        return valueAnimator;
    }

    private ValueAnimator createDelayedAnimator(final int index, long duration) {
        ValueAnimator delayedAnimator = createAnimator(duration, 0, ValueAnimator.RESTART, 0);
        // Linear timing; the visible easing comes from the curve in sizeInterpolators applied by
        // onDraw.
        delayedAnimator.setInterpolator(new LinearInterpolator());
        delayedAnimator.addUpdateListener(animator -> {

        });

        delayedAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // Marks the diamond done so onDraw moves it to the pulse path, then swaps in the
                // pulse curve and an endless 1200 ms animator at the same key.
                diamondDone.put(index, true);
                sizeInterpolators.put(index, new EaseCubicInterpolator(
                        0.76f, 0.50f, 0.79f, 0.73f));
                if (diamondAnimators.get(index) != null) {
                    diamondAnimators.get(index).cancel();
                }
                diamondAnimators.put(index, createPulseAnimator(index));
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        return delayedAnimator;
    }

    private ValueAnimator createCenterAnimator() {
        return createAnimator(5000, 0, ValueAnimator.RESTART, 0);
    }

    private ValueAnimator createPulseAnimator(int index) {
        // The returned animator repeats without end until endAnim or release cancels it.
        diamonds.get(index).setStartTime(0);
        return createAnimator(1200, 0, ValueAnimator.RESTART, ValueAnimator.INFINITE);
    }

    private ValueAnimator createAnimator(long duration, long delay, int repeatMode,
                                         int repeatCount) {
        // Every animator runs 0 to 1 and is already started on return; callers attach listeners
        // afterwards, which still get the later frames and the end.
        ValueAnimator newAnimator = ValueAnimator.ofFloat(0, 1);
        newAnimator.setDuration(duration);
        newAnimator.setRepeatMode(repeatMode);
        newAnimator.setRepeatCount(repeatCount);
        newAnimator.setStartDelay(delay);
        newAnimator.start();

        return newAnimator;
    }

    /**
     * Cancels the main animator and all diamond animators.
     */
    public void release() {
        // State is not touched here, except that cancelling an ending animator fires its end
        // listener, which sets idle.
        if (animator != null) {
            animator.cancel();
        }

        for (int i = 0; i < diamondAnimators.size(); i++) {
            if (diamondAnimators.get(i) != null) {
                // Listeners go first so cancel() does not chain new delay or pulse animators.
                diamondAnimators.get(i).removeAllListeners();
                diamondAnimators.get(i).cancel();
            }
        }
    }
}
