/*
 * Draws handwriting strokes by stamping a tinted alpha bitmap at many points along smoothed
 * curves. configure must run before handleEvent, because it prepares the bitmap and paint and
 * creates both point lists. handleEvent turns touch samples into PointInfo records: down seeds a
 * few points, move keeps samples whose acceleration is small, and up adds closing points.
 * addPointAndDraw keeps a short sliding window and draws a midpoint-to-midpoint Bézier segment
 * through it. drawPoint stamps each curve point two places late, sized by its speed. Each call
 * returns the area touched so far in the stroke.
 */
package com.baidu.input.ime.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.pub.Global;

import java.util.ArrayList;

public class HandWritingTraceOpt {
	public HandWritingTraceOpt(Context context){ 
		pendingPoints =  null;
		drawnPoints =  null;
		mContext = context;
		lastPoint = new Point();
		currentPoint = new Point();
		mMatrix = new Matrix();
		// Row-major 3x3 identity; setMatrixValues later overwrites only the scale and translation
		// entries.
		matrixValues = new float[9];
		matrixValues[0] = 1;
		matrixValues[4] = 1;
		matrixValues[8] = 1;
		matrixValues[1] = 0;
		matrixValues[2] = 0;
		matrixValues[3] = 0;
		matrixValues[5] = 0;
		matrixValues[6] = 0;
		matrixValues[7] = 0;
		paint = new ImeBasePaint(); 
		// Density converts pixel distances to dp when speed is computed.
		density =  mContext.getResources().getDisplayMetrics().density;
		
	}
	
	/**
	 * configure trace,must be called before handle event
	 * @param width trace width,from LEVEL1 to LEVEL5
	 * @param color trace color
	 * @param image trace bitmap
	 * @param type half or full
	 */
	public void configure(TRACEWIDTH width,int color, Bitmap image,SCREENTYPE type){
    	// A null image leaves the previous configuration in place; if configure has never
    	// succeeded, the point lists are still null.
    	if(image == null){
    		return;
    	}
    	if(traceBitmap != null){
    		traceBitmap.recycle();
    	}
    	// get alpha bitmap
    	traceBitmap = image.extractAlpha();
    	Bitmap scaledTraceBitmap = null;
    	// scale trace by screen type
		if(type == SCREENTYPE.FULL){
			scaledTraceBitmap = Bitmap.createScaledBitmap(traceBitmap, traceBitmap.getWidth(), traceBitmap.getHeight(), false);
		}else{
			// Half screen shrinks the stamp to 90% using integer division, e.g. 40x40 becomes
			// 36x36.
			scaledTraceBitmap = Bitmap.createScaledBitmap(traceBitmap, traceBitmap.getWidth() * 9 / 10, traceBitmap.getHeight() * 9 / 10, false);
		}	
		traceBitmap.recycle();
		traceBitmap = scaledTraceBitmap;
		
		// get scale from width
		float scale = 3.0F + (float)width.ordinal()  ;
		if(width.ordinal() > 0){
			scale += 1.0F;
		}
		scale /= 10.0F; 
		// get scaled size
		scaledWidth = (int)((float)traceBitmap.getWidth() * scale);
		scaledHeight = (int)((float)traceBitmap.getHeight() * scale);
		// scale to final trace size
		if(scaledWidth != traceBitmap.getWidth()){
			scaledTraceBitmap = Bitmap.createScaledBitmap(traceBitmap, scaledWidth, scaledHeight, false);
			traceBitmap.recycle();
			traceBitmap = scaledTraceBitmap;
		}
		
		bitmapWidth = traceBitmap.getWidth();
		bitmapHeight = traceBitmap.getHeight();
        
        minAlpha = 0.53F;
        blurRaduis = 0.0F;
        alphaDiv = 1.4F;
        strokeScale =  1.0F;
        // strokeScale divides segment length in the draw methods, so a value of 2 places about
        // half as many stamps on a segment.
        if(density < 2.0F){
        	alphaDiv = 1.2F;
        	strokeScale = 2.0F;
        }
		// HALF keeps the same minAlpha and blur but uses a smaller alphaDiv, and on low density it
		// undoes the stroke scale of 2.
		switch(type){
		case HALF:
	        minAlpha = 0.53F;
	        blurRaduis = 0.0F;
	        alphaDiv = 0.9F;
	        if(density < 2.0F){
	        	strokeScale = 1.0F;
	        }
			break;
		}
		// LEVEL1 always uses one stamp per pixel.
		if(width.ordinal() == 0F){
			strokeScale = 1.0F;
		}
		// set paint parameters
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// SRC_ATOP paints the tint color only where the alpha bitmap is opaque.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		paint.setStrokeWidth(width.ordinal() + 1);
		// set blur raduis
		if(blurRaduis > 0.0F){
			BlurMaskFilter blur = new BlurMaskFilter(blurRaduis,BlurMaskFilter.Blur.SOLID);
			paint.setMaskFilter(blur);
		}else{
			paint.setMaskFilter(null);
		}
		
		// debug data
		if(DEBUG == true){
			debugFlags = new ArrayList<Boolean>();
		}
		// New lists drop any points left from an earlier stroke.
		pendingPoints = new ArrayList<PointInfo>();
		drawnPoints = new ArrayList<PointInfo>();
		// reset trace mode
		traceMode = TRACE_MODE.NORMAL;
		offsetX = 0;
		scaleX = 1.0F;
		offsetY = 0;
		scaleY = 1.0F;		
	}
	
