/*
 * Autofocus callback that, once focusing ends, successful or not, takes a picture with the
 * CameraIml's camera and passes the bytes to takePicCallback; both fields must be set first.
 */
package com.baidu.input.ime.ocr.camera;

import android.hardware.Camera;

class PictureAutoFocusCallback implements Camera.AutoFocusCallback {
    CameraIml cameraIml;
    CameraInterface.TakePicCallback takePicCallback;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        cameraIml.camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                takePicCallback.onPictureTaken(data);
            }
        });
    }
}
