/*
 * Drives the legacy android.hardware.Camera API for the OCR screen. init opens the first
 * back-facing camera and fixes its rotation. startPreview then picks preview and picture sizes
 * through CameraUtils and binds the TextureView, while setFlash and focusAt adjust parameters on
 * the open camera. The shared camera field tells the methods whether a camera is open;
 * startPreview and setFlash report error code 6 when it is null, and focusAt reports focus as
 * unsupported. init must run before startPreview, and release nulls the field so isReleased turns
 * true.
 */
package com.baidu.input.ime.ocr.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.baidu.ExceptionReporter2;
import com.baidu.input.R;
import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.devtool.log.BDLog;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class CameraIml implements CameraInterface {
    private Context mContext;
    /**
     * Package-visible so PictureAutoFocusCallback can call takePicture on it; null before init
     * succeeds and after release.
     */
    Camera camera;
    /**
     * Side length in pixels of the tap-to-focus square: 48 dp, converted once when the class
     * loads.
     */
    private static final int focusAreaSize = DensityUtils.dipToPx(48.0f);
    /**
     * Clockwise degrees applied to both the on-screen preview and the rotation recorded for
     * captured pictures; set in init.
     */
    private int displayOrientation;
    /**
     * Guards focusAt against overlapping autofocus runs.
     */
    private boolean focusInProgress = false;
    /**
     * True when the sensor sits a quarter turn from the current display, so width and height are
     * exchanged before sizes are matched in startPreview.
     */
    private boolean swapDimensions;

    @Override
    public void init(Context context, final CameraInterface.InitCallback callback) {
        mContext = context;
        try {
            int cameraId;
            int numberOfCameras = Camera.getNumberOfCameras();
            // Stops at the first back-facing camera; front cameras are skipped.
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    camera = Camera.open(cameraId);
                    if (camera == null) {
                        callback.onFail(6, mContext.getString(R.string.ocr_camera_init_error));
                        return;
                    }
                    swapDimensions = CameraUtils.needsSwappedSize(mContext, info.orientation
                    );
                    int displayRotation = CameraUtils.getDisplayRotation(mContext);
                    int rotateAngle = 0;
                    switch (displayRotation) {
                        case Surface.ROTATION_0:
                            rotateAngle = 0;
                            break;
                        case Surface.ROTATION_90:
                            rotateAngle = 90;
                            break;
                        case Surface.ROTATION_180:
                            rotateAngle = 180;
                            break;
                        case Surface.ROTATION_270:
                            rotateAngle = 270;

                            break;
                    }
                    // Adding 360 keeps the difference non-negative before the modulo. A sensor at
                    // 90 degrees gives (90 - 90 + 360) % 360 = 0 with the display at ROTATION_90,
                    // and 90 at ROTATION_0.
                    displayOrientation = (info.orientation - rotateAngle + 360) % 360;
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setRotation(displayOrientation);
                    camera.setParameters(parameters);
                    camera.setDisplayOrientation(displayOrientation);
                    callback.onSuc();
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure while opening or configuring releases a half-opened camera, so a later
            // init can open it again.
            BDLog.i(e);
            if (camera != null) {
                camera.release();
                camera = null;
            }
            callback.onFail(6, mContext.getString(R.string.ocr_camera_init_error));
        }

    }

    @Override
    public void startPreview(TextureView textureView, int width, int height,
            final TakePreviewCallBack callback) {
        if (camera != null) {
            Camera.Parameters parameters;
            try {
                parameters = camera.getParameters();
                parameters.setPictureFormat(ImageFormat.JPEG);
                // The preview size is chosen around the view's own aspect ratio. The picture size
                // is then held to within 10 percent of the preview's ratio, so the photo matches
                // what the user saw.
                Pair<Integer, Integer> previewSize = CameraUtils
                        .chooseSize(toPairList(parameters.getSupportedPreviewSizes()), width,
                                height, -1, swapDimensions);
                Pair<Integer, Integer> pictureSize = CameraUtils
                        .chooseSize(toPairList(parameters.getSupportedPictureSizes()), width,
                                height, (1.0f * previewSize.first / previewSize.second),
                                swapDimensions);
                parameters.setPictureSize(pictureSize.first, pictureSize.second);
                parameters.setPreviewSize(previewSize.first, previewSize.second);
                // Scales and rotates the TextureView so the chosen buffer fills it in the current
                // display rotation.
                CameraUtils.configureTransform(textureView, previewSize.first, previewSize.second,
                        CameraUtils.getDisplayRotation(mContext));


                setContinuousFocus(parameters);
                camera.setParameters(parameters);
                // The preview starts only after the parameters are applied; an exception in any of
                // these steps is reported as error code 3.
                camera.setPreviewTexture(textureView.getSurfaceTexture());
                camera.startPreview();
            } catch (Exception e) {
                callback.onFail(3,
                        mContext.getString(R.string.ocr_camera_send_preview_request_error));
            }
        } else {
            callback.onFail(6, mContext.getString(R.string.ocr_camera_init_error));
        }
    }


    @Override
    public void setFlash(boolean open, SettingFlashCallBack callback) {
        if (this.camera == null) {
            callback.onFail(6, mContext.getString(R.string.ocr_camera_init_error));
            return;
        }
        Camera.Parameters param = camera.getParameters();
        // A null list means the camera has no controllable flash.
        List<String> flashModes = param.getSupportedFlashModes();
        // Check if camera flash exists
        if (flashModes == null) {
            callback.onFail(8, mContext.getString(R.string.ocr_camera_flash_error));
            return;
        }
        String flashMode = param.getFlashMode();
        // Torch mode keeps the light on for the live preview. If the wanted mode is already set,
        // the callback fires without touching the parameters.
        if (open) {
            // Turn on the flash
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                // Already in this flash mode
                callback.onFlashSet(true);
            } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(param);
                callback.onFlashSet(true);
            } else {
                callback.onFail(8, mContext.getString(R.string.ocr_camera_flash_error));
            }
        } else {
            // Turn off the flash
            if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                callback.onFlashSet(false);
            } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(param);
                callback.onFlashSet(false);
            } else {
                callback.onFail(8, mContext.getString(R.string.ocr_camera_flash_error));
            }
        }
    }

    @Override
    public boolean isReleased() {
        return camera == null;
    }


    @Override
    public void release() {
        if (camera != null) {
            // Detaches any frame callback before stopping, so no frame is delivered during
            // teardown.
            camera.setPreviewCallback(null);
            try {
                // A failure to stop the preview is only logged, so the camera is still released
                // below.
                camera.stopPreview();
            } catch (Exception e) {
                ExceptionReporter2.logException(e, "CameraIml");
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * Converts Camera.Size entries into the width/height pairs that CameraUtils.chooseSize
     * expects.
     */
    private List<Pair<Integer, Integer>> toPairList(List<Camera.Size> list) {

        List<Pair<Integer, Integer>> result = new ArrayList<>();
        for (Camera.Size size : list) {
            result.add(new Pair<>(size.width, size.height));
        }
        return result;
    }


    /**
     * Taps are ignored while an earlier autofocus is running. focusInProgress is cleared inside
     * the autofocus callback, or when focusing cannot be started.
     */
    @Override
    public void focusAt(MotionEvent motionEvent, int width, int height,
            final FocuseCallBack callBack) {
        if (camera == null) {
            callBack.onFocusUnsupported();
        } else {
            if (focusInProgress) {
                return;
            }
            focusInProgress = true;
            // Get camera parameters
            final Camera.Parameters params;
            try {
                params = camera.getParameters();
            } catch (Exception ex) {
                // Clearing the flag on failure keeps later taps from being ignored forever.
                focusInProgress = false;
                return;
            }
            Rect focusRect = calculateFocusRect(motionEvent.getY(), motionEvent.getX(), 1.0f, width,
                    height);
            // Cancels any running focus so the new area takes effect.
            camera.cancelAutoFocus();
            if (params.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>(1);
                // A single area with the maximum weight of 1000.
                focusAreas.add(new Camera.Area(focusRect, 1000));
                params.setFocusAreas(focusAreas);
            } else {
                callBack.onFocusUnsupported();
            }

            // Switch to macro focus while focusing when supported, restore the previous mode afterwards
            final String previousFocusMode = params.getFocusMode();
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            }

            try {
                camera.setParameters(params);
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // Restores the focus mode saved before macro was forced, then opens
                        // focusAt to new taps.
                        Camera.Parameters params = camera.getParameters();
                        params.setFocusMode(previousFocusMode);
                        camera.setParameters(params);
                        focusInProgress = false;
                    }
                });

            } catch (RuntimeException ex) {
                ex.printStackTrace();
                // If setParameters or autoFocus throws, the callback never runs, so the flag is
                // cleared here.
                focusInProgress = false;
            }

        }
    }

    /**
     * Starts from auto focus and upgrades to continuous-picture focus when the device lists it.
     */
    private void setContinuousFocus(Camera.Parameters parameters) {
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        // Check if continuous focus is supported
        List<String> list = parameters.getSupportedFocusModes();
        if (list.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }


    /**
     * Maps a touch point into the camera focus space, which runs from -1000 to 1000 on both axes.
     * For a 1080-wide view, x = 540 becomes (540 / 1080) * 2000 - 1000 = 0, the centre. The square
     * extends half its size on each side, and each edge is clamped, so a tap near the border gives
     * a smaller square.
     */
    private Rect calculateFocusRect(float x, float y, float focusAreaFactor, int previewWidth,
            int previewHeight) {
        int width = ((Float) (focusAreaSize * focusAreaFactor)).intValue();
        final int focusX = (int) ((x / previewWidth) * 2000f - 1000f);
        final int focusY = (int) ((y / previewHeight) * 2000f - 1000f);
        int widthAdd = width / 2;
        int left = clamp(focusX - widthAdd, -1000, 1000);
        int top = clamp(focusY - widthAdd, -1000, 1000);
        int right = clamp(focusX + widthAdd, -1000, 1000);
        int bottom = clamp(focusY + widthAdd, -1000, 1000);
        RectF rectF = new RectF(left, top, right, bottom);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right),
                Math.round(rectF.bottom));
    }

    /**
     * Returns x limited to the inclusive range min..max.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

}
