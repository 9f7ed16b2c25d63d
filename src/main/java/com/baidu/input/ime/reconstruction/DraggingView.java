/*
 * Draws one bitmap at 1.2 times its size, keeping the enlargement centred on the view's origin
 * square.
 */
package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 单个可拖动图标
 * 
 */
public class DraggingView extends View {
	private float scaleFactor = 1.20f;
	private Bitmap bitmap;
	private int dragX;
	private int dragY;
	private Paint paint;

	public DraggingView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	public DraggingView(Context ctx, Bitmap image, int x, int y) {
		super(ctx);
		bitmap = image;
		dragX = x;
		dragY = y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// asserts size is square
		float imageWidth = bitmap.getWidth();
		// A negative margin shifts the canvas back by half the growth: a 100 px bitmap becomes 120
		// px and is moved up and left by 10 px.
		float margin = (imageWidth - imageWidth * scaleFactor) / 2.f;

		canvas.translate(margin, margin);
		canvas.scale(scaleFactor, scaleFactor);
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}

	public void onDrag(int x, int y) {
	}

}
