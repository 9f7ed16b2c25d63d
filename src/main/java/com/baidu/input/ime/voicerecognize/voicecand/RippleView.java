/*
 * Draws ripple effects on top of a RelativeLayout. Each constructor turns the XML attributes into
 * a RippleHandler.Builder. The handler itself is built lazily, on the first draw or startAnimation
 * call, using the view's measured size as its bounds, and the builder is then discarded. draw
 * delegates to the handler while it is animating, a finger going down anywhere in the layout stops
 * the animation, and size changes keep the handler's bounds matching the view.
 */
package com.baidu.input.ime.voicerecognize.voicecand;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.baidu.input.R;

/**
 * <p/>
 * This view draws ripple effects; color, radius, speed, style, stroke width, fade, count and frequency
 * are read from the RippleView attributes.
 *
 */
public class RippleView extends RelativeLayout {

    /**
     * Holds the attribute values only until the handler is built; it is null from then on.
     */
    private RippleHandler.Builder rippleBuilder;
    /**
     * Null until buildRippleHandler runs; each caller checks it and either builds the handler or
     * skips the call.
     */
    private RippleHandler rippleHandler;

    public RippleView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Every constructor calls this, so rippleBuilder is always set. A null AttributeSet yields
     * the defaults. The attributes are read by index into R.styleable.RippleView.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // ViewGroups are marked will-not-draw by default, which lets the framework skip draw;
        // clearing the flag makes the draw override below run.
        setWillNotDraw(false);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
        int color = attributes.getColor(0, -6239489);
        int minRadius = attributes.getDimensionPixelSize(1, -1);
        int maxRadius = attributes.getDimensionPixelSize(2, -1);
        int speed = attributes.getDimensionPixelOffset(3, 0);

        // Attribute value 0, which is also the default, selects FILL; any other value selects
        // STROKE.
        Paint.Style style = attributes.getInt(4, 0) == 0 ? Paint.Style.FILL : Paint.Style.STROKE;

        int strokeWidth = attributes.getDimensionPixelSize(5, 1);
        int fadeIn = attributes.getInt(6, 0);
        int fadeOut = attributes.getInt(7, -1);
        int rippleCount = attributes.getInt(8, 1);
        float frequency = attributes.getFloat(9, 0.0f);
        attributes.recycle();

        rippleBuilder = new RippleHandler.Builder();
        rippleBuilder.setColor(color).setMinRadius(minRadius).setMaxRadius(maxRadius)
                .setSpeed(speed).setStyle(style).setStrokeWidth(strokeWidth).setFadeIn(fadeIn).setFadeOut(fadeOut)
                .setRippleCount(rippleCount).setFrequency(frequency);
    }

    @Override
    public void draw(Canvas canvas) {
        // The layout and its children are painted first, so the ripple is drawn over them.
        super.draw(canvas);
        if (rippleHandler == null) {
            buildRippleHandler();
        }
        if (rippleHandler.isAnimating()) {
            rippleHandler.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A press anywhere in the layout stops the ripple; super's result is returned, so children
        // still receive the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (rippleHandler != null) {
                rippleHandler.stopAnimation();
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    public void startAnimation() {
        if (rippleHandler == null) {
            buildRippleHandler();
        }
        rippleHandler.startAnimation();
    }

    public void stopAnimation() {
        if (rippleHandler != null) {
            rippleHandler.stopAnimation();
        }
    }

    private void buildRippleHandler() {
        // Bounds come from the measured size at this moment. If that is before measurement they
        // are 0 by 0 until onSizeChanged updates them.
        rippleHandler = rippleBuilder.setView(this).setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight()).build();
        // The build runs at most once, because both callers check rippleHandler for null before
        // calling.
        rippleBuilder = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the handler exists nothing needs updating, since the build reads the current
        // measured size.
        if (rippleHandler != null) {
            rippleHandler.setBounds(0, 0, w, h);
        }
    }
}
