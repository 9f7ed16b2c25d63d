/*
 * Draws a progress bar split into segments: a rounded background of fixed width and height, a fill
 * covering progress / max of that width, an optional percentage label below, and white lines at
 * each segment boundary. Sizes, colors and segment count come from styled attributes at
 * construction. setSize rebuilds the boundaries, and setProgress or setProgressByNode store a
 * value and request a redraw that onDraw renders from the fields.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.input.R;

import java.util.ArrayList;
import java.util.List;

public class NodeProgressBar extends View {

    private Paint paint;
    private Path progressPath;

    private static final int defaultProgressColor = Color.parseColor("#478cff");
    private static final int defaultBackgroundColor = Color.parseColor("#E7F1FF");
    private RectF rect;

    // 绘制进度条每个node位置的线
    private List<Integer> nodes;

    private int progress = 0;
    private int max = 100;
    private int size = 5;
    private int progressColor = defaultProgressColor;
    private int backgroundColor = defaultBackgroundColor;
    private int textColor = android.graphics.Color.BLACK;
    private float textSize = 30;
    private float width = 250;
    private float height = 24;
    private float cornerRadius = 20;
    /**
     * Corner x/y radii in Path.addRoundRect order top-left, top-right, bottom-right, bottom-left:
     * only the left corners are rounded, so a partial fill ends square.
     */
    private float[] cornerRadii = new float[]{12, 12, 0, 0, 0, 0, 12, 12};
    private boolean showText;

    public NodeProgressBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        readAttributes(context, attributeSet, defStyleAttr);
    }

    public NodeProgressBar(Context context) {
        this(context, null);
    }

    public NodeProgressBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    private void readAttributes(Context context, AttributeSet attributeSet, int defStyleAttr) {
        final TypedArray attributes = context.obtainStyledAttributes(attributeSet,
                R.styleable.ProgressbarView, defStyleAttr, 0);
        // Attributes are read by index into R.styleable.ProgressbarView; getDimension yields
        // pixels, and the defaults are raw pixel values.
        width = attributes.getDimension(0, 250);
        height = attributes.getDimension(1, 24);
        showText = attributes.getBoolean(5, false);
        cornerRadius = attributes
                .getDimension(8, 20);
        if (showText) {
            textSize = attributes.getDimensionPixelSize(6,
                    30);
        }
        progress = attributes.getInteger(2, 0);
        size = attributes.getInteger(9, 5);

        progressColor = attributes.getColor(3,
                defaultProgressColor);
        backgroundColor = attributes
                .getColor(4, defaultBackgroundColor);
        textColor = attributes.getColor(7, Color.BLACK);
        attributes.recycle();

        paint = new Paint();
        progressPath = new Path();
        rect = new RectF();

        nodes = new ArrayList<>();
        initNodes();

        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(defaultBackgroundColor);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(backgroundColor);
        paint.setStrokeWidth(10);
        paint.setTextSize(textSize);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        paint.setColor(progressColor);
        rect.set(0, 0, progress / (float) max * width, height);
        // Up to the last boundary the fill uses cornerRadii and ends square; beyond it the fill is
        // fully rounded to match the bar's end. With max 100 and size 5 the limit is 100 / 5 * 4 =
        // 80, so progress 80 ends square and 81 rounded.
        if (progress <= max / size * (size - 1)) {

            progressPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
            canvas.drawPath(progressPath, paint);

        } else {
            progressPath.reset();
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        }
        //绘制滑动条百分比
        if (showText) {
            paint.setColor(textColor);
            String percentDescription = (int) (progress / (float) max * 100) + "%";
            // The label sits one text size left of the fill's end, or at 0 when progress is 0, and
            // one text size below the bar: width 250, progress 50 and text size 30 give x 95.
            canvas.drawText(percentDescription,
                    width * (progress / (float) max) - (progress == 0 ? 0 : textSize),
                    height + textSize, paint);
        }
        //绘制节点分隔线
        if (nodes.size() > 0) {
            paint.setStrokeWidth(2);
            paint.setColor(android.graphics.Color.WHITE);
            for (int i = 0; i < nodes.size(); i++) {
                canvas.drawLine(width * (nodes.get(i) / (float) max), 0, width * (nodes.get(i) / (float) max), 0 + height - 0, paint);//白色竖线
            }
        }
    }

    private void initNodes() {
        // Boundaries are max / size * i for i from 1 to size - 1, so max 100 and size 5 give 20,
        // 40, 60 and 80.
        for (int i = 1; i < size; i++) {
            nodes.add(max / size * i);
        }
    }

    public void setSize(int size) {
        // Only sizes that divide max exactly are accepted; with max 100, sizes 3 or 0 are ignored
        // and the old boundaries stay.
        if (size > 0 && max % size == 0) {
            this.size = size;
            nodes.clear();
            initNodes();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressByNode(int index) {
        if (index < 0) {
            index = 0;
        } else if (index > size) {
            index = size;
        }
        // The index is clamped to 0..size and mapped to a boundary: size 5 and index 2 give 100 *
        // 2 / 5 = 40.
        setProgress(max * index / size);
    }


    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        // Negative values become 0; values above max or equal to the current one are ignored
        // without a redraw. The path is cleared so the next onDraw builds the fill afresh.
        if (progress <= max && this.progress != progress) {
            progressPath.reset();
            this.progress = progress;
            invalidate();
        }
    }
}
