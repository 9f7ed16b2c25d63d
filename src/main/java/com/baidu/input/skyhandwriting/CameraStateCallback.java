/*
 * Adapts CameraDevice.StateCallback to SkyCamera2: once the device opens it is stored on
 * skyCamera2 before onSuccess runs, and any error reports ERROR_CAMERA_OPEN. A disconnect does
 * nothing. Both fields must be set before the camera is opened.
 */
package com.baidu.input.skyhandwriting;

import android.hardware.camera2.CameraDevice;

class CameraStateCallback extends CameraDevice.StateCallback {
	SkyCamera2.InitCallback initCallback;
	SkyCamera2 skyCamera2;
	@Override
	public void onOpened(CameraDevice cameraDevice) {
		skyCamera2.cameraDevice = cameraDevice;
		initCallback.onSuccess();
	}

	@Override
	public void onDisconnected(CameraDevice cameraDevice) {
	}

	@Override
	public void onError(CameraDevice cameraDevice, int errCode) {
		initCallback.onFail(SkyCamera2.ERROR_CAMERA_OPEN,"camera open error");
	}
}
