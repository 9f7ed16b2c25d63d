/*
 * Drives the legacy android.hardware.Camera on its own HandlerThread and passes preview frames to
 * a SkyHandwritingView. openCamera and release only post work to that thread, so opening and
 * closing always run one after the other there. doOpenCamera opens the camera, sets focus and
 * preview size, allocates two callback buffers, works out the display rotation and the frame
 * orientation code, then starts the preview on the TextureView's SurfaceTexture. The camera then
 * calls onPreviewFrame, which puts the filled buffer back in the queue and forwards the bytes with
 * previewSize and previewOrientation.
 */
package com.baidu.input.skyhandwriting;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import java.util.List;

public class SkyCamera implements Camera.PreviewCallback {
    private ICameraCallback cameraCallback;
    /**
     * Two buffers let the camera fill one while the other is being delivered.
     */
    private byte[] previewBuffer1, previewBuffer2;
    private Camera camera;
    private boolean previewing = false;

    private Context mContext;
    private TextureView textureView;
    public SkyHandwritingView handwritingView = null;

    public SkyCamera(Context context, SkyHandwritingView view,
                     TextureView texture, boolean defaultMirrorPreview) {
        // The thread must start before getLooper, because HandlerThread has no looper until it
        // runs.
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());

        mContext = context;
        textureView = texture;
        surfaceTexture = texture.getSurfaceTexture();
        mirrorPreview = defaultMirrorPreview;
        handwritingView = view;
    }

    public void openCamera(int id) {
        // The SurfaceTexture is read again here because it may not have existed when the
        // constructor ran.
        surfaceTexture = textureView.getSurfaceTexture();
        if (cameraHandler != null) {
            cameraHandler.post(() -> doOpenCamera(id));
        }
    }

    /**
     * Runs on the camera thread. It returns false when opening or setup fails, or when there is no
     * camera or SurfaceTexture to preview on. Setup failures are reported to cameraCallback and
     * the camera is released. The return value is ignored by the posted lambda.
     */
    private boolean doOpenCamera(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int rotation;
        synchronized (this) {
            try {
                camera = Camera.open(id);
                if (camera == null) {
                    if (cameraCallback != null) {
                        cameraCallback.onError(new NullPointerException());
                    }
                    return false;
                }

                parameters = camera.getParameters();

                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }

                // choose a suitable preview size
                choosePreviewSize();

                // The buffers hold 12 bits per pixel for the legacy camera's default NV21 format.
                // For 640x480 that is 640*480*3/2 = 460800 bytes each. If no preview size was ever
                // chosen, previewSize is null here; the exception is caught below and reported.
                previewBuffer1 = new byte[previewSize.height * previewSize.width * 3 / 2];
                previewBuffer2 = new byte[previewSize.height * previewSize.width * 3 / 2];

                camera.setParameters(parameters);

                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                rotation = wm.getDefaultDisplay().getRotation();
                Camera.getCameraInfo(id, info);
            } catch (Throwable e) {
                if (cameraCallback != null) {
                    cameraCallback.onError(e);
                }
                if (camera != null) {
                    camera.release();
                }
                camera = null;
                return false;
            }
        }

        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break; //Natural orientation
            case Surface.ROTATION_90:
                degrees = 90;
                break; //Landscape left
            case Surface.ROTATION_180:
                degrees = 180;
                break;//Upside down
            case Surface.ROTATION_270:
                degrees = 270;
                break;//Landscape right
        }

        int result;

        // orientation code of the frames handed to the handwriting view
        previewOrientation = 0;
        int displayOrientation = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For the front camera, a sensor at 270 on a display at ROTATION_90 gives (270+90)%360
            // = 0, so previewOrientation becomes 4.
            result = (info.orientation + degrees) % 360;
            switch (result) {
                case 0:
                    previewOrientation = 4;
                    break;
                case 90:
                    previewOrientation = 5;
                    break;
                case 270:
                    previewOrientation = 6;
                    break;
                case 180:
                    previewOrientation = 3;
                    break;
            }
            displayOrientation = result;
        } else {
            // For the back camera, a sensor at 90 on a display at ROTATION_0 gives (90-0+360)%360
            // = 90, so previewOrientation becomes 2 and the display orientation is 90.
            result = (info.orientation - degrees + 360) % 360;
            switch (result) {
                case 0:
                    break;
                case 90:
                    previewOrientation = 2;
                    break;
                case 270:
                    previewOrientation = 1;
                    break;
                case 180:
                    previewOrientation = 7;
                    break;
            }
            displayOrientation = result;

        }
        // The front facing is negated mod 360 before setDisplayOrientation to undo the mirror,
        // so 90 becomes 270 and 0 stays 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (360 - displayOrientation) % 360;
        }

        // A preview that is already running is left alone. If surfaceTexture is null, the camera
        // stays open but no preview starts.
        if (!previewing) {
            if (camera != null) {
                synchronized (this) {
                    try {
                        if (camera == null) {
                            previewing = false;
                            return false;
                        }
                        if (surfaceTexture == null) {
                            previewing = false;
                            return false;
                        }
                        camera.setDisplayOrientation(displayOrientation);
                        camera.setPreviewTexture(surfaceTexture);
                        // In buffer mode, frames are only delivered into queued buffers. That is
                        // why onPreviewFrame has to queue each buffer again.
                        if (previewBuffer1 != null) {
                            camera.setPreviewCallbackWithBuffer(this);
                            camera.addCallbackBuffer(previewBuffer1);
                            camera.addCallbackBuffer(previewBuffer2);
                        } else {
                            camera.setPreviewCallback(this);
                        }
                        camera.startPreview();
                        previewing = true;
                    } catch (Throwable e) {
                        previewing = false;
                        if (cameraCallback != null) {
                            cameraCallback.onError(e);
                        }
                    }
                }
            }

        }
        return true;
    }

    private Camera.Parameters parameters;

    private Camera.Size previewSize;

    /**
     * An exact 640x480 match is taken at once and ends the search. Otherwise the size whose
     * width/height ratio is nearest 1.33 wins; on a tie, the earlier size is kept. For example,
     * 800x600 (ratio 1.333) beats 1280x720 (ratio 1.778). Each chosen size is written into
     * parameters as soon as it is picked.
     */
    private void choosePreviewSize() {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

        float bestRatio = 10;
        for (Camera.Size size : sizes) {
            float ratio = 1.0f * size.width / size.height;
            if (size.width == 640 && size.height == 480) {
                previewSize = size;
                parameters.setPreviewSize(size.width, size.height);
                break;
            }
            if (Math.abs(ratio - 1.33f) < bestRatio) {
                bestRatio = Math.abs(ratio - 1.33f);
                previewSize = size;
                parameters.setPreviewSize(size.width, size.height);
            }
        }
    }

    public void release() {
        if (cameraHandler != null) {
            cameraHandler.post(() -> closeCamera());
        }
    }

    /**
     * The preview callback is cleared before stopPreview so no frame reaches the view during
     * teardown. cameraCallback is also cleared, so it must be set again before the next open.
     */
    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;
            cameraCallback = null;
        }
    }

    public void setCameraCallback(ICameraCallback cameraCallback) {
        synchronized (this) {
            this.cameraCallback = cameraCallback;
        }
    }

    private final HandlerThread cameraThread = new HandlerThread("sky-camera");
    private Handler cameraHandler;

    /**
     * The delivered array is matched by identity against the two buffers and queued again. Width
     * and height come from previewSize, not from the array.
     */
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        if (bytes == null || previewSize == null)
            return;
        if (previewBuffer1 != null) {
            if (previewBuffer1 == bytes) {
                camera.addCallbackBuffer(previewBuffer1);
            }
            if (previewBuffer2 == bytes) {
                camera.addCallbackBuffer(previewBuffer2);
            }
        }
        int width = previewSize.width, height = previewSize.height;

        handwritingView.onCameraFrame(bytes, width, height, previewOrientation);
    }

    private Handler handler = null;
    private boolean mirrorPreview = false;
    private int previewOrientation = 0;
    private SurfaceTexture surfaceTexture = null;
}
