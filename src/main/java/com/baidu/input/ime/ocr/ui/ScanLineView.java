/*
 * Draws an animated scanning band: a background drawable with a stroked line along its bottom
 * edge, moved vertically between two positions while a scan runs. The view starts hidden.
 * startScan builds an ObjectAnimator on translationY that shows the view when it starts and hides
 * it when it is cancelled. Detaching from the window cancels a running scan.
 */
package com.baidu.input.ime.ocr.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.baidu.input.R;
import com.baidu.input.pub.SysInfo;

public class ScanLineView extends View {

    /**
     * These static fields are shared by every instance, and each instance's init sets them again
     * from its own context.
     */
    private static int scanLineHeight;
    private static int strokeWidth;
    private static int scanLineColor;
    private static int toolBarHeight;

    private ObjectAnimator scanAnimator;

    private Paint paint;
    private AccelerateDecelerateInterpolator interpolator;

    public ScanLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setVisibility(View.GONE);
        // Band height in pixels; it is subtracted from both animation ends so that the band's
        // bottom line, not its top, lands on the given coordinates.
        scanLineHeight = SysInfo.dip2px(getContext(), 48);
        strokeWidth = SysInfo.dip2px(getContext(), 2);
        scanLineColor = getResources().getColor(R.color.ocr_scan_line_color);
        toolBarHeight = getResources().getDimensionPixelSize(R.dimen.ocr_tool_bar);
        setBackgroundResource(R.drawable.ocr_scan_line);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(scanLineColor);
        interpolator = new AccelerateDecelerateInterpolator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line is drawn strokeWidth above the bottom edge, so the whole stroke stays inside
        // the view's bounds.
        canvas.drawLine(0.0f, getHeight() - strokeWidth, getWidth(), getHeight() -
                strokeWidth, paint);
    }

    public void startScan(int from, int to) {
        // Both ends are shifted up by the band height and the tool bar height; for example, with
        // the band at 96px, a tool bar of 120px and from 500, translationY starts at 284.
        scanAnimator = ObjectAnimator.ofFloat(this, "translationY", from -
                scanLineHeight -
                toolBarHeight, to - scanLineHeight - toolBarHeight);
        // Each pass lasts 2.6 s, eases in and out, and restarts from the start value, repeating up
        // to 1000 more times.
        scanAnimator.setDuration(2600);
        scanAnimator.setInterpolator(interpolator);
        scanAnimator.setRepeatCount(1000);
        scanAnimator.setRepeatMode(ObjectAnimator.RESTART);
        // Visibility follows the animator: the view is shown on start and hidden only on cancel,
        // so a scan that plays through all its repeats leaves the view visible.
        scanAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setVisibility(View.GONE);
            }
        });
        scanAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here triggers onAnimationCancel, which hides the view.
        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.cancel();
        }
    }
}
