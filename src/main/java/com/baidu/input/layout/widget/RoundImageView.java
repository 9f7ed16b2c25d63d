package com.baidu.input.layout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view that clips its content to configurable round corners.
 */
@SuppressWarnings("unused")
public class RoundImageView extends AppCompatImageView {

    private int topLeftRadius;
    private int bottomLeftRadius;
    private int topRightRadius;
    private int bottomRightRadius;

    private Path clipPath;

    // overlay layer drawn on top of the image
    private int mongoliaLayerColor = 0;
    private boolean mongoliaLayerEnabled = false;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundImageView(Context context) {
        this(context, null);
        init();
    }

    private void init() {
        // Canvas.clipPath is not supported under hardware acceleration on older API levels, so on
        // API 15 this view draws in software. Whether the window is accelerated is not known until
        // the view is attached, so the layer is set here without asking.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * set round corner for 4 corner
     */
    public void setRoundCorner(int topLeft, int bottomLeft, int topRight, int bottomRight) {
        this.topLeftRadius = topLeft;
        this.bottomLeftRadius = bottomLeft;
        this.topRightRadius = topRight;
        this.bottomRightRadius = bottomRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipPath == null) {
            clipPath = new Path();
            // Radii are (x, y) pairs in the order Path.addRoundRect expects: top-left, top-right,
            // bottom-right, bottom-left.
            float[] radius = new float[] {this.topLeftRadius, this.topLeftRadius,
                    this.topRightRadius, this.topRightRadius,
                    this.bottomRightRadius, this.bottomRightRadius,
                    this.bottomLeftRadius, this.bottomLeftRadius};
            clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius,
                    Path.Direction.CW);
        }
        canvas.clipPath(clipPath);
        super.onDraw(canvas);

        // draw the overlay layer over the image
        if (mongoliaLayerEnabled) {
            // Drawn after the image so the colour covers it while staying inside the round clip.
            // The default colour 0 is fully transparent.
            canvas.drawColor(mongoliaLayerColor);
        }
    }

    /**
     * set the color of the overlay layer
     */
    public void setMongoliaLayerColor(int color) {
        this.mongoliaLayerColor = color;
    }

    /**
     * set whether to draw the overlay layer on the image
     */
    public void setDrawMongoliaLayer(boolean draw) {
        this.mongoliaLayerEnabled = draw;
    }
}
