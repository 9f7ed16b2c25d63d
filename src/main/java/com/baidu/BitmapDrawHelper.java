package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 绘制bitmap帮助类
 * 
 */
public class BitmapDrawHelper {
    
    /**
     * 将bitmap居中绘制在给定Rect的中心
     * 
     * @param canvas 画布
     * @param centerRect 中心Rect
     * @param bitmap 位图
     * @param paint 画笔
     */
    public static void drawBitmapCentered(Canvas canvas, Rect centerRect,
            Bitmap bitmap, Paint paint) {
        if (null != bitmap) {
            // Halving with >> 1 rounds down: centerX 50 and width 21 give left 40. A null bitmap
            // draws nothing.
            int left = centerRect.centerX() - (bitmap.getWidth() >> 1);
            int top = centerRect.centerY() - (bitmap.getHeight() >> 1);
            canvas.drawBitmap(bitmap, left, top, paint);
        }
    }
    
    /**
     * 将bitmap居右y轴居中绘制给定Rect的右方
     * 
     * @param canvas 给定画布
     * @param centerRect 给定Rect
     * @param bitmap Bitmap
     * @param paint Paint
     */
    public static void drawBitmapRightCentered(Canvas canvas, Rect centerRect,
            Bitmap bitmap, Paint paint) {
        if (null != bitmap) {
            // The bitmap's right edge lines up with centerRect.right; only the vertical position
            // is centered.
            int left = centerRect.right - bitmap.getWidth();
            int top = centerRect.centerY() - (bitmap.getHeight() >> 1);
            canvas.drawBitmap(bitmap, left, top, paint);
        }
    }
}
