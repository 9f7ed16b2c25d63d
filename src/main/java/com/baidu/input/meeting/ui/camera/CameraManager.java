package com.baidu.input.meeting.ui.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Drives the back camera for the QR scanner: it shows the preview on a surface and hands one
 * preview frame at a time to the listener.
 */
@SuppressWarnings("deprecation")
public class CameraManager implements Camera.PreviewCallback {

    private final Context context;
    private SurfaceHolder surfaceHolder;
    private PreviewFrameShotListener listener;
    private Camera camera;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    public void setPreviewFrameShotListener(PreviewFrameShotListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the camera on the surface once; later calls only tell whether it is open.
     */
    public synchronized boolean openCamera() {
        if (camera != null) {
            return true;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                return false;
            }
            camera.setPreviewDisplay(surfaceHolder);
            int rotation = context.getResources().getConfiguration().orientation
                    == android.content.res.Configuration.ORIENTATION_PORTRAIT ? 90 : 0;
            camera.setDisplayOrientation(rotation);
            return true;
        } catch (IOException | RuntimeException e) {
            release();
            return false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized void requestPreviewFrame() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    public synchronized void release() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        PreviewFrameShotListener l = listener;
        if (l == null || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        l.onPreviewFrame(data, new Size(size.width, size.height));
    }
}
