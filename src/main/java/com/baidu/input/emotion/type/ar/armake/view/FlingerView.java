/*
 * A draggable marker view drawn as a bitmap offset 24 px up and left of its current point. Each
 * move event shifts the point by the distance since the previous event and rebuilds a 48 px square
 * hit region around it. After every event, the point is clamped to stay 24 px inside the parent's
 * bounds. The listener is told on each move and on release. Only the point-based constructor sets
 * up the paint, the point and the hit region.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.emotion.R;

//图钉
public class FlingerView extends View {
    private Paint paint;
    /**
     * Starting position passed by the owner, in the parent's coordinate space.
     */
    private float initialX, initialY;
    /**
     * Current marker center, changed by drags and clamped to the range 24 to width minus 24, and
     * likewise for height.
     */
    private float pointX, pointY;
    /**
     * Last touch position seen. It is overwritten on every move, so each move adds only the delta
     * since the previous event.
     */
    private float downX, downY;
    private TouchListener touchListener;
    /**
     * Tag set and read back by the owner; this class gives it no meaning.
     */
    private int type;
    /**
     * Integer square from point minus 24 to point plus 24, used by isFocus to hit-test touches.
     */
    private Region focusRegion;

    /**
     * onPointMoved fires before this event's clamp is applied. onPointReleased receives the point
     * before the up event's clamp.
     */
    public interface TouchListener {
        void onPointReleased(float x, float y);
        void onPointMoved(FlingerView flinger);
    }

    public FlingerView(Context context) {
        super(context);
    }

    public FlingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Example: x=100, y=50 gives a hit region from (76,26) to (124,74).
     */
    public FlingerView(Context context, float x, float y) {
        super(context);
        initialX = x;
        initialY = y;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        pointX = initialX;
        pointY = initialY;
        focusRegion = new Region((int) (pointX - 24.0F),
                (int) (pointY - 24.0F),
                (int) (pointX + 24.0F),
                (int) (pointY + 24.0F));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The resource is decoded again on every draw. It is placed at the same 24 px offset used
        // for the hit region.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ar_maodian_focus);
        canvas.drawBitmap(bitmap,
                pointX - 24.0F,
                pointY - 24.0F,
                paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean dispatched = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: downX 100 and event x 110 give dragX 10, so pointX grows by 10 and
                // downX becomes 110.
                float dragX = event.getX() - downX;
                float dragY = event.getY() - downY;
                downX = event.getX();
                downY = event.getY();
                pointX += dragX;
                pointY += dragY;
                if (touchListener != null) {
                    touchListener.onPointMoved(this);
                }
                // The region is rebuilt from the unclamped point; the clamp below can move the
                // point without rebuilding it.
                updateFocusRegion();
                break;
            case MotionEvent.ACTION_UP:
                if (touchListener != null) {
                    touchListener.onPointReleased(pointX, pointY);
                }
                updateFocusRegion();
                break;
            default:
                break;
        }
        // With no parent the method returns false, so after a down event the view receives no
        // further events of that gesture.
        ViewGroup rly = (ViewGroup) getParent();
        if (rly == null) {
            dispatched = false;
        } else {
            int w = rly.getWidth();
            int h = rly.getHeight();
            // keep the point inside the parent only while the touch stays inside it
            if (downX >= 24.0F && downY >= 24.0F
                    && downX <= w - 24
                    && downY <= h - 24) {
                // Example with a parent width of 300: pointX 290 becomes 276, and pointX 10
                // becomes 24.
                if (pointX < 24.0F) {
                    pointX = 24.0F;
                } else if (pointX > w - 24) {
                    pointX = w - 24;
                }
                if (pointY < 24.0F) {
                    pointY = 24.0F;
                } else if (pointY > h - 24) {
                    pointY = h - 24;
                }
                // A redraw is requested only when the last touch lies inside the 24 px margin.
                invalidate();
            }
        }
        return dispatched;
    }

    public float getPointX() {
        return pointX;
    }

    public float getPointY() {
        return pointY;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Both coordinates are truncated ints in the parent's space, matching how the region was
     * built.
     */
    public boolean isFocus(int x, int y) {
        return focusRegion.contains(x, y);
    }

    private void updateFocusRegion() {
        focusRegion = new Region((int) (pointX - 24.0F),
                (int) (pointY - 24.0F),
                (int) (pointX + 24.0F),
                (int) (pointY + 24.0F));
    }
}
