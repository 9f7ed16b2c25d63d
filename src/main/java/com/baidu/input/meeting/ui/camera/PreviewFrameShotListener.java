package com.baidu.input.meeting.ui.camera;

/**
 * Receives the single preview frame asked for by {@link CameraManager#requestPreviewFrame()}.
 */
public interface PreviewFrameShotListener {
    void onPreviewFrame(byte[] data, Size previewSize);
}
