/*
 * RelativeLayout that clips its children, and optionally its whole drawing, to a rounded rectangle
 * inset by its padding, with each corner's radius taken from attributes. initAttrs fills the radii
 * and creates the bounds, path and paint, so it has to run before any size change or draw.
 * onSizeChanged and draw rebuild the clip path from the current size and padding, and dispatchDraw
 * clips the children to it. Above API level M, that clipping happens inside an offscreen layer
 * that is restored afterwards.
 */
package com.baidu.input.emotion.type.ar.base.baseview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.util.PixelUtils;

public class RoundLayout extends RelativeLayout {

    private int cornerRadius;
    public RectF bounds;
    public Paint paint;
    public Path clipPath;
    public float[] radii = new float[8];
    public boolean clipBackground;

    public RoundLayout(@NonNull Context context) {
        this(context, null);
    }

    /**
     * this(context) has already run initAttrs with a radius of 0. The second call, with no
     * attributes, makes every corner default to the converted dip radius and rebuilds the bounds,
     * path and paint.
     */
    public RoundLayout(@NonNull Context context, int corner) {
        this(context);
        this.cornerRadius = PixelUtils.dip2px(context, corner);
        initAttrs(context, null);
    }

    public RoundLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        refreshRegion(this);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            onClipDraw(canvas);
            super.dispatchDraw(canvas);
        } else {
            // Children are drawn into a layer the size of bounds, which is merged onto the canvas
            // at restore.
            canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
            onClipDraw(canvas);
            super.dispatchDraw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The region is rebuilt every frame, so padding changes take effect without a size change.
        refreshRegion(this);
        if (clipBackground) {
            // save and restore limit the clip to this draw, so the parent's canvas is left
            // unclipped afterwards.
            canvas.save();
            canvas.clipPath(clipPath);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }
    
    public void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundLayout);

        clipBackground = typedArray.getBoolean(R.styleable.RoundLayout_attr_clip_background, false);
        // The attribute is read only when no radius came from the constructor, and its default of
        // 4 is in pixels.
        if (cornerRadius == 0) {
            cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundLayout_attr_round_corner, 4);
        }
        int topLeftCornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundLayout_attr_round_corner_top_left, cornerRadius);
        int topRightCornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundLayout_attr_round_corner_top_right, cornerRadius);
        int bottomLeftCornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundLayout_attr_round_corner_bottom_left, cornerRadius);
        int bottomRightCornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundLayout_attr_round_corner_bottom_right, cornerRadius);
        typedArray.recycle();

        // addRoundRect takes x/y radius pairs clockwise from the top-left corner: top-left,
        // top-right, bottom-right, bottom-left.
        radii[0] = topLeftCornerRadius;
        radii[1] = topLeftCornerRadius;
        radii[2] = topRightCornerRadius;
        radii[3] = topRightCornerRadius;
        radii[4] = bottomRightCornerRadius;
        radii[5] = bottomRightCornerRadius;
        radii[6] = bottomLeftCornerRadius;
        radii[7] = bottomLeftCornerRadius;

        bounds = new RectF();
        clipPath = new Path();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
    }

    public void refreshRegion(View view) {
        RectF rectF = new RectF();
        rectF.left = view.getPaddingLeft();
        rectF.top = view.getPaddingTop();
        // Example: bounds of 200 by 100 with padding 10 give the rectangle from 10,10 to 190,90.
        // bounds stays 0 by 0 until onSizeChanged sets it.
        rectF.right = bounds.width() - view.getPaddingRight();
        rectF.bottom = bounds.height() - view.getPaddingBottom();
        clipPath.reset();
        clipPath.addRoundRect(rectF, radii, Path.Direction.CW);
    }

    public void onClipDraw(Canvas canvas) {
        // The canvas is clipped to the path, and the path is then filled with the white paint in
        // SRC_IN mode before the children draw.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setStyle(Paint.Style.FILL);
        canvas.clipPath(clipPath);
        canvas.drawPath(clipPath, paint);
    }
}
