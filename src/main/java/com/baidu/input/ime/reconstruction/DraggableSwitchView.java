/*
 * Grid cell that draws a bitmap icon centred in its bounds and a text label to its right.
 * onMeasure fits the icon to the measured size and fixes the draw rects; onDraw only paints from
 * them. Taps still run the base click handling but report the event as not consumed.
 */
package com.baidu.input.ime.reconstruction;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuIcon;
import com.baidu.input.pub.Global;

public class DraggableSwitchView extends IGridItemView {
    private Bitmap icon;// 图标
    private RectF textBounds = new RectF();
    private Rect iconRect = new Rect();// 图标大小
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Rect bounds = new Rect();
    private Rect textRect = new Rect();// 文字大小
    private Paint iconPaint;// 图标画笔
    private Paint textPaint;// 文字画笔
    private MenuIcon menuIcon2;
    private String mText;// 图标旁的文字

    private int textBaseline;// 文字基线
    private int offsetX;
    private int offsetY;

    private int height;

    /**
     * Space kept on each side of the icon when checking whether it fits, and when shrinking it.
     */
    private static final int iconPadding = (int) (5 * Global.getDensity());// 图标周围的预留空间

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        height = View.MeasureSpec.getSize(heightMeasureSpec);

        // With no menu icon the offsets keep their old values and dstRect is built from them.
        if (menuIcon2 != null) {
            int tmpIconW = iconRect.width() + iconPadding * 2;
            int tmpIconH = iconRect.height() + iconPadding * 2;

            // The icon shrinks only when, with padding, it exceeds the cell. It keeps its aspect
            // ratio, fitting whichever side overflows more. Example at padding 5: a 60x40 icon in
            // a 50x50 cell is 70 wide, so it becomes 40 wide and 40*40/60 = 26 tall (when iconRect
            // starts at the origin).
            if (tmpIconW > width || tmpIconH > height) {// 过大时缩放
                if (tmpIconW * height > tmpIconH * width) {
                    int temp = iconRect.width();
                    iconRect.right = width - iconPadding * 2;
                    iconRect.bottom = iconRect.height() * iconRect.width() / temp;
                } else {
                    int temp = iconRect.height();
                    iconRect.bottom = height - iconPadding * 2;
                    iconRect.right = iconRect.width() * iconRect.height() / temp;
                }
            }

            // Halving the leftover space centres the icon: (50-40)>>1 gives 5 and (50-26)>>1 gives
            // 12.
            offsetX = width - iconRect.width();
            offsetX = offsetX >> 1;
            offsetY = height - iconRect.height();
            offsetY = offsetY >> 1;
        }

        dstRect.left = srcRect.left + offsetX;
        dstRect.top = srcRect.top + offsetY;
        dstRect.right = dstRect.left + iconRect.width();
        dstRect.bottom = dstRect.top + iconRect.height();
        // (height + text height) / 2 puts the text baseline so the text sits vertically centred.
        textBaseline = height + textRect.height();
        textBaseline = textBaseline >> 1;
        bounds.set(0, 0, width, height);

        textBounds.set(bounds.left + bounds.width() / 8, bounds.top
                + bounds.height() / 4, bounds.right - bounds.width() / 8,
                bounds.bottom - bounds.height() / 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn, not even the text, without a live bitmap.
        if (icon == null || icon.isRecycled())
            return;

        canvas.save();
        canvas.drawBitmap(icon, srcRect, dstRect, iconPaint);
        // The label starts one text-width to the right of the icon's right edge.
        canvas.drawText(mText, dstRect.right + textRect.width(), textBaseline, textPaint);
        canvas.restore();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        super.onSingleTapUp(e);
        return false;
    }

}
