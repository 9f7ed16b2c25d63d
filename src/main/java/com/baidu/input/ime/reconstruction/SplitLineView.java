/*
 * Draws a horizontal divider along its bottom edge with an upward arrow set into it, and only
 * while the global window state is 2. The arrow's x comes from the centre of Global.statusRect
 * when the view is built. The arrow is made of two alpha-only bitmaps: a fill tinted by fillPaint
 * and an outline tinted by the line paint. The view's height follows the outline bitmap when it
 * loads. onDestroy frees both bitmaps, after which only the left part of the line is drawn.
 */
package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.ServiceLocator3;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.SysIO;
import com.baidu.input.ime.editor.popupdelegate.AbsPopupDelegate;
import com.baidu.input.pub.Global;

/**
 * 绘制分割线
 */
public class SplitLineView extends View {
    private Bitmap arrowBitmap;
    private Bitmap arrowBorderBitmap;
    private Paint fillPaint;
    private Paint mLinePaint;
    private Rect bounds;

    private boolean showSplit = true;
    /**
     * RGB source for the default fill paint; its alpha is replaced in init.
     */
    private int baseColor;
    private int lineColor;
    /**
     * Left edge of the arrow in view coordinates; stays 0 if statusRect is null during init.
     */
    private int arrowX;

    /**
     * Builds the line paint from lineColor here, so init keeps it; the arrow fill still comes from
     * baseColor.
     */
    public SplitLineView(Context context, int baseLineColor, int lineColor) {
        super(context);
        showSplit = false;
        this.baseColor = baseLineColor;
        this.lineColor = lineColor;

        mLinePaint = new ImeBasePaint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeWidth(1);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(lineColor);
        init();
    }

    public SplitLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SplitLineView(Context context, boolean showSplit, int baseLineColor, int lineColor) {
        super(context);
        this.showSplit = showSplit;
        this.baseColor = baseLineColor;
        this.lineColor = lineColor;
        init();
    }

    /**
     * init keeps caller-supplied paints as they are, but the line paint's alpha is reset to 153 on
     * every draw.
     */
    public SplitLineView(Context context, boolean showSplit, Paint fillPaint, Paint linePaint) {
        super(context);
        this.showSplit = showSplit;
        this.fillPaint = fillPaint;
        this.mLinePaint = linePaint;
        init();
    }

    private void init() {
        bounds = new Rect();
        if (mLinePaint == null) {
            mLinePaint = new ImeBasePaint();
            mLinePaint.setStyle(Paint.Style.FILL);
            mLinePaint.setStrokeWidth(1);
            mLinePaint.setAntiAlias(true);
            mLinePaint.setColor(AbsPopupDelegate.lineColor);
            mLinePaint.setAlpha(153);
        }

        if (fillPaint == null) {
            fillPaint = new ImeBasePaint();
            // Keeps the base RGB and forces alpha to 0x80; e.g. 0xFF336699 becomes 0x80336699.
            fillPaint.setColor(baseColor & 0x00ffffff | 0x80000000);
        }
        // 收起箭头时,初始化后就要用statusRect
        if (Global.keymapPopupView != null && Global.keymapPopupView.getType() == 2
                && Global.imeService != null && Global.imeService.candidateView != null && Global.imeService.candidateView.candHandler != null) {
            // arrowX below reads statusRect after this recalculation.
            Global.imeService.candidateView.candHandler.setHighlightToIcon();
        }
        if (Global.statusRect != null) {
            // E.g. a statusRect centre of 540, coolDownShort 20 and arrowWidth 24 give arrowX 496.
            arrowX = Global.statusRect.centerX() - Global.coolDownShort - AbsPopupDelegate.arrowWidth;
        }
        String res = "pop_arrow_up.png";
        // Assets come from the density-specific folder, so the arrow size follows
        // AbsPopupDelegate.density.
        String path = SysIO.getDensityDir(AbsPopupDelegate.density, true);
        arrowBitmap = FileUtils.decodeAsset(Global.getAppContext(), path + res);
        if (arrowBitmap != null) {
            // extractAlpha keeps only the shape, so the colour drawn comes from the paint passed
            // to drawBitmap.
            arrowBitmap = arrowBitmap.extractAlpha();
        }
        res = "pop_arrow_up_border.png";
        arrowBorderBitmap = FileUtils.decodeAsset(Global.getAppContext(), path + res);
        if (arrowBorderBitmap != null) {
            arrowBorderBitmap = arrowBorderBitmap.extractAlpha();
        }
    }

    /**
     * Returns 0 unless both bitmaps loaded, otherwise the taller of the two.
     */
    public int getArrowHeight() {
        return (arrowBitmap == null || arrowBorderBitmap == null)
                ? 0 : Math.max(arrowBitmap.getHeight(), arrowBorderBitmap.getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // 只绘制分割线时 没有此控件,高度取height
        if (arrowBorderBitmap == null) {
            // Without the outline bitmap the requested size is used as is; with it, the height is
            // fixed to the outline's height.
            bounds.set(0, 0, measuredWidth, measuredHeight);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            bounds.set(0, 0, measuredWidth, arrowBorderBitmap.getHeight());
            setMeasuredDimension(measuredWidth, bounds.height());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ServiceLocator3.getState().getWindowState() == 2) {
            drawArrowAndSplitLine(canvas);
        }
    }

    /**
     * 绘制分割线和箭头
     */
    protected void drawArrowAndSplitLine(Canvas canvas) {
        // 收起时绘制分割线,需要先measure
        if (bounds.isEmpty() && arrowBorderBitmap != null) {
            // Before any measure, bounds is empty, so the default keyboard width places the
            // right-hand line.
            bounds.set(0, 0, Global.keyboardWidthDefault, arrowBorderBitmap.getHeight());
        }
        mLinePaint.setAlpha(153);// 0.6 * 255
        // 左侧线
        canvas.drawLine(bounds.left, bounds.bottom, arrowX, bounds.bottom, mLinePaint);
        // The right line starts past the outline's width, leaving the gap the arrow fills; both
        // bitmaps are bottom-aligned to the line.
        if (arrowBitmap != null && arrowBorderBitmap != null) {
            // 右侧线
            canvas.drawLine(arrowX + arrowBorderBitmap.getWidth(), bounds.bottom,
                    bounds.right, bounds.bottom, mLinePaint);
            // 箭头
            canvas.drawBitmap(arrowBitmap, arrowX,
                    bounds.bottom - arrowBitmap.getHeight(), fillPaint);

            // The outline is drawn after the fill so it sits on top.
            canvas.drawBitmap(arrowBorderBitmap, arrowX,
                    bounds.bottom - arrowBorderBitmap.getHeight(), mLinePaint);
        }

    }

    public void onDestroy() {
        // Nulling after recycle makes getArrowHeight return 0 and drawing skip the arrow, so later
        // calls never touch a recycled bitmap.
        if (arrowBitmap != null) {
            arrowBitmap.recycle();
            arrowBitmap = null;
        }
        if (arrowBorderBitmap != null) {
            arrowBorderBitmap.recycle();
            arrowBorderBitmap = null;
        }
    }
}
