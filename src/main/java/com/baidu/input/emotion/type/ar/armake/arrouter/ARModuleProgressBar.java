/*
 * Progress bar that paints a centered text label over the normal bar: the hint text while idle,
 * and the current progress with a percent sign once setDownloading(true) has been called. The
 * text, its size and its color come from styled XML attributes, defaulting to 10dp and opaque
 * white; setHintString replaces the text from a string resource. Nothing is drawn over the bar
 * when the hint text is null or empty, even while downloading.
 */
package com.baidu.input.emotion.type.ar.armake.arrouter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.util.PixelUtils;

public class ARModuleProgressBar extends ProgressBar {

    private Paint paint;
    private String text = null;
    private float textSize ;
    private int textColor ;

    private boolean downloading = false;

    public ARModuleProgressBar(Context context){
        this(context,null);
    }


    public ARModuleProgressBar(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }


    public ARModuleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray mTypedArray=context.obtainStyledAttributes(attrs,R.styleable.ARModuleProgressBar);
        text = mTypedArray.getString(R.styleable.ARModuleProgressBar_ARMouleProgressBarText);
        textSize = mTypedArray.getDimension(R.styleable.ARModuleProgressBar_ARMouleProgressBarTextSize, PixelUtils.dip2px(context,10));
        textColor = mTypedArray.getColor(R.styleable.ARModuleProgressBar_ARMouleProgressBarTextColor, 0xffffffff);
        // The typed array is recycled once all three values have been read, as the framework
        // requires.
        mTypedArray.recycle();

        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setHintString(int textId) {
        this.text = getContext().getResources().getString(textId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!TextUtils.isEmpty(text)) {
            paint.setStrokeWidth(3);
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            // Centers the text vertically because top is negative; for example, height 40, top -11
            // and bottom 3 give a baseline of (40 - 3 + 11) / 2 = 24.
            int baseline = (getMeasuredHeight() - fontMetrics.bottom - fontMetrics.top) / 2;
            paint.setTextAlign(Paint.Align.CENTER);

            if (downloading) {
                // Shows the raw progress followed by a percent sign, for example "42%", so it
                // reads as a percentage only when the maximum is 100.
                canvas.drawText(getProgress() + "%", getMeasuredWidth() / 2, baseline, paint);
            } else {
                canvas.drawText(text, getMeasuredWidth() / 2, baseline, paint);
            }
        }
    }


    /**
     * Only stores the flag and requests no redraw, so the label changes at the next draw.
     */
    public void setDownloading(boolean bDownloading) {
        downloading = bDownloading;
    }
}