	/**
	 * release all
	 */
	public void release(){
    	// After release, both lists are null, so handleEvent must not run until configure is
    	// called again.
    	if(traceBitmap != null){
    		traceBitmap.recycle();
    	}
    	pendingPoints = null;
    	drawnPoints = null;
	}
	/**
	 * Nothing in the class assigns these three flags, so quadratic segments are used and no debug
	 * drawing happens.
	 */
	private Boolean DEBUG = false;
	private Boolean useFourPoints = false;
	private Boolean drawDebugRect = false;
	private Context mContext = null;
	private Bitmap traceBitmap =  null;
	/**
	 * Top-left of everything drawn in NORMAL mode; it is set on the first down while both values
	 * are 0 and only shrinks after that.
	 */
	private int boundsLeft = 0;
	private int boundsTop = 0;
	/**
	 * Extents of the stroke since its last down; updateBounds only ever grows them.
	 */
	private int dirtyLeft;
	private int dirtyTop;
	private int dirtyRight;
	private int dirtyBottom;
	public enum SCREENTYPE {
        HALF,
        FULL
    }
	public enum TRACEWIDTH {
		LEVEL1,
		LEVEL2,
		LEVEL3,
		LEVEL4,
		LEVEL5,
		LEVELCNT
	}	
	private float minAlpha;
	private float blurRaduis;
	private float alphaDiv;
	private float alpha;
	private float strokeScale; 
	private float bitmapWidth = 0.0F;
	private float bitmapHeight = 0.0F;
	private int scaledWidth;
	private int scaledHeight;
	private Paint paint = null;
	private ArrayList<Boolean> debugFlags;
	private Matrix mMatrix;
	private float[] matrixValues;
	private int spareStartX = 0;
	private int spareStartY = 0;
	private Integer offsetX;
	private Float scaleX;
	private Integer offsetY;
	private Float scaleY;
	
	public enum TRACE_MODE {
		NORMAL,
		BLESS
	}	
	private TRACE_MODE traceMode = TRACE_MODE.NORMAL;	
	private Point lastPoint;
	private Point currentPoint;
	private long lastDownTime;
	private long eventTime;
	private float speed;
	private float lastSpeed = 0.0F;
	private ArrayList<PointInfo> pendingPoints;
	private ArrayList<PointInfo> drawnPoints;
	private float density;
	/**
	 * A curve point: integer position plus a speed that sets the stamp's scale.
	 */
	class PointInfo {
		int x = 0;
		int y = 0;
		float speed;

		private PointInfo() {}
	}
	
