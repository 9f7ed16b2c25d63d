/*
 * Holds the camera2 state that the package's callback classes write and read: device, capture
 * session, preview request builder and background handler. It also defines the status and error
 * codes and the callback interfaces those classes use. The fields are package-private so
 * CameraStateCallback and SessionStateCallback can set them directly.
 */
package com.baidu.input.skyhandwriting;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Handler;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SkyCamera2 {
    CameraDevice cameraDevice;
    CameraCaptureSession captureSession;
    CaptureRequest.Builder previewRequestBuilder;
    Handler backgroundHandler;

    interface InitCallback {
        void onSuccess();

        void onFail(int errorCode, String errorString);
    }

    interface TakePreviewCallBack {
        void onFail(int errorCode, String errorString);
    }

    interface SettingFlashCallBack {

    }

    interface TakePicCallback {

    }

    /**
     * These codes are public, static and not final. In the shown code, only ERROR_CAMERA_OPEN,
     * ERROR_PREVIEW_REQUEST and ERROR_CONFIG are reported.
     */
    public static int STATUS_OK = 0;

    public static int ERROR_CAMERA_OPEN = 1;
    public static int ERROR_UNKNOWN = 2;
    public static int ERROR_PREVIEW_REQUEST = 3;
    public static int ERROR_RESERVED_4 = 4;
    public static int ERROR_CONFIG = 5;
    public static int ERROR_RESERVED_6 = 6;
    public static int ERROR_RESERVED_7 = 7;
    public static int ERROR_RESERVED_8 = 8;


    public static int LENS_FACING_FRONT = 0;
    public static int LENS_FACING_BACK = 1;

    interface PreviewCallback {
        public void onFrame(byte[] frameData, int width, int height);
    }
}
