/*
 * Colour helpers for bitmaps: day and night colour conversion handed to ImeGraphics, a brightness
 * estimate, average-colour sampling of a bitmap region on a 3x3 grid, and tinting a bitmap's alpha
 * mask with one colour.
 */
package com.baidu.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public final class GraphicsLibrary {
	
	public final static int changeToNightMode( int parSrcColor) {
		return ImeGraphics.glSetNightColor( parSrcColor);
	}

	public final static int changeToDayMode( int parSrcColor) {
		return ImeGraphics.glSetDayColor( parSrcColor);
	}

	public static void glChangeColor( int[] srcColor, int[] dstColor, int length) {
		ImeGraphics.glChangeColor( srcColor, dstColor, length);
	}

	public static void glSetNight( Bitmap dstBitmap) {
	    ImeGraphics.glSetNight( dstBitmap);
    }	
	public static void glSetToDayMode( Bitmap dstBitmap) {
		ImeGraphics.glSetToDayMode( dstBitmap);
  }
	
	//计算颜色亮度（用于判断颜色是否偏深）
	public final static int isDarkClr(int clr){
	  	// Green is weighted twice, giving (r + 2g + b) / 4 with alpha ignored, so the result is
	  	// 0..255; white gives (255 + 510 + 255) >> 2 = 255.
	  	int pixel = (clr >> 16) & 0x000000ff;
	  	pixel = pixel + (((clr >> 8) & 0x000000ff) << 1);
	  	pixel += (clr & 0x000000ff);
	  	pixel = (pixel >> 2);
	  	return pixel;
	}
	
	//得到位图颜色均值：3x3网格采样取均值
	public final static int getAvgClr( Bitmap bm, Rect r) {
		if( bm == null || r == null)
			return 0;
		if (bm.isRecycled())
			return 0;

		// Returns 0 (transparent black) for a null, recycled or out-of-bitmap rectangle, which
		// differs from the opaque black returned when no sample counts.
		if( (r.left < 0) || (r.top < 0) || (bm.getWidth() < r.right) || (bm.getHeight() < r.bottom) )
			return 0;

		// Samples sit at the quarter points: for width 8, w_delta is 2 and the columns are left+2,
		// left+4 and left+6; x is reset after the third column so the next row starts again at
		// left+2.
		int w_delta = (r.width() >> 2), h_delta = (r.height() >> 2);
		int pr = 0, pg = 0, pb = 0, indexI = 0, indexJ = 0, cnt = 0, color;

		int loopOut = 3, loopIn = 3;

		int pixelY = r.top + h_delta;
		int pixel = r.left + w_delta;
		for( indexI = 0; indexI < loopOut; ++indexI) {
			for( indexJ = 0; indexJ < loopOut; ++indexJ) {
				if ( checkPixelAccess(bm, pixel, pixelY) ) {
					color = bm.getPixel(pixel, pixelY);
					// Nearly transparent pixels, with alpha 15 or less, are left out of the
					// average.
					if (Color.alpha( color) > 15) {
						pr += 0x00ff & ( color >> 16);
						pg += 0x00ff & ( color >> 8);
						pb += 0x00ff & ( color);

						++cnt;
					}
				}

				if (indexJ == loopIn - 1) {
					pixel = r.left + w_delta;
				} else {
					pixel = pixel + w_delta;
				}
			}

			pixelY = pixelY + h_delta;
		}

		if (cnt > 0) {
			pr = pr / cnt;
			pg = pg / cnt;
			pb = pb / cnt;

			pr = (pr << 16) | (pg << 8) | (pb);
			pr = 0xff000000 | pr;
		} else {
			// With no visible sample the result is opaque black, 0xFF000000.
			pr = -0x1000000;
		}

		return pr;
	}

	private static boolean checkPixelAccess(Bitmap bm, int pixelAxisX, int pixelAxisY) {
		boolean result = true;
		if ((pixelAxisX < 0) || (pixelAxisY < 0) || (pixelAxisX >= bm.getWidth()) || (pixelAxisY >= bm.getHeight())) {
			result = false;
		}

		return result;
	}

	/**
	 * Uses the same 3x3 quarter-point sampling but without the recycled or per-pixel bounds
	 * checks, and averages alpha as well, so all nine samples always count.
	 */
	public final static int getAvgClrAll( Bitmap bm, Rect r) {
		if( bm == null || r == null)
			return 0;
		
		if( (r.left < 0) || (r.top < 0) || (bm.getWidth() < r.right) || (bm.getHeight() < r.bottom) )
			return 0;
		
		int w_delta = (r.width() >> 2), h_delta = (r.height() >> 2);
		int pr = 0, pg = 0, pb = 0, pa = 0, indexI = 0, indexJ = 0, cnt = 0, color;
		int pixelY = r.top + h_delta;
		int pixel = r.left + w_delta;
		int loopin = 3, loopout = 3;
		
		for( indexI = 0; indexI < loopout; ++indexI) {
			for( indexJ = 0; indexJ < loopin; ++indexJ) {
				color = bm.getPixel( pixel, pixelY);
				
				pa += (0xff & (color >> 24));
				pr += (0xff & (color >> 16));
				pg += (0xff & (color >> 8));
				pb += (0xff & (color));
				++cnt;
				
				if( indexJ == loopin - 1) {
					pixel = r.left + w_delta;
				} else {
					pixel = pixel + w_delta;
				}
			}
			
			pixelY = pixelY + h_delta;
		}
		
		if( cnt > 0) {
			pa = pa / cnt;
			pr = pr / cnt;
			pg = pg / cnt;
			pb = pb / cnt;
			pa = pa << 24;
			pr = (pr << 16) | (pg << 8) | (pb);
			pr = pa | pr;
		} else {
			pr = -0x1000000;
		}
		
		return pr;
	}

	public static Bitmap getBitmapByColor(Bitmap bm, int color) {
		if (bm == null) {
			return null;
		}

		// Draws the source's alpha mask in the paint colour onto a new ARGB bitmap, giving a
		// silhouette of bm tinted with color.
		Bitmap targetBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cas = new Canvas(targetBitmap);
		Paint paint = new Paint();
		paint.setColor(color);
		cas.drawBitmap(bm.extractAlpha(), 0, 0, paint);
		// The input bitmap is recycled here, so callers must not use bm after this call.
		bm.recycle();

		return targetBitmap;
	}
}
