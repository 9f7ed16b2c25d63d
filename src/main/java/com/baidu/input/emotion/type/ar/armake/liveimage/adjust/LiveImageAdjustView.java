/*
 * Builds an image-adjust screen: onCreate inflates a layout, then places a gesture image loaded
 * from imagePath and a hint overlay in a rounded container, sized by whatever getWidth and
 * getHeight report. Cancel and finish buttons forward to a listener. The gesture factory calls
 * onBitmapDrawn with each newly drawn bitmap; the latest one is kept and handed to onFinish.
 * setImagePath must be called before onCreate, while the listener is read only at click time, so
 * it may be set later.
 */
package com.baidu.input.emotion.type.ar.armake.liveimage.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.base.IEmotionView;
import com.baidu.input.emotion.type.ar.armake.liveimage.GestureImgFactory;
import com.baidu.input.emotion.type.ar.armake.liveimage.LiveGestureImageView;
import com.baidu.input.emotion.type.ar.base.baseview.RoundLayout;
import com.baidu.input.emotion.util.ARViewFactory;
import com.baidu.input.emotion.util.Global;

public class LiveImageAdjustView implements IEmotionView, GestureImgFactory.GestureImageListener {
    private Context mContext;
    private RelativeLayout rootView;
    private LiveGestureImageView gestureImageView;
    private RelativeLayout overlayView;
    /**
     * Latest bitmap reported through onBitmapDrawn; if none has arrived yet, onFinish receives
     * null.
     */
    private Bitmap bitmap;
    private String imagePath;
    private RoundLayout container;
    private LiveImageAdjustListener listener;

    public interface LiveImageAdjustListener {
        void onCancel();

        void onFinish(Bitmap bitmap);
    }

    public LiveImageAdjustView(Context context) {
        this.mContext = context;
    }

    public void setListener(LiveImageAdjustListener l) {
        this.listener = l;
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    /**
     * Must be called before getView is used; callers should set the image path first.
     */
    public void onCreate() {
        initViews();
    }

    private void initViews() {
        rootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.ar_live_gesture_layout,
                null);
        container = (RoundLayout) rootView.findViewById(R.id.ar_livegesture_container);
        container = (RoundLayout) rootView.findViewById(R.id.ar_livegesture_container);
        // One LayoutParams instance is passed to both the image and the overlay, so both are
        // centred and take the size the subclass reports.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWidth(), getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The factory loads imagePath here, so a path set after onCreate has no effect.
        GestureImgFactory factory = new GestureImgFactory(mContext).loadImage(imagePath);
        factory.setImageListener(this);
        gestureImageView = factory.getImageView();
        container.addView(gestureImageView, params);
        //添加视图层
        overlayView = ARViewFactory.createGestureHintView(mContext,false,null);
        // Added after the image view, so the overlay is drawn above it.
        container.addView(overlayView, params);
        //添加按钮
        Button cancel = (Button) rootView.findViewById(R.id.ar_livegesture_cancel);
        if (cancel != null) {
            // Cancel does nothing when no listener has been set.
            cancel.setOnClickListener((view) -> {
                if (listener != null) listener.onCancel();
            });
        }
        Button finish = (Button) rootView.findViewById(R.id.ar_livegesture_finish);
        if (finish != null) {
            finish.setOnClickListener((view) -> {
                // The hint overlay is removed only while it is still visible, and this happens
                // before the listener receives the bitmap.
                if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
                    container.removeView(overlayView);
                }
                if (listener != null) {
                    listener.onFinish(bitmap);
                }
            });
        }
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Default size of the gesture area: three quarters of Global.screenWidth, for example 810 px
     * when the width is 1080 px. Subclasses override this and getWidth.
     */
    protected int getHeight() {
        return Global.screenWidth * 3 / 4;
    }

    protected int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onTouchEvent(View view, MotionEvent motionEvent) {

    }

    @Override
    public void onBitmapDrawn(Bitmap drawnBitmap) {
        // Called by the gesture factory; each call replaces the bitmap that finish will deliver.
        bitmap = drawnBitmap;
    }
}
