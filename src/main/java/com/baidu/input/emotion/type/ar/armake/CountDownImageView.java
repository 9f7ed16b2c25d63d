/*
 * A record button for the AR panel that cross-fades two drawables, a focused one and an unfocused
 * one, inside a square centred in its bounds. The record type picks the drawable pair through
 * updateImage, and setDrawable and setFocusAlpha set how opaque the focused image is. onLayout
 * computes the square that onDraw paints both drawables into. The touch listener swallows touches
 * while the listener reports the feature unavailable. Inside a RecyclerView, it lets only the
 * selected item's touch hide the list.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.view.AREmotionPanelContainer;
import com.baidu.input.emotion.view.EmotionViewFactory;

public class CountDownImageView extends RelativeLayout {

    private Drawable focusDrawable;
    private Drawable unFocusedDrawable;
    /**
     * The square, recomputed in every onLayout, that both drawables are drawn into.
     */
    private Rect bounds;
    private OnCountDownImageListener listener;

    private int recordType;
    /**
     * Opacity from 0 to 255 of the focused drawable, with the unfocused one getting the remainder.
     * It starts at 0, so only the unfocused image shows until it is set.
     */
    private int focusAlpha;

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 业务不可用时拦截点击
            if (listener != null && !listener.isEnable()) {
                return true;
            }
            // Inside a RecyclerView, the view's tag must hold an Integer position and the adapter
            // must be a GalleryAREmotionRecylerAdapter, or the casts below fail.
            ViewGroup viewParent = (ViewGroup)v.getParent();
            if (viewParent != null && viewParent instanceof RecyclerView) {
                RecyclerView recylerView = (RecyclerView)viewParent;
                GalleryAREmotionRecylerAdapter adapter = (GalleryAREmotionRecylerAdapter)recylerView.getAdapter();
                // Touches on an item other than the selected one are not consumed, so the
                // RecyclerView can still handle them.
                if (((Integer)v.getTag()) != adapter.getSelectedPosition()) {
                    return false;
                }
                viewParent.setVisibility(GONE);
                AREmotionPanelContainer emotionPanelContainer = EmotionViewFactory.getInstance().createView(AREmotionPanelContainer.class);
                return true;
            }
            return false;
        }
    };

    public CountDownImageView(Context context) {
        this(context, null);
    }

    public CountDownImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        // Drawables from XML attributes are null when the attributes are absent, so setRecordType
        // or setImageDrawable must supply them before the first draw.
        focusDrawable = mTypedArray.getDrawable(R.styleable.CountDownView_CountDownViewRes);
        unFocusedDrawable = mTypedArray.getDrawable(R.styleable.CountDownView_CountDownViewUnFocusedRes);

        mTypedArray.recycle();
        setBackgroundColor(Color.TRANSPARENT);
        // RelativeLayout is a ViewGroup, which skips onDraw unless this flag is cleared; without
        // it drawImages would never run.
        setWillNotDraw(false);
        init();
    }

    private void init() {
        bounds = new Rect();

        setOnTouchListener(touchListener);
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
        updateImage();
    }

    public int getRecordType() {
        return recordType;
    }


    /**
     * 根据录制类型更新图片
     */
    private void updateImage() {
        // Record types other than 259, 258 and 257 leave the current drawables in place.
        setEnabled(true);
        switch (recordType) {
            case 259:
                setImageDrawable(R.drawable.aremotion_record_gif_press, R.drawable.ar_record_gif_unfocused, -1);
                break;
            case 258:
                setImageDrawable(R.drawable.aremotion_record_video_bg, R.drawable.ar_record_video_unfocused, R.drawable.aremotion_recording_video);
                break;
            case 257:
                setImageDrawable(R.drawable.aremotion_capture_bg, R.drawable.ar_record_capture_unfocused, -1);
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // Centres a square whose side is the shorter dimension. For w=200 and h=120 the padding is
        // 40, and the bounds become (40,0,160,120).
        int padding = Math.abs(w - h) / 2;

        if (w > h) {
            bounds.set(padding, 0, h + padding, h);
        } else {
            bounds.set(0, padding, w, padding + w);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawImages(canvas);
    }

    private void drawImages(Canvas canvas) {
        // 画带焦点
        focusDrawable.setBounds(bounds);
        focusDrawable.setAlpha(focusAlpha);
        focusDrawable.draw(canvas);
        // 画不带焦点
        unFocusedDrawable.setBounds(bounds);
        // The two alphas always add up to 255, so the images cross-fade; setFocusAlpha(0.5f) gives
        // 127 focused and 128 unfocused.
        unFocusedDrawable.setAlpha(255 - focusAlpha);
        unFocusedDrawable.draw(canvas);
    }

    public void setCountDownImageListener(OnCountDownImageListener listener) {
        this.listener = listener;
    }

    public interface OnCountDownImageListener {
        boolean isEnable();
    }

    public void setImageDrawable(int focusId, int unFocusId, int endId) {
        this.focusDrawable = getResources().getDrawable(focusId);
        this.unFocusedDrawable = getResources().getDrawable(unFocusId);
        invalidate();
    }

    // false 显示无焦点状态， true 显示带焦点状态
    public void setDrawable(boolean isFocused) {
        // Jumps straight to fully focused (255) or fully unfocused (0), then redraws.
        if (isFocused) {
            focusAlpha = 255;
        } else {
            focusAlpha = 0;
        }
        invalidate();
    }

    /**
     * @param alpha range 0 --> 1
     */
    public void setFocusAlpha(float alpha) {
        // The cast truncates the value. This method does not call invalidate(), so the new value
        // is used at the next onDraw.
        this.focusAlpha = (int)(alpha * 255);
    }

    public Drawable getFocusDrawable() {
        return focusDrawable;
    }

    public Drawable getUnFocusedDrawable() {
        return unFocusedDrawable;
    }

    public OnTouchListener getCurrentListener() {
        return touchListener;
    }
}
