/*
 * Shows an image and overlays three draggable markers for the left eye, right eye and mouth.
 * Marker positions come from face data given in raw image pixels, divided by the raw-to-view
 * ratio. Placement needs both the image view's measured size from its first layout and the face
 * data, and it runs when the second of these arrives. The container intercepts every touch and
 * hands it to the marker under the finger, or else to the nearest marker. On release, the marker's
 * point is multiplied back to raw pixels and reported to LiveImageApi. While a marker is dragged,
 * a tip icon naming it appears in the top-start corner.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.liveimage.ARFaceAdjustInfo;
import com.baidu.input.emotion.type.ar.armake.liveimage.LiveImageApi;
import com.baidu.input.emotion.type.ar.base.baseview.RoundLayout;

public class GestureImageViewContainer extends RoundLayout {

    /**
     * Raw image size and the three face points, all in raw image pixels.
     */
    private ARFaceAdjustInfo faceAdjustInfo;
    private FlingerView leftFlinger;
    private FlingerView rightFlinger;
    private FlingerView mouthFlinger;
    /**
     * Slot 0 is the left eye, 1 the right eye and 2 the mouth. When hit regions overlap, the
     * earlier slot wins the hit test.
     */
    private FlingerView[] flingers = new FlingerView[3];
    private ImageView imageView;
    /**
     * Chosen anew on every touch event in dispatchTouch.
     */
    private FlingerView focusedFlinger;

    /**
     * Index 0 is rawWidth / imageWidth and index 1 is rawHeight / imageHeight. Raw points are
     * divided by it to place markers and view points multiplied by it to report. Example: raw 1080
     * and view 540 give 2, so raw x 400 maps to view x 200.
     */
    private float[] scaleRatio;

    private int imageWidth;
    private int imageHeight;
    private ImageView tipImageView;
    /**
     * Set once markers are placed; after that, the layout listener skips placement.
     */
    private boolean drawFlingerOver;
    private LiveImageApi liveImageApi;

    public GestureImageViewContainer(Context context, LiveImageApi liveImageApi) {
        // Delegating to the one-context constructor runs init before the API is stored.
        this(context);
        this.liveImageApi = liveImageApi;
    }

    public GestureImageViewContainer(Context context, LiveImageApi liveImageApi, int dimensionCropHeightDp) {
        super(context, dimensionCropHeightDp);
        init();
        this.liveImageApi = liveImageApi;
    }

    public GestureImageViewContainer(Context context) {
        super(context, 8);
        init();
    }

    public GestureImageViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GestureImageViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        imageView = new ImageView(getContext());
        // One-shot listener: it records the image view's size, then removes itself. If the size is
        // still zero at that point, placement waits for the next liveImageProcessor call.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageWidth = imageView.getWidth();
                imageHeight = imageView.getHeight();
                if (!drawFlingerOver) {
                    placeFlingers();
                }
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        drawFlingerOver = false;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Added first so the markers and tip icon added later draw above the image.
        addView(imageView, lp);
    }

    public void liveImageProcessor(ARFaceAdjustInfo info) {
        // While the container is not VISIBLE, the data is dropped rather than stored.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        faceAdjustInfo = info;
        placeFlingers();
    }

    private void placeFlingers() {
        // Returns silently until both the view size and the face data are known.
        if (imageWidth == 0 || imageHeight == 0 ||faceAdjustInfo==null) {
            return;
        }
        int width = faceAdjustInfo.rawWidth;
        int height = faceAdjustInfo.rawHeight;
        if(scaleRatio == null){
            scaleRatio = new float[2];
        }
        // Recomputed on each placement, so a new raw size or view size takes effect.
        scaleRatio[0] = (float) width / imageWidth;
        scaleRatio[1] = (float) height / imageHeight;
        // Clears the old markers first, so each call replaces the three markers instead of adding
        // more.
        removeFlingers();
        addLeftFlinger(faceAdjustInfo.leftEyeBallPoint.x / scaleRatio[0],
                faceAdjustInfo.leftEyeBallPoint.y / scaleRatio[1]);
        addRightFlinger(faceAdjustInfo.rightEyeBallPoint.x / scaleRatio[0],
                faceAdjustInfo.rightEyeBallPoint.y / scaleRatio[1]);
        addMouthFlinger(faceAdjustInfo.mouthCenterPoint.x / scaleRatio[0],
                faceAdjustInfo.mouthCenterPoint.y / scaleRatio[1]);
        drawFlingerOver = true;
    }

    private void removeFlingers(){
        // A marker's field is nulled only when it is still attached; the flingers array keeps the
        // old reference until the next add overwrites its slot.
        if(leftFlinger != null && leftFlinger.getParent() != null){
            ((ViewGroup)(leftFlinger.getParent())).removeView(leftFlinger);
            leftFlinger = null;
        }
        if(rightFlinger != null && rightFlinger.getParent() != null){
            ((ViewGroup)(rightFlinger.getParent())).removeView(rightFlinger);
            rightFlinger = null;
        }
        if(mouthFlinger != null && mouthFlinger.getParent() != null){
            ((ViewGroup)(mouthFlinger.getParent())).removeView(mouthFlinger);
            mouthFlinger = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dispatchTouch(ev);
        return true;
    }



    /**
     * Claims every touch, so child views never get touches directly; all of them go through
     * dispatchTouch.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    private void addLeftFlinger(float x, float y) {
        leftFlinger = new FlingerView(getContext(), x, y);
        // Types 1, 2 and 3 stand for right eye, left eye and mouth, matching the switches in
        // updateTipIcon and onPointReleased.
        leftFlinger.setType(2);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(leftFlinger, lp);
        flingers[0] = leftFlinger;
    }

    private void addRightFlinger(float x, float y) {
        rightFlinger = new FlingerView(getContext(), x, y);
        rightFlinger.setType(1);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(rightFlinger, lp);
        flingers[1] = rightFlinger;
    }

    private void addMouthFlinger(float x, float y) {
        mouthFlinger = new FlingerView(getContext(), x, y);
        mouthFlinger.setType(3);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(mouthFlinger, lp);
        flingers[2] = mouthFlinger;
    }

    public ImageView getImageView() {
        // Clears any current image before handing the view out, so callers always receive an empty
        // view.
        imageView.setImageDrawable(null);
        return imageView;
    }

    public boolean isDrawFlingerOver(){
        return drawFlingerOver;
    }

    /**
     * Reuses a single tip view. It is detached from any parent before being added again, because a
     * view can have only one parent.
     */
    private void updateTipIcon() {
        if (focusedFlinger == null) {
            return;
        }
        if (tipImageView == null) {
            tipImageView = new ImageView(getContext());
        }
        tipImageView.setClickable(false);
        // The tip is not clickable or enabled.
        tipImageView.setEnabled(false);
        switch (focusedFlinger.getType()) {
            case 1: // right eye
                tipImageView.setImageResource(R.drawable.ar_maodian_right);
                break;
            case 2: // left eye
                tipImageView.setImageResource(R.drawable.ar_maodian_left);
                break;
            case 3: // mouth
                tipImageView.setImageResource(R.drawable.ar_maodian_mouth);
                break;
            default:
                break;
        }
        ViewGroup.LayoutParams viewGroup = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.ar_liveimage_tip_dimen),
                getResources().getDimensionPixelSize(R.dimen.ar_liveimage_tip_dimen));
        ((RelativeLayout.LayoutParams) viewGroup).addRule(RelativeLayout.ALIGN_PARENT_START);

        ((RelativeLayout.LayoutParams) viewGroup).leftMargin = getResources().getDimensionPixelSize(
                R.dimen.ar_liveimage_tip_margin);
        ((RelativeLayout.LayoutParams) viewGroup).topMargin = getResources().getDimensionPixelSize(
                R.dimen.ar_liveimage_tip_margin);

        ViewGroup parent = (ViewGroup) tipImageView.getParent();
        if(parent!=null){
            parent.removeView(tipImageView);
        }

        addView(tipImageView, viewGroup);
    }

    private void dispatchTouch(MotionEvent event) {
        // Does nothing until all three markers exist.
        if (leftFlinger == null || rightFlinger == null || mouthFlinger == null) {
            return;
        }
        float x = event.getX();
        float y = event.getY();
        focusedFlinger = null;
        // The event is passed unchanged, so markers work in the container's coordinates; the first
        // region containing the touch wins.
        for (FlingerView f : flingers) {
            if (f.isFocus((int) x, (int) y)) {
                focusedFlinger = f;
                break;
            }
        }
        if (focusedFlinger == null) {
            // With no region hit, the marker with the smallest truncated Euclidean distance is
            // chosen. Example: distances 30, 10 and 20 pick the right eye.
            PosInfo one = new PosInfo(leftFlinger), two = new PosInfo(rightFlinger), three = new PosInfo(mouthFlinger);
            one.computeDistance(x, y, leftFlinger.getPointX(), leftFlinger.getPointY());
            two.computeDistance(x, y, rightFlinger.getPointX(), rightFlinger.getPointY());
            three.computeDistance(x, y, mouthFlinger.getPointX(), mouthFlinger.getPointY());
            focusedFlinger = one.nearest(two, three).flinger;
        }
        if (focusedFlinger != null) {
            // The listener is installed after the event is handled, so it applies from the
            // marker's next event. A down event triggers no callback anyway.
            focusedFlinger.onTouchEvent(event);
            focusedFlinger.setTouchListener(new FlingerView.TouchListener() {
                @Override
                public void onPointReleased(float x, float y) {
                    if (liveImageApi != null) {
                        // Converts the view point back to raw pixels. Example: ratio 2 turns x 200
                        // into 400.
                        x = scaleRatio[0] * x;
                        y = scaleRatio[1] * y;
                        // Reads the type of whichever marker is focused when the release arrives.
                        switch (focusedFlinger.getType()){
                            case 1: // right eye
                                liveImageApi.setRightEyeBallPoint(x,y);
                                break;
                            case 2: // left eye
                                liveImageApi.setLeftEyeBallPoint(x,y);
                                break;
                            case 3: // mouth
                                liveImageApi.setMouthCenterPoint(x,y);
                                break;
                            default:
                                break;
                        }
                    }
                }

                @Override public void onPointMoved(FlingerView flinger) {
                    updateTipIcon();
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(leftFlinger != null && leftFlinger.getParent() == this){
            removeView(leftFlinger);
        }
        if(rightFlinger != null && rightFlinger.getParent() == this){
            removeView(rightFlinger);
        }
        if(mouthFlinger != null && mouthFlinger.getParent() == this){
            removeView(mouthFlinger);
        }
    }

    /**
     * 封装 距离 和 FlingerView的信息，用于确定距离触点最近的 FlingerView
     */
    static class PosInfo {
        /**
         * Truncated to an int, so points less than 1 px apart count as equal.
         */
        int distance;
        FlingerView flinger;

        PosInfo(FlingerView f) {
            distance = distance;
            flinger = f;
        }

        /**
         * Example: a touch at (3,4) and a marker at (0,0) give 5.
         */
        int computeDistance(float x, float y, float fx, float fy) {
            distance = (int) Math.sqrt(Math.pow(x - fx, 2) + Math.pow(y - fy, 2));
            return distance;
        }

        /**
         * Picks the smaller of the two arguments, where a tie favors the first. That pick is
         * compared with this, where a tie favors the argument. Example: this 10, one 10, two 20
         * returns one.
         */
        PosInfo nearest(PosInfo one, PosInfo two) {
            PosInfo info = one;
            if (two.distance < info.distance) {
                info = two;
            }
            if (info.distance <= distance) {
                return info;
            }
            return this;
        }
    }
}
