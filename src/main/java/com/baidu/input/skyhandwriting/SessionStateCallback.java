/*
 * Receives the result of configuring the camera2 capture session. When configuration succeeds, the
 * session is stored on SkyCamera2 and a repeating preview request is started on its background
 * handler. previewRequestBuilder must already be set. Failures are reported through
 * previewCallback as ERROR_PREVIEW_REQUEST or ERROR_CONFIG.
 */
package com.baidu.input.skyhandwriting;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;

class SessionStateCallback extends CameraCaptureSession.StateCallback {
	SkyCamera2.TakePreviewCallBack previewCallback;
	SkyCamera2 skyCamera2;

	@Override
	public void onConfigured(CameraCaptureSession session) {
		skyCamera2.captureSession = session;
		try {
			skyCamera2.captureSession.setRepeatingRequest(skyCamera2.previewRequestBuilder.build(),
					null, skyCamera2.backgroundHandler);
		} catch (CameraAccessException e) {
			previewCallback.onFail(SkyCamera2.ERROR_PREVIEW_REQUEST,"send preview request error");
		}
	}

	@Override
	public void onConfigureFailed(CameraCaptureSession session) {
		previewCallback.onFail(SkyCamera2.ERROR_CONFIG,"config error");
	}
}
