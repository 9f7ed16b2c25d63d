/*
 * Draws the view's bitmap clipped to a circle in the middle of the view, scaled and centred the
 * way a center crop would be. onDraw keeps the current bitmap, a clamping BitmapShader and the
 * view bounds. It calls updateShaderMatrix to work out the shader's scale and offset again only
 * when the bitmap or the view size has changed.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    /**
     * Anti-aliased so the circle's edge is smooth; its shader is replaced each time a new bitmap
     * is cached.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BitmapShader bitmapShader;
    private int radius;
    private Matrix shaderMatrix = new Matrix();
    private int bitmapWidth;
    private int bitmapHeight;
    private Rect drawRect;
    private Bitmap shaderBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onDraw(Canvas canvas) {
        // Setup reruns whenever the bitmap or the view size changes. If the
        // drawable is not a BitmapDrawable, radius is 0.
        Bitmap bitmap = getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable)getDrawable()).getBitmap() : null;
        if(bitmap == null) {
            radius = 0;
            shaderBitmap = null;
        } else if(bitmap != shaderBitmap || drawRect.width() != getWidth() || drawRect.height() != getHeight()) {
            shaderBitmap = bitmap;
            // Half the smaller side lets the circle fit inside the view; a 300x200 view gets
            // radius 100.
            radius  = Math.min(getHeight()/2, getWidth()/2);
            bitmapHeight = bitmap.getHeight();
            bitmapWidth = bitmap.getWidth();
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(bitmapShader);
            bitmapShader.getLocalMatrix(shaderMatrix);
            drawRect = new Rect(0, 0, getWidth(), getHeight());
            updateShaderMatrix();//scale the bitmap
        }
        canvas.drawCircle(getWidth()/2, getHeight()/2, radius, paint);
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;
        shaderMatrix.set(null);
        // Compares aspect ratios by cross-multiplying, which avoids division; the check is true
        // when the bitmap is wider, relative to its height, than the view. Example: a 200x100
        // bitmap in a 100x100 view gives 20000 > 10000, so scale = 1 and dx = (100 - 200) * 0.5 =
        // -50, which shifts the bitmap left so its middle shows.
        if(bitmapWidth*drawRect.height() > drawRect.width()*bitmapHeight) {
            scale = drawRect.height() / (float)bitmapHeight;
            dx = (drawRect.width() - bitmapWidth*scale)*0.5f;
        } else {
            scale = drawRect.width() / (float)bitmapWidth;
            dy = (drawRect.height() - bitmapHeight*scale)*0.5f;
        }
        shaderMatrix.setScale(scale, scale);
        // Adding 0.5 before truncating rounds the offsets to whole pixels.
        shaderMatrix.postTranslate((int)( dx + 0.5f ) + drawRect.left, (int)( dy + 0.5f ) + drawRect.top);
        bitmapShader.setLocalMatrix(shaderMatrix);
    }
}
