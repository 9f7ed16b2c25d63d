/*
 * Full-screen air-writing screen. A camera preview, sized by the caller, sits under a track view,
 * guide images and hint texts. Results go to a component event dispatcher or to a SkyListener,
 * whichever one was set. Opening the camera waits until the preview surface is available, and
 * losing the surface releases both camera and presenter. Camera frames are handed to the
 * presenter, which is built with this view. The public hooks showZoomGuide, onReady, updateTrack,
 * onCharRecognized, onRecognizeDone and onFinish each set their own mix of visible and gone views,
 * so the screen shows whatever the last hook left.
 */
package com.baidu.input.skyhandwriting;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaseComponent;
import com.baidu.ViewLifecycle;
import com.baidu.input.cocomodule.skyhandwriting.bpi.QuitSkyEvent;
import com.baidu.input.cocomodule.skyhandwriting.bpi.RecognizeSkyEvent;

import java.util.concurrent.TimeUnit;

/**
 * @description: 隔空书写View
 */
public class SkyHandwritingView extends FrameLayout implements TextureView.SurfaceTextureListener,
        ViewLifecycle, ISkyView {

    private Context mContext;
    private SkyCamera skyCamera;
    private TextureView cameraPreview;
    private TrackView2 trackView;
    private RelativeLayout maskView;
    private ImageView mainGuide;

    private ImageView zoomBackground;
    private ImageView bottomGuide;
    private TextView deleteHintText;
    private TextView recognizeText;
    private ImageView quitGuide;

    /**
     * Time of the most recent pen-up frame. It is passed as the down time of every synthetic event
     * sent to the track view.
     */
    private long lastTimeMillis;

    private SkyHandwritingPresenter presenter;

    private SkyHandwritingIml handwritingIml;
    private SkyListener listener;


    public SkyHandwritingView(Context context, int width, int height, SkyHandwritingIml handwritingIml) {
        super(context);
        initView(context, width, height);
        // This is set after initView, which works because the quit click handler reads
        // handwritingIml only when clicked.
        this.handwritingIml = handwritingIml;
    }

    public SkyHandwritingView(Context context, int width, int height, SkyListener listener) {
        super(context);
        initView(context, width, height);
        this.listener = listener;
    }

    private void initView(Context context, int width, int height) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_sky_handwriting, this);
        cameraPreview = findViewById(R.id.camera_preview);
        trackView = findViewById(R.id.writing_track);
        maskView = findViewById(R.id.mask_view);
        mainGuide = findViewById(R.id.text_main_guide);
        zoomBackground = findViewById(R.id.zoom_background);
        bottomGuide = findViewById(R.id.bottom_guide);
        deleteHintText = findViewById(R.id.delete_hint_text);
        recognizeText = findViewById(R.id.recognize_text);
        quitGuide = findViewById(R.id.text_quit_guide);

        // The cast assumes the preview's parent supplies FrameLayout.LayoutParams; any other
        // params type throws ClassCastException here.
        LayoutParams layoutParams = (LayoutParams)cameraPreview.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        cameraPreview.setLayoutParams(layoutParams);

        cameraPreview.setSurfaceTextureListener(this);
        // 防止穿透
        maskView.setOnClickListener(null);
        // Quit notifies each sink that is set, then records event 882. presenter is non-null by
        // click time because it is created at the end of initView.
        quitGuide.setOnClickListener((view) -> {
            if (handwritingIml != null)
                handwritingIml.dispatchEvent(new QuitSkyEvent("quit"));
            if (listener != null)
                listener.onQuit();
            presenter.recordEvent(882);
        });
        // onInit runs before presenter and skyCamera are created, so an override must not use
        // either of them.
        onInit();
        presenter = new SkyHandwritingPresenter(mContext, this);
        skyCamera = new SkyCamera(mContext, this, cameraPreview,true);
    }

    private void startCamera() {
        skyCamera.openCamera(1);
    }

    /*
--------------------------- 相机生命周期相关回调 --------------------------------
     */


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The camera is opened only once the preview surface exists.
        startCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (skyCamera != null) {
            skyCamera.release();
        }
        presenter.onDestroy();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void onInit() {

    }

    public void showZoomGuide() {
        mainGuide.setImageResource(R.drawable.move_palm_to_zoom);
        mainGuide.setVisibility(VISIBLE);
        zoomBackground.setImageResource(R.drawable.camera_zoom);
        zoomBackground.setVisibility(VISIBLE);
        trackView.clearTrack();
        deleteHintText.setVisibility(GONE);
        bottomGuide.setVisibility(GONE);
        recognizeText.setVisibility(GONE);

    }

    public void onReady() {
        trackView.clearTrack();
        mainGuide.setImageResource(R.drawable.writing_in_room_by_finger);
        mainGuide.setVisibility(VISIBLE);
        zoomBackground.setVisibility(GONE);
        bottomGuide.setImageResource(R.drawable.delete_guide);
        deleteHintText.setVisibility(GONE);
    }

    public void updateTrack(HandInfo.Point point, boolean isPenDown) {
        // lastTimeMillis advances only on pen-up frames. For example, a pen-up at 1000 ms followed
        // by pen-down frames at 1033 and 1066 gives events with down time 1000 and event times
        // 1033 and 1066.
        long currentTimeMillis = System.currentTimeMillis();
        if (!isPenDown)  {
            lastTimeMillis = currentTimeMillis;
        }
        bottomGuide.setVisibility(VISIBLE);
        bottomGuide.setImageResource(R.drawable.open_palm_to_recognize);
        mainGuide.setVisibility(GONE);
        zoomBackground.setImageResource(R.drawable.writing_background);
        zoomBackground.setVisibility(VISIBLE);
        deleteHintText.setVisibility(GONE);
        recognizeText.setVisibility(GONE);
        // Inside drawTrack, pen-down maps to ACTION_MOVE and pen-up to ACTION_DOWN, so each pen-up
        // frame moves the stroke start to the current point.
        trackView.drawTrack(lastTimeMillis, currentTimeMillis, point, isPenDown);
    }

    public void onFinish() {
        mainGuide.setImageResource(R.drawable.quit_sky_handwriting);
        mainGuide.setVisibility(VISIBLE);
        zoomBackground.setVisibility(GONE);
        trackView.clearTrack();
        deleteHintText.setVisibility(GONE);
        // The quit guide stays on screen for 2 seconds before the sinks are told to quit and the
        // presenter is destroyed.
        postDelayed(() -> {
            if (handwritingIml != null)
                handwritingIml.dispatchEvent(new QuitSkyEvent("quit"));
            if (listener != null)
                listener.onQuit();
            onDestroy();
        }, TimeUnit.SECONDS.toMillis(2));
    }

    public void onCharRecognized(char c) {
        if (handwritingIml != null) {
            // c + "" turns the char into a one-character String for both sinks and the label.
            handwritingIml.dispatchEvent(new RecognizeSkyEvent(c + ""));
        }
        if (listener != null) {
            listener.onRecognized(c + "");
        }
        recognizeText.setVisibility(VISIBLE);
        recognizeText.setText(c + "");
    }

    public void onCameraFrame(byte[] data, int width, int height, int format) {
        presenter.onCameraFrame(data, width, height, format);
    }


    @Override
    public void onCreate(BaseComponent component, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the component is not a SkyHandwritingIml.
        setup((SkyHandwritingIml) component, savedInstanceState);
    }

    public void setup(SkyHandwritingIml component, Bundle mSavedInstanceState) {

    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onDestroy() {
        // Only the presenter is destroyed here; the camera is released only when the surface is
        // destroyed.
        presenter.onDestroy();
    }

    public char getRecognizeResult() {
        return presenter.getRecognizeResult();
    }

    public float getTextureViewWidth() {
        // These are pixel sizes read as ints, and both are 0 before the preview has been laid out.
        return cameraPreview.getWidth();
    }

    public float getTextureViewHeight() {
        return cameraPreview.getHeight();
    }

    public void setSkyListener(SkyListener listener) {
        this.listener = listener;
    }


    /*
    ----------------------------- 处理识别结果 ----------------------------------
     */
    public void onRecognizeDone() {
        if (listener != null) {
            // The delete text is read before onDelete is called, so the hint shows what is about
            // to be deleted.
            showDeleteHint(listener.getDeleteText());
            listener.onDelete();
        }
    }

    private void showDeleteHint(CharSequence deleteText) {
        // A null or empty text shows no hint and records no event.
        if (!TextUtils.isEmpty(deleteText)) {
            recognizeText.setVisibility(GONE);
            mainGuide.setVisibility(GONE);
            deleteHintText.setVisibility(VISIBLE);
            // The shown text is the delete_hint string followed directly by deleteText.
            deleteHintText.setText(String.format("%s%s", mContext.getString(R.string.delete_hint), deleteText));
            presenter.recordEvent(878);
        }
    }

    public void setCameraCallback(ICameraCallback cameraCallback) {
        if (skyCamera != null) {
            skyCamera.setCameraCallback(cameraCallback);
        }
    }
}
