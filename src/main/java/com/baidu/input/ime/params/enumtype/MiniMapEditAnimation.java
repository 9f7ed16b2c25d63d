/*
 * Draws fading arrows around a rectangle as a hint while it is being moved. start schedules a
 * daemon Timer that steps a frame counter every 100 ms and asks the view to redraw the bounds plus
 * the arrow extent. The view's draw pass then calls draw, which paints only while running. release
 * stops the timer before recycling the bitmap, so later draw calls return early.
 */
package com.baidu.input.ime.params.enumtype;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.pub.Global;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 画中画编辑模式 移动时的用户指向提示
 * 
 */
public class MiniMapEditAnimation
{
	private View view;
	private Rect bounds;
	private int type;
	
	private Context mContext = null;
	private Bitmap arrowBitmap;
	private Paint paint;
	private boolean mirrored;
	
	private boolean running;
	private int arrowWidth;
	private int arrowHeight;
	private int margin;
	private int spacing;
	private byte frame;
	private Rect srcRect;
	private Rect dstRect;
	
	/**
	 * The three arrows read consecutive entries offset by frame, so the brightest step (250) moves
	 * outward from the nearest arrow at frame 5 to the farthest at frame 0.
	 */
	private static final int[] ALPHAS = new int[] { 250, 215, 170, 135, 100, 65, 30 };
	
	private Timer timer;
	private TimerTask timerTask;
	
	public MiniMapEditAnimation(View view, Context context, Rect bounds, int type)
	{
		this.view = view;
		this.mContext = context;
		this.bounds = new Rect(bounds);
		this.type = type;
		init();
	}
	
	private void init()
	{
		frame = 0;
		paint = new ImeBasePaint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		
		// type must be 1 or 2; any other value leaves arrowBitmap unset before srcRect reads its
		// size.
		switch(type){
			case 1:
				arrowBitmap = BitmapFactory.decodeResource(mContext.getResources(), 
						R.drawable.minimap_edit_arrow);
				break;
			case 2:
				arrowBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.float_mode_edit_arrow);
				//华为中的相差的尺寸
				if (HwTheme.isEnabled()) {
					arrowBitmap = HwTheme.adaptBitmap(arrowBitmap);
				} 
				break;
		}
		updateDimensions();
		srcRect = new Rect( 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight() );
		running = false;
	}
	
	private void updateDimensions()
	{
		// Sizes are computed once, in pixels, from the density; density 3 gives 27x48 arrows,
		// margin 30 and spacing 27.
		if (arrowWidth == 0)
		{
			arrowWidth = (int)(9 * Global.getDensity());
			arrowHeight = (int)(16 * Global.getDensity());
			margin = (int)(10 * Global.getDensity());
			spacing = (int)(9 * Global.getDensity());
		}
	}
	
	public int getExtent()
	{
		updateDimensions();
		// This is the padding used when invalidating; at density 3 it is 30 + 27*3 = 111.
		return margin + arrowWidth * 3;
	}
	
	public void start()
	{
		if (!running)
		{
			timer = new Timer(true);
			timerTask = new TimerTask()
			{

				@Override
				public void run()
				{
					frame++;
					frame = (byte)(frame % ALPHAS.length);
					
					if (view != null)
					{
						int padding = getExtent();
						// Mirrored drawing adds left and right arrows, so the horizontal edges are
						// padded too; otherwise only the top and bottom are padded.
						if (mirrored)
							view.postInvalidate(bounds.left - padding, bounds.top - padding,
									bounds.right + padding, bounds.bottom + padding);
						else
							view.postInvalidate(bounds.left, bounds.top - padding,
									bounds.right, bounds.bottom + padding);
					}
				}};
			timer.schedule(timerTask, 0, 100);
			running = true;
		}
	}
	
	public void stop()
	{
		frame = 0;
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		if (timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
		}
		running = false;
	}
	
	public void release()
	{
		stop();
		if (arrowBitmap != null && !arrowBitmap.isRecycled())
		{
			arrowBitmap.recycle();
			arrowBitmap = null;
		}
	}

	public void draw(Canvas canvas, Rect bounds, boolean flip)
	{
		if (!running)
		{
			return;
		}
		this.bounds.set(bounds);
		this.mirrored = flip;
		
		int startAngle = flip ? 0 : 90;
		int increment = flip ? 90 : 180;
		// Flipped drawing uses 0, 90, 180 and 270 degrees, putting arrows on all four sides;
		// otherwise it uses only 90 and 270, above and below.
		for (int i = startAngle; i < 360; i += increment)
		{
			canvas.save();
			canvas.translate(bounds.centerX(), bounds.centerY());
			canvas.rotate(i);
			// At 90 and 270 degrees the axes are turned, so width and height are swapped to get
			// the half-extent along the rotated x axis.
			drawArrows(canvas, (i % 180 == 0) ? bounds : new Rect(0, 0, bounds.height(), bounds.width()));
			canvas.restore();
		}
	}
	
	public void drawArrows(Canvas canvas, Rect rectf)
	{
		if (dstRect == null)
		{
			dstRect = new Rect();
		}
		
		// The first arrow sits margin past half the width from the center; width 400 and margin 30
		// put it at x 230, and each later arrow is spacing further out.
		int x = (rectf.width() >> 1) + margin;
		int y = -(arrowHeight >> 1);
		
		paint.setAlpha(alphaAt(frame + 2));
		dstRect.set(x, y, x + arrowWidth, y + arrowHeight);
		canvas.drawBitmap(arrowBitmap, srcRect, dstRect, paint);
		x += spacing;
		paint.setAlpha(alphaAt(frame + 1));
		dstRect.set(x, y, x + arrowWidth, y + arrowHeight);
		canvas.drawBitmap(arrowBitmap, srcRect, dstRect, paint);
		x += spacing;
		paint.setAlpha(alphaAt(frame));
		dstRect.set(x, y, x + arrowWidth, y + arrowHeight);
		canvas.drawBitmap(arrowBitmap, srcRect, dstRect, paint);
	}
	
	private int alphaAt(int index)
	{
		index = index % ALPHAS.length;
		return ALPHAS[index];
	}
}
