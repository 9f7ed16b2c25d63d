package com.baidu.input.emotion.type.ar.armake.liveimage;

/**
 *  Listener that is used to listen to the state change and execute corresponding behaviours.
 */
public interface LiveImageListener {
    void onLoadingStart();
    void onComplete();

    void onFaceInfoStart();
    void onFaceInfoApplied();

    void onFakeFaceStart();

    void onAdjustStart();
    void onAdjustCancelled();

    void onRecordStart();

    void onFinished();
    void onBeforeFinish();
    void onCleanup();
    /**
     * needClearResouce carries pendingShowResult, the flag passed to the last startRecording call.
     */
    void onCancelWithFlag(boolean needClearResouce);

    void onSaveResult(int errCode);
    /**
     * status is the helper's status as read when the error task runs.
     */
    void onError(int status);
}
