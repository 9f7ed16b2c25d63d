/*
 * Draws a bar with a left icon button and a right icon button over the category background color,
 * with a soft shadow to the left of the right button. The button rects are recalculated whenever
 * the measured size changes. A touch-down records which button was hit, and the touch-up acts on
 * that button: the left one opens the settings view of the owning SugMoreView's bar and logs
 * action 262, and the right one starts that view's exit animation. Neither button does anything
 * until setSugMoreView has been called. clear recycles the icon bitmaps and drops the drawing
 * objects.
 */
package com.baidu.input.ime.cloudinput.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.ActionLogger;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.lazy.LazyCorpusColorPick;
import com.baidu.input.pub.Global;

public class SugMoreSettingBar extends View {

    private Context mContext;

    private SugMoreView sugMoreView;
    private GradientDrawable shadowDrawable;
    private static final float[] colorMatrix = new float[] { 1f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 0.7f, 0f };
    
    private Paint paint;
    private LazyCorpusColorPick colorPick;
    private BitmapDrawable leftIcon;
    private BitmapDrawable rightIcon;
    private Rect barRect;
    private Rect leftRect;
    private Rect rightRect;
    
    private int mWidth;
    private int mHeight;
    private int leftPadding;
    private int rightPadding;
    /**
     * -1 means nothing is pressed, 1 the left button and 2 the right button; it is set by
     * hitTestArea on touch-down and reset on touch-up.
     */
    private int pressedArea = -1;

    public SugMoreSettingBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SugMoreSettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SugMoreSettingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mWidth != getMeasuredWidth() || mHeight != getMeasuredHeight()) {
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            layoutRects();
        }
    }

    private void init() {
        colorPick = new LazyCorpusColorPick();
        paint = new ImeBasePaint();
        paint.setAntiAlias(true);
        // Both icons are scaled to 21.33 dp square and tinted with the color pick's filter; the
        // paddings are 30 dp on the left and 40 dp on the right.
        leftIcon = LazyCorpusColorPick.createScaledDrawable(R.drawable.emoji_diy_setting, 21.33f * Global.getDensity(), 21.33f * Global.getDensity(), colorPick.getColorFilter());
        rightIcon = LazyCorpusColorPick.createScaledDrawable(R.drawable.emoji_back, 21.33f * Global.getDensity(), 21.33f * Global.getDensity(), colorPick.getColorFilter());
        leftPadding = (int) ( 30f * Global.getDensity());
        rightPadding = (int) (40f * Global.getDensity());
    }
    
    private void layoutRects(){
        barRect = new Rect(0,0,mWidth,mHeight);
        if(leftIcon != null && leftIcon.getBitmap() != null){
            // A button is as wide as its padding plus its bitmap width; with 60 px of padding and
            // a 42 px bitmap the left button spans 0 to 102. A rect is created only when it is
            // narrower than the bar; otherwise it keeps its earlier value, or null.
            int w = leftPadding + leftIcon.getBitmap().getWidth();
            if(w > 0 && w < mWidth){
                leftRect = new Rect(0, 0, w, mHeight);
            }
        }
        if(rightIcon != null && rightIcon.getBitmap() != null){
            int w = rightPadding + rightIcon.getBitmap().getWidth();
            if(w > 0 && w < mWidth){
                // Anchored to the right edge: with mWidth 720 and w 122, the right button spans
                // 598 to 720.
                rightRect = new Rect(mWidth - w, 0, mWidth, mHeight);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(colorPick.getCateBgColor());
        canvas.drawRect(barRect, paint);
        drawLeftButton(canvas);
        drawRightButton(canvas);
        drawShadow(canvas);
    }

    private void drawLeftButton(Canvas canvas) {
        if(leftIcon == null || leftRect == null){
            return;
        }
        // The pressed highlight is painted first, so the icon is drawn on top of it.
        if(pressedArea == 1){
            paint.setColor(colorPick.getCatePressBgColor());
            canvas.drawRect(leftRect, paint);
        }
        // With CENTER gravity the bitmap keeps its own size and is centered in the rect instead of
        // being stretched to fill it.
        leftIcon.setGravity(Gravity.CENTER);
        leftIcon.setBounds(leftRect);
        leftIcon.draw(canvas);
    }

    private void drawRightButton(Canvas canvas) {
        if(rightIcon == null || rightRect == null){
            return;
        }
        if(pressedArea == 2){
            paint.setColor(colorPick.getCatePressBgColor());
            canvas.drawRect(rightRect, paint);
        }
        rightIcon.setGravity(Gravity.CENTER);
        rightIcon.setBounds(rightRect);
        rightIcon.draw(canvas);
    }

    private void drawShadow(Canvas canvas){
        if(shadowDrawable == null){
            // Created on the first draw, as a 10 dp gradient that runs from a faint dark tone on
            // the right to fully transparent on the left, sized to the height at that moment.
            shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x18040405, 0x00040405});
            shadowDrawable.setSize((int)(10 * Global.getDensity()), mHeight);
        }
        if(paint == null || colorPick == null){
            return;
        }
        paint.setColor(colorPick.getCateBgColor());
        // The divider line and the shadow strip both end at the right button's left edge, so the
        // shadow falls to the left of that button.
        canvas.drawLine(rightRect.left, 0, rightRect.left, mHeight, paint);
        shadowDrawable.setBounds(rightRect.left - (int)(10 * Global.getDensity()), 0, rightRect.left, mHeight);
        shadowDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The button is chosen on touch-down, and touch-up acts on it wherever the finger
                // is lifted. Other actions are ignored, and returning true keeps the rest of the
                // gesture coming to this view.
                pressedArea = hitTestArea((int)event.getX(), (int)event.getY());
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                if(pressedArea == 1 && sugMoreView != null){
                    sugMoreView.barView.showSettingView();
                    ActionLogger.getInstance().log(262);
                }
                if(pressedArea == 2 && sugMoreView != null){
                    sugMoreView.startExitAnimation();
                }
                pressedArea = -1;
                postInvalidate();
                break;
        }
        return true;
    }
    
    private int hitTestArea(int x, int y) {
        int ret = -1;
        if (leftRect == null || rightRect == null) {
            return ret;
        }

        // A hit is reported only when the two rects do not overlap; otherwise the result stays -1.
        if (!rightRect.intersect(leftRect)) {
            if (leftRect.contains(x, y)) {
                ret = 1;
            } else if (rightRect.contains(x, y)) {
                ret = 2;
            }
        }
        return ret;
    }

    public void setSugMoreView(SugMoreView view) {
        sugMoreView = view;
    }
    
    /**
     * Recycles both icon bitmaps and sets the drawing fields to null.
     */
    public void clear(){
        if(colorPick != null){
            colorPick = null;
        }
        if(barRect != null){
            barRect = null;
        }
        if(leftRect != null){
            leftRect = null;
        }
        if(leftIcon != null){
            if(leftIcon.getBitmap() != null && !leftIcon.getBitmap().isRecycled()){
                leftIcon.getBitmap().recycle();
            }
            leftIcon = null;
        }
        if(rightRect != null){
            rightRect = null;
        }
        if(rightIcon != null){
            if(rightIcon.getBitmap() != null && !rightIcon.getBitmap().isRecycled()){
                rightIcon.getBitmap().recycle();
            }
            rightIcon = null;
        }
        if(shadowDrawable != null){
            shadowDrawable = null;
        }
        if(paint != null){
             paint = null;
        }
        
    }

}
