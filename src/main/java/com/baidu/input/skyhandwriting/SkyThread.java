/*
 * Background hand-detection worker. feedFrame stores the latest camera frame in inputBuffer under
 * that buffer's lock. Each processTask copies it into workBuffer under the same lock, runs native
 * detection on the copy and posts the HandInfo to the callback executor. Because of the copy,
 * native code reads workBuffer without holding the lock feedFrame needs.
 */
package com.baidu.input.skyhandwriting;

import com.baidu.input.common.rx.RxUtils;

public class SkyThread extends SingleTaskThread {
    private final InputData inputBuffer = new InputData();
    private final InputData workBuffer = new InputData();
    private SkyHandDetectCallBack detectCallback;


    public SkyThread(SkyHandDetectCallBack callback) {
        detectCallback = callback;
    }


    public void feedFrame(byte[] data, int format, int width, int height, int rotationType) {
        synchronized (inputBuffer){
            inputBuffer.set(data, format, width, height, rotationType);
        }
    }

    protected void copyInput() {
        synchronized (inputBuffer) {
            workBuffer.copyFrom(inputBuffer, true);
        }
    }

    @Override
    protected void processTask() {
        copyInput();
        // 送进去进行识别
        SkyHandWritingNative.inputImage(workBuffer.data, workBuffer.cameraDataType, workBuffer.width, workBuffer.height,  workBuffer.rotationType);
        SkyHandWritingNative.handDetect();
        HandInfo info = SkyHandWritingNative.getHandResult();

        // Detection runs even without a callback; the result is then dropped.
        if (detectCallback != null) {
            RxUtils.callbackExecutor().execute(()->{
                detectCallback.onHandDetected(info);
            });
        }
    }

    @Override
    protected void onExit() {
        // Native resources are freed when the thread exits.
        SkyHandWritingNative.unloadTrackRecognizer();
        SkyHandWritingNative.destroyFaceModel();
    }
}
