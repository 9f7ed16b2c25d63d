/*
 * Draws one CloudOutputService inside its own bounds. The text color is chosen by the public
 * selected flag, and the text is centered vertically using the font size and the global baseline
 * offset. The adapter sets the colors and font size before calling setContent, which stores the
 * service and triggers a redraw. onMeasure keeps drawRect matching the view's size, and
 * drawContent sets its right edge to the width the service reports.
 */
package com.baidu.input.ime.cloudinput.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.pub.Global;

public class SugMoreItemView extends View {
    
    private CloudOutputService service;
    public boolean selected = false;
    
    private Paint paint;
    private Rect drawRect;
    private float fontSize;
    private int mWidth;
    private int mHeight;
    
    private int candTextHighlightColor;
    private int candTextNormalColor;

    public SugMoreItemView(Context context) {
        super(context);
        init();
    }

    public SugMoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SugMoreItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public void setCandTextHL(int color){
        candTextHighlightColor = color;
    }
    
    public void setCandTextNM(int color){
        candTextNormalColor = color;
    }
    
    public void setFontSize(float size){
        fontSize = size;
        // The constructors always run init, so this branch only matters if paint has been cleared.
        if(paint == null){
            init();
        }
        paint.setTextSize(size);
    }
    
    private void init(){
        paint = new ImeBasePaint();
        paint.setAntiAlias(true);
        // During construction fontSize is still 0 until setFontSize supplies the real size.
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // drawRect is rebuilt only when the measured size changes; until the first measure it is
        // null and onDraw draws nothing.
        if (mWidth != getMeasuredWidth() || mHeight != getMeasuredHeight()) {
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            drawRect = new Rect(0,0,mWidth,mHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(service == null || drawRect == null){
            return;
        }
        fillBackground(canvas,paint);
        drawContent(canvas,paint,0,0);
    }

    private void fillBackground(Canvas canvas, Paint paint) {
        // Color 0x00000000 has zero alpha, so this draws nothing visible and the row's background
        // drawable shows through.
        paint.setColor(0x00000000);
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
    }
    
    private void drawContent(Canvas canvas,Paint paint, int x, int y){
        if(service == null || drawRect == null){
            return;
        }
        // Changing selected does not call invalidate; the new color appears on the next redraw,
        // such as the one setContent triggers.
        int color = selected ? candTextHighlightColor : candTextNormalColor;
        drawRect.offset(x, y);
        paint.setColor(color);
        int width = service.getDrawingAreaWidth(paint, drawRect);
        drawRect.right = x + width;

        // Centers the baseline: with fontSize 40 and a 120 px rect, y becomes (40 + 120) / 2 = 80,
        // and then Global.textBaselineOffset is subtracted.
        y += ((int) fontSize + drawRect.height()) >> 1;// 垂直居中
        y -= Global.textBaselineOffset;
        service.draw(canvas, x, y, drawRect, paint, false, color);
    }
    
    public void setContent(CloudOutputService service){
        this.service = service;
        invalidate();
    }
    
    public CloudOutputService getSugInfo(){
        return service;
    }
}
