/*
 * Draws a dashed three-by-three grid over the view: two horizontal and two vertical lines at
 * thirds of the current width and height. The grid is rebuilt on every draw, so it follows size
 * changes.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.input.R;
import com.baidu.input.pub.SysInfo;

public class NineSpliteView extends View {

    private Paint linePaint;
    private Path path;

    public NineSpliteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context) {
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        // The stroke is one density-independent pixel, converted to pixels.
        linePaint.setStrokeWidth(SysInfo.dip2px(context, 1));
        linePaint.setColor(getResources().getColor(R.color.ocr_camera_nine_splite_line_color));
        // Dashes of 5 pixels on and 5 off, starting 1 pixel into the pattern.
        linePaint.setPathEffect(new DashPathEffect(new float[]{5,5,5,5}, 1));
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Reset so the lines from earlier draws do not pile up in the reused path.
        path.reset();
        // Example: a 300x600 view gets horizontal lines at y 200 and 400 and vertical lines at x
        // 100 and 200.
        path.moveTo(0, height*1.0f/3);
        path.lineTo(width, height*1.0f/3);
        path.moveTo(0, height*2.0f/3);
        path.lineTo(width, height*2.0f/3);
        path.moveTo(width*1.0f/3, 0);
        path.lineTo(width*1.0f/3, height);
        path.moveTo(width*2.0f/3, 0);
        path.lineTo(width*2.0f/3, height);
        canvas.drawPath(path, linePaint);
    }
}
