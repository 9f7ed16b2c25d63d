/*
 * Draws a pill-shaped outline, two half circles joined by two straight lines, stroked with a
 * horizontal gradient from startColor to endColor across the view width. Optional centred text is
 * filled with the same gradient. The constructor reads attributes by index from a styleable, and
 * the cached gradient is rebuilt in onDraw after a size or colour change. Text too wide for the
 * space between the end caps is cut from its end until it fits.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.input.R;

/**
 * 
 * 描述:支持渐变的描边view
 *
 */
public class LinearGradientStrokeView extends View {

    private int startColor;
    private int endColor;
    private float stroke;
    private String mText;
    private float textSize;
    private float textCenterOffset;
    private Rect textBounds = new Rect();
    private RectF arcRect = new RectF();
    private Paint paint = new Paint();
    private LinearGradient gradient;

    public LinearGradientStrokeView(Context context) {
        this(context, null);
    }

    public LinearGradientStrokeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearGradientStrokeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Indexes within the styleable: 0 text, 1 stroke width defaulting to 6 px, 2 start colour,
        // 3 end colour, 4 text centre offset, 5 text size; both colours default to opaque black,
        // and the indexes must match the styleable's declared order.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearGradientStrokeView);
        startColor = a.getColor(2, 0xFF000000);
        endColor = a.getColor(3, 0xFF000000);
        mText = a.getString(0);
        stroke = a.getDimension(1, 6);
        textCenterOffset = a.getDimension(4, 0);
        textSize = a.getDimensionPixelSize(5, 0);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        gradient = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Built from the width at draw time. The colour setters and size changes clear it.
        if (gradient == null) {
            gradient = new LinearGradient(0, 0, width, 0, new int[] { startColor, endColor }, null,
                    Shader.TileMode.REPEAT);
        }

        paint.setShader(gradient);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setAntiAlias(true);

        // Half the stroke is inset on every side so the stroke, centred on its path, stays inside
        // the view.
        float padding = stroke / 2;

        // The left cap sweeps 90 to 270 degrees in a height-sided square at the left end, and the
        // right cap mirrors it. Example: 200 by 60 with stroke 6 gives arc boxes 3..57 and
        // 143..197, joined by lines from x 30 to 170.
        arcRect.set(padding, padding, height - padding, height - padding);
        canvas.drawArc(arcRect, 90f, 180f, false, paint);
        arcRect.set(width - height + padding, padding, width - padding, height - padding);
        canvas.drawArc(arcRect, 270f, 180f, false, paint);
        canvas.drawLine(height / 2, padding, width - height / 2, padding, paint);
        canvas.drawLine(height / 2, height - padding, width - height / 2, height - padding, paint);

        if (!TextUtils.isEmpty(mText)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            // A text size of 0 means automatic: half the height left inside the stroke, so height
            // 60 with stroke 6 gives 27.
            paint.setTextSize(textSize == 0 ? (height - stroke) * 0.5f : textSize);
            // Space for text is width minus half the height, so a 200 by 60 view allows 170 pixels
            // before the offset is subtracted.
            int textLength = width - height + height / 2;
            int index = fitTextLength(mText, textLength);
            // Adding a third of the text size to the centre line approximately centres the
            // baseline vertically.
            canvas.drawText(mText, 0, index, width / 2 + textCenterOffset, height / 2 + paint.getTextSize() / 3, paint);
        }
    }

    /**
     * Returns the longest prefix length whose measured width fits within length minus twice the
     * absolute centre offset, trying from the full string downward, and 0 when nothing fits; each
     * dropped character costs one more measurement.
     */
    private int fitTextLength(String text, int length) {
        int cnt = text.length();
        int index = cnt;
        while (index >= 0) {
            paint.getTextBounds(text, 0, index, textBounds);
            int textWidth = textBounds.width();
            if (textWidth <= length - 2 * Math.abs(textCenterOffset)) {
                return index;
            }
            index--;
        }
        return 0;
    }

    public int getStartColor() {
        return startColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        gradient = null;
        invalidate();
    }

    public int getEndColor() {
        return endColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        gradient = null;
        invalidate();
    }

    public float getStroke() {
        return stroke;
    }

    public void setStroke(float stroke) {
        // Only a redraw is needed since the gradient does not depend on the stroke width.
        this.stroke = stroke;
        invalidate();
    }

    public float getTextCenterOffset() {
        return textCenterOffset;
    }

    public void setTextCenterOffset(float textCenterOffset) {
        this.textCenterOffset = textCenterOffset;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
        invalidate();
    }
}