	/**
	 * Only the diagonal scale and translation change; the other entries keep the constructor's
	 * zeros and the 1 in the corner.
	 */
	private void setMatrixValues (float hScale, float vScale, float xTrans, float yTrans) {
		matrixValues[0] = hScale;
		matrixValues[4] = vScale;
		matrixValues[2] = xTrans;
		matrixValues[5] = yTrans;
	}
	private void drawPoint(Canvas canvas,PointInfo p)
	{
		// add draw point to predrawn array
		drawnPoints.add(p);
		// draw the point two steps behind the newest one
		int drawIndex = drawnPoints.size() - 3;
		if(drawIndex >= 0){
			// get predraw point
			PointInfo predrawPoint = drawnPoints.get(drawIndex);
	
			// Example: speed 0 gives 1; speed 1 with alphaDiv 1.4 gives exp(-0.357), about 0.70;
			// speed 2 gives about 0.24, which the clamp raises to 0.53.
			alpha  = (float)Math.exp(-1.0F * predrawPoint.speed * predrawPoint.speed/ (2.0F * alphaDiv));
			if(alpha < minAlpha){
				alpha = minAlpha;
			}			
			// set left-top point of trace bitmap
            if (traceMode == TRACE_MODE.BLESS) {
				// BLESS maps the point through its own scale and offset before placing the stamp.
				setMatrixValues(alpha, alpha, (predrawPoint.x + bitmapWidth * (1.0F - alpha) / 2.0F) / scaleX + offsetX, (predrawPoint.y + bitmapHeight * (1.0F - alpha) / 2.0F) / scaleY+ offsetY);
			} else {
				// Despite its name, alpha is used only as the stamp's scale. The translation adds
				// half the space freed by shrinking, so the stamp stays centered in its full-size
				// box: width 20 at alpha 0.6 shifts it by 4.
				setMatrixValues(alpha, alpha, predrawPoint.x + bitmapWidth * (1.0F - alpha) / 2.0F, predrawPoint.y + bitmapHeight * (1.0F - alpha) / 2.0F);
			}           
            mMatrix.setValues(matrixValues);
			// draw trace bitmap
            if(DEBUG){
            	boolean isDebug = debugFlags.get(drawIndex).booleanValue();
           		if(isDebug)
           		{
           			paint.setColorFilter(new PorterDuffColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP));
                    canvas.drawBitmap(traceBitmap,mMatrix,paint);	          			
           		}else{
           			paint.setColorFilter(new PorterDuffColorFilter(0xff000000, PorterDuff.Mode.SRC_ATOP));
                    canvas.drawBitmap(traceBitmap,mMatrix,paint);	          			
           		}
            }else{
            	canvas.drawBitmap(traceBitmap,mMatrix,paint);	         	
            }
		}
	}

	/**
	 * Widens the stroke's dirty extents to include (x, y).
	 */
	private void updateBounds(int x,int y){
		if (x > dirtyRight) dirtyRight = x;
		if (x < dirtyLeft) dirtyLeft = x;
		if (y > dirtyBottom) dirtyBottom = y;
		if (y < dirtyTop) dirtyTop = y;
        //update bmp left and top
		if(traceMode == TRACE_MODE.NORMAL){
			if (boundsLeft > dirtyLeft) boundsLeft = dirtyLeft;
			if (boundsTop > dirtyTop) boundsTop = dirtyTop;
		}
	}
		
	/**
	 * The expanded form of the quadratic Bézier, (p0 - 2p1 + p2)t² + 2(p1 - p0)t + p0. Speed is
	 * interpolated the same way. Coordinates are truncated to int.
	 */
	private PointInfo QuadBezier(float t,PointInfo p0,PointInfo p1,PointInfo p2)
    {
		PointInfo pointInfo = new PointInfo();
        float t2 = t*t;
        pointInfo.x = (int) ((p0.x - p1.x * 2 + p2.x) * t2 + (p1.x - p0.x) * 2 * t + p0.x);
        pointInfo.y = (int) ((p0.y - p1.y * 2 + p2.y) * t2 + (p1.y - p0.y) * 2 * t + p0.y);
        pointInfo.speed = t2 * (p0.speed - p1.speed * 2.0F + p2.speed) + t * ((p1.speed - p0.speed) * 2.0F) + p0.speed;
        return pointInfo;
    }
    
    /**
     * Cubic Bézier in polynomial form a·t³ + b·t² + c·t + p0, applied separately to x, y and
     * speed.
     */
    private PointInfo CubicBezier(float t,PointInfo p0,PointInfo p1,PointInfo p2,PointInfo p3)
    {
    	PointInfo pointInfo = new PointInfo();
		float t2 = t * t;
		float t3 = t2 * t;
        float c = 3.0F*(p1.x - p0.x);
        float b = 3.0F*(p2.x - p1.x) - c;
        float a = p3.x - p0.x - c - b;
        pointInfo.x = (int)(a*t3 + b*t2 + c* t + p0.x);
        c = 3.0F*(p1.y - p0.y);
        b = 3.0F*(p2.y - p1.y) - c;
        a = p3.y - p0.y - c - b;
        pointInfo.y = (int)(a*t3 + b*t2 + c* t + p0.y);
        c = 3.0F*(p1.speed - p0.speed);
        b = 3.0F*(p2.speed - p1.speed) - c;
        a = p3.speed - p0.speed - c - b;
        pointInfo.speed = a*t3 + b*t2 + c* t + p0.speed; 
        return pointInfo;		
    }
    
    private void drawQuadSegment(Canvas canvas,PointInfo start,PointInfo control,PointInfo end)
    {
		// get segment size
		int distTS = (int) (((Math.max( Math.abs(start.x - control.x) ,  Math.abs(start.y - control.y)) + Math.max( Math.abs(control.x - end.x) ,  Math.abs(control.y - end.y) ))) / strokeScale);
		// Segments this short just stamp the three points themselves.
		if(distTS <= 3){
			PointInfo point = new PointInfo();
			point.x = start.x;
			point.y = start.y;
			point.speed = start.speed;	
			if(DEBUG){
				debugFlags.add(Boolean.valueOf(true));
			}
			drawPoint(canvas,point);
			point = new PointInfo();
			point.x = control.x;
			point.y = control.y;
			point.speed = control.speed;
			if(DEBUG){
				debugFlags.add(Boolean.valueOf(true));
			}
			drawPoint(canvas,point);
			point = new PointInfo();
			point.x = end.x;
			point.y = end.y;
			point.speed = end.speed;
			if(DEBUG){
				debugFlags.add(Boolean.valueOf(true));
			}
			drawPoint(canvas,point);
		}else{	
			// midpoints of the two legs
			PointInfo carrcyStart = new PointInfo();
			carrcyStart.x = (start.x + control.x) / 2;
			carrcyStart.y = (start.y + control.y) / 2;
			carrcyStart.speed = (start.speed + control.speed) / 2;
			PointInfo carrcyEnd = new PointInfo();
			carrcyEnd.x = (control.x + end.x) / 2;
			carrcyEnd.y = (control.y + end.y) / 2;
			carrcyEnd.speed = (control.speed + end.speed) / 2;		
			for(int i = 0; i <= distTS; i ++){
				// t runs from 0 to 1 inclusive, giving distTS + 1 stamps.
				float t = 1.0F / (float)distTS * (float)i;
				PointInfo point = QuadBezier(t,carrcyStart,control,carrcyEnd);
				if(DEBUG){
					if(i == 0 || i == distTS){
						debugFlags.add(Boolean.valueOf(true));
					}else{
						debugFlags.add(Boolean.valueOf(false));
					}
				}
				drawPoint(canvas,point);
			}			
		}
    }
    
    private void drawCubicSegment(Canvas canvas,PointInfo start,PointInfo control1,PointInfo control2,PointInfo end)
    {
		// get segment size
		int distTS = (int) (((Math.max( Math.abs(start.x - control1.x) ,  Math.abs(start.y - control1.y)) + Math.max( Math.abs(control1.x - control2.x) ,  Math.abs(control1.y - control2.y)) + Math.max( Math.abs(control2.x - end.x) ,  Math.abs(control2.y - end.y) ))) / strokeScale);
		// Cubic segments use a slightly larger cutoff of 4.
		if(distTS <= 4){
			PointInfo point = new PointInfo();
			point.x = start.x;
			point.y = start.y;
			point.speed = start.speed;
			if(DEBUG){
				debugFlags.add(Boolean.valueOf(true));
			}
			drawPoint(canvas,point);
			point = new PointInfo();
			point.x = control1.x;
			point.y = control1.y;
			point.speed = control1.speed;
			if(DEBUG){
				debugFlags.add(Boolean.valueOf(true));
			}
			drawPoint(canvas,point);
			point = new PointInfo();
			point.x = control2.x;
			point.y = control2.y;
			point.speed = control2.speed;
			if(DEBUG){
				debugFlags.add(Boolean.valueOf(true));
			}
			drawPoint(canvas,point);
			point = new PointInfo();
			point.x = end.x;
			point.y = end.y;
			point.speed = end.speed;
			if(DEBUG){
				debugFlags.add(Boolean.valueOf(true));
			}
			drawPoint(canvas,point);
		}else{
			// midpoints of the outer legs
			PointInfo carrcyS1 = new PointInfo();
			carrcyS1.x = (start.x + control1.x) / 2;
			carrcyS1.y = (start.y + control1.y) / 2;
			carrcyS1.speed = (start.speed + control1.speed) / 2;
			PointInfo carrcyS2 = new PointInfo();
			carrcyS2.x = (control2.x + end.x) / 2;
			carrcyS2.y = (control2.y + end.y) / 2;
			carrcyS2.speed = (control2.speed + end.speed) / 2;
			
			for(int i = 0; i <= distTS; i ++){
				float t = 1.0F / (float)distTS * (float)i;
				PointInfo	point = CubicBezier(t,carrcyS1,control1,control2,carrcyS2);
				if(DEBUG){
					if(i == 0 || i == distTS){
						debugFlags.add(Boolean.valueOf(true));
					}else{
						debugFlags.add(Boolean.valueOf(false));
					}
				}
				drawPoint(canvas,point);
			}
		}
    }

	private void addPointAndDraw(Canvas canvas,PointInfo point)
    {
		// Once the window reaches 4 points, the oldest 3 are drawn and the oldest is removed,
		// leaving 3. The newest point is drawn only after the next add.
		pendingPoints.add(point);
		int i = pendingPoints.size() - 4;
		if(useFourPoints == true){
			i = pendingPoints.size() - 5;
		}
		if(i >= 0){
			PointInfo p0= pendingPoints.get(i);
			PointInfo p1 = pendingPoints.get(i + 1);
			PointInfo p2 = pendingPoints.get(i + 2);
			if(useFourPoints == true){
				PointInfo p3 = pendingPoints.get(i + 3);
				drawCubicSegment(canvas,p0,p1,p2,p3);
			}else{
				drawQuadSegment(canvas,p0,p1,p2);
			}
			pendingPoints.remove(0);
		}
    }
	
    /**
     * handle event,draw bitmap on canvas
     * @param canvas draw canvas
     * @param event touch event
     * @return dirty rect
     */
    public Rect handleEvent(Canvas canvas, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastSpeed = 0.0F;
			lastDownTime =  event.getDownTime();
			int x = (int)event.getX();
			int y = (int)event.getY();
			// reset debugFlags
			if(DEBUG == true){
				debugFlags.clear();
			}
			pendingPoints.clear();
			drawnPoints.clear();
			// add start point
			PointInfo point0 = new PointInfo();
			// Three seed points around the touch fill the window, so the first accepted move draws
			// a segment around the down position.
			point0.x = x - 1;
			point0.y = y - 1;
			point0.speed = 0.0F;
			addPointAndDraw(canvas,point0);

			PointInfo point = new PointInfo();
			point.x = x;
			point.y = y;
			point.speed = 0.0F;
            addPointAndDraw(canvas, point);

            PointInfo point2 = new PointInfo();
            point2.x = x + 1;
			point2.y = y + 1;
			point2.speed = 0.0F;
			addPointAndDraw(canvas,point2);

			if(useFourPoints == true){
				PointInfo point3 = new PointInfo();
				point3.x = x + 2;
				point3.y = y + 2;
				point3.speed = 0F;
				addPointAndDraw(canvas,point3);
			}
			
			lastPoint.set(x, y);
			
			// Dirty extents restart as a 3x3 box around the down point.
			dirtyRight = x + 1;
			dirtyLeft = x - 1;
			dirtyBottom = y + 1;
			dirtyTop = y - 1;
            if (boundsLeft == 0 && boundsTop == 0
                    && traceMode == TRACE_MODE.NORMAL) {    
				boundsLeft = x - 1;
				boundsTop = y - 1;
			}		
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
		    // The loop body runs only with i = 0, so only the oldest historical sample is used.
		    int historySize = event.getHistorySize();
		    if (historySize > 1) {
		        for (int i = 0; i < 1; i++) {
		            int x = (int)event.getHistoricalX(i);
		            int y = (int)event.getHistoricalY(i);
		            
		            currentPoint.set(x, y);
		            // yy is the horizontal distance and xx the vertical distance from the last
		            // accepted point.
		            float yy = Math.abs(x - lastPoint.x);
		            float xx = Math.abs(y - lastPoint.y);
		            // A tiny movement in a batch of more than 4 samples returns null with no dirty
		            // rect, and callers must handle that.
		            if (yy < 4 && xx < 4 && historySize > 4)
		                return null;
		            double dis = Math.max(yy,xx) / density;
		            eventTime =  event.getHistoricalEventTime(i);
		            float curDura =  (float)(eventTime - lastDownTime);
		            
		            // Speed is dp per millisecond. Example: 10 px at density 2 over 10 ms gives
		            // 0.5. A zero duration makes the speed infinite or NaN, which the acceleration
		            // test then rejects.
		            speed = (float) (dis / curDura);
		            double acc = (speed - lastSpeed) / curDura;
		            // If the test fails, lastPoint, lastDownTime and lastSpeed stay as they were,
		            // so the next sample is measured from the last point that was kept.
		            if (Math.abs(acc) < 0.1f) {
    		            PointInfo point = new PointInfo();
    		            point.x = x;
    		            point.y = y;
    		            point.speed = speed;
    		            
    		            lastPoint.set(x, y);
    		            lastDownTime = eventTime;
    		            lastSpeed = speed;
    		            addPointAndDraw(canvas, point);
    		            updateBounds(x, y);
		            }
		            
		            if (historySize >= 4) {
		                i++;
		            }
		        }
		    } else {
	            int x = (int)event.getX();
	            int y = (int)event.getY();
	            currentPoint.set(x, y);
	            float yy = Math.abs(x - lastPoint.x);
	            float xx = Math.abs(y - lastPoint.y);
	            // In this single-sample branch, small moves are skipped only when screenScale is
	            // at most 3.
	            if (yy < 4 && xx < 4 && Global.screenScale <= 3.0f)
	                return null;
	            double dis = Math.max(yy,xx) / density;
	            eventTime =  event.getEventTime();
	            float curDura =  (float)(eventTime - lastDownTime);
	            
	            speed = (float) (dis / curDura);
	            double acc = (speed - lastSpeed) / curDura;
	            if (Math.abs(acc) < 0.1f) {
    	            PointInfo point = new PointInfo();
    	            point.x = x;
    	            point.y = y;
    	            point.speed = speed;
    	            
    	            lastPoint.set(x, y);
    	            lastDownTime = eventTime;
    	            lastSpeed = speed;
    	            addPointAndDraw(canvas, point);
    	            updateBounds(x, y);
	            }
		    }
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int)event.getX(); 
		    int y = (int)event.getY();
		    // If no move was accepted (lastSpeed 0), a midpoint and the end point are added with
		    // speeds 3 and 6; both clamp to minAlpha, giving the smallest stamps.
		    if(lastSpeed == 0){
		    	PointInfo point = new PointInfo();
		    	point.x = (lastPoint.x + x) / 2;
		    	point.y = (lastPoint.y + y) / 2;
		    	point.speed = 3.0F;
		    	addPointAndDraw(canvas,point);
		    	point = new PointInfo();
		    	point.x = x;
		    	point.y = y;
		    	point.speed = 6.0F;
		    	addPointAndDraw(canvas,point);
		    }else{
		    	// Adding the end point twice pushes the window on, so the segments up to the end
		    	// point get drawn.
		    	PointInfo point = new PointInfo();
		    	point.x = x;
		    	point.y = y;
		    	point.speed = lastSpeed;
		    	addPointAndDraw(canvas,point);
		    	point = new PointInfo();
		    	point.x = x;
		    	point.y = y;
		    	point.speed = lastSpeed;
		    	addPointAndDraw(canvas,point);
		    }
		    // reset
			if(DEBUG == true){
				debugFlags.clear();
			}
			// Points still waiting in the window are dropped, so the next stroke starts clean.
			pendingPoints.clear();
			drawnPoints.clear();
			updateBounds(x, y);
		}
		
        // Right and bottom grow by the stamp size, since a stamp's top-left sits at its point.
        // Example: dirtyRight 140 with stamp width 24 gives 164.
        Rect dirty = new Rect( dirtyLeft, dirtyTop, dirtyRight + scaledWidth, dirtyBottom + scaledHeight);
		if(drawDebugRect == true){
			// In debug mode the extents shrink to the last point after the rect is drawn.
			dirtyLeft = lastPoint.x;
			dirtyTop = lastPoint.y;
			dirtyRight = lastPoint.x;
			dirtyBottom = lastPoint.y;
			paint.setColorFilter(new PorterDuffColorFilter(0xff0000ff, PorterDuff.Mode.SRC_ATOP));
			paint.setStyle(Paint.Style.STROKE );
			canvas.drawRect(dirty, paint);
		}	
		return dirty;		
    }
	
}
