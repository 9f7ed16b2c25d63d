/*
 * Drives one AR capture at a time: it starts camera recording, passes received frames to
 * ARMakeEncoder, records audio for videos, and reports progress to EncodeListener on the main
 * thread. For videos each frame is held back one step, so its duration is known when the next
 * frame arrives. The last held frame goes out through addLastFrame when the camera stops normally.
 * A user stop sets stopRequested, so the stop callback skips finishing and the encoder is flushed
 * instead. Encoder close and cancel results arrive on the encoder thread and are reposted to the
 * main thread.
 */
package com.baidu.input.emotion.type.ar.armake.presenter;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.input.aremotion.framework.ARApi;
import com.baidu.input.aremotion.framework.ARCamera;
import com.baidu.input.emotion.type.ar.armake.ARPreviewSwitchBean;
import com.baidu.input.emotion.type.ar.armake.EncodeCloseCallback;
import com.baidu.input.emotion.type.ar.armake.RecordEncoder;
import com.baidu.input.emotion.type.ar.armake.panelview.ARMakeEncoder;
import com.baidu.input.emotion.type.ar.armake.view.material.MaterialRecordHelper;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.PermissionUtils;

import java.util.concurrent.Executor;

public class RecordHelper implements EncodeCloseCallback {

    private boolean recording;
    private ARCamera arCamera;
    private ARMakeEncoder encoder;
    /**
     * Most recent frame, not yet passed to the encoder because its duration is still unknown.
     */
    private byte[] frameData;
    /**
     * Arrival time in milliseconds of the held frame.
     */
    private long lastFrameTime;
    private boolean firstFrame;
    private RecordEncoder audioRecorder;
    private int encodeType;
    /**
     * Volatile because it is set by the caller of stopRecord and read inside the camera's stop
     * callback, which may run on a different thread.
     */
    private volatile boolean stopRequested;
    private EncodeListener listener;
    private final Executor mainExecutor;

    public interface EncodeListener {

        void onRecordCanceled(int type);

        void onRecordFinished(int type);

        void onRecordFailed(int type);

        void showCountdownForMode(int type);

        void onRecordPreparing(int type);

        void onRecordPrepared(int type);
    }

    /**
     * Runs each command by posting it to the main looper. Its private constructor means only
     * RecordHelper creates it.
     */
    static class MainThreadExecutor implements Executor {

        private Handler mainHandler = new Handler(Looper.getMainLooper());

        private MainThreadExecutor() {
        }

        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    }

    public RecordHelper(ARCamera arCamera, EncodeListener listener) {
        this.arCamera = arCamera;
        this.listener = listener;
        encoder = new ARMakeEncoder(this);
        mainExecutor = new MainThreadExecutor();
        audioRecorder = new RecordEncoder(FilesManager.getInstance().getDirPath("ar_emotion_animation") + ".wav");
    }

    @Override
    public void onEncodeClose(boolean success) {
        // Reposts to the main thread because this is called from the encoder's thread. encodeType
        // is read when the runnable runs.
        mainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onRecordFinished(encodeType);
                } else {
                    listener.onRecordFailed(encodeType);
                }
            }
        });
    }

    @Override
    public void onEncodeCancel() {
        mainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onRecordCanceled(encodeType);
                // Only a RecordPresenter listener gets touch re-enabled and its countdown aborted;
                // stopRecord disabled touch earlier.
                if (listener instanceof RecordPresenter) {
                    ((RecordPresenter) listener).getRecordButtonAdapter().enableTouch();
                    ((RecordPresenter) listener).getRecordButtonAdapter().abortCountDown();
                }
            }
        });

    }

    public void startRecord(int arMakeType) {
        this.encodeType = arMakeType;
        recording = true;
        stopRequested = false;
        // Type 257 takes the photo branch, and every other type records video.
        if (encodeType != 257) {
            // first frame
            lastFrameTime = System.currentTimeMillis();
            // Lets the data callback tell the first frame apart from the rest.
            firstFrame = true;
            arCamera.startRecording(
                    () -> {
                        // onStart
                        if (listener instanceof RecordPresenter) {
                            ((RecordPresenter) listener).getRecordButtonAdapter().startCountDown();
                        }
                        // record audio
                        startAudio();
                        mainExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.showCountdownForMode(encodeType);
                            }
                        });
                    },
                    (data, index, count, rotation, finished) -> {
                        //on data received
                        if (firstFrame) {
                            lastFrameTime = System.currentTimeMillis();
                            frameData = data;
                            firstFrame = false;
                            encoder.startEncoding(encodeType);
                        } else {
                            // For example, with frames arriving at 1000, 1066 and 1133 ms, frame
                            // one is sent with 66 ms when frame two arrives. Frame two is sent
                            // with 67 ms on frame three's arrival. Frame three waits for
                            // finishEncoding.
                            long now = System.currentTimeMillis();
                            long timeDiff = now - lastFrameTime;
                            encoder.addFrame(frameData, timeDiff);
                            lastFrameTime = now;
                            frameData = data;
                        }
                        // Posted once for every frame received.
                        mainExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRecordPreparing(encodeType);
                            }
                        });
                    },
                    success -> {
                        //onStop
                        ARApi.log("stop record callback");
                        // The held frame is finished only if the camera stopped successfully and
                        // no user stop was requested. After a user stop, stopRecord flushes the
                        // encoder instead.
                        if (!stopRequested && success) {
                            finishEncoding();
                        }
                        mainExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRecordPrepared(encodeType);
                            }
                        });

                    },
                    encoder.getEncodeSize(encodeType)[2],
                    encoder.getEncodeSize(encodeType)[0],
                    encoder.getEncodeSize(encodeType)[1],
                    false);

        } else {
            // record photo
            encoder.startPhotoEncoding();
            // The encoder session opens before the camera starts, at 30 fps and 360x480.
            arCamera.startRecording(
                    () -> {
                        Log.i("ARMake", "record photo onStart");
                        mainExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.showCountdownForMode(encodeType);
                            }
                        });
                    },
                    (data, index, count, rotation, finished) -> {
                        ARApi.log("onDataReceived : bytes length = " + data.length);
                        Log.i("ARMake", "record photo onDataReceived");
                        frameData = data;
                        // Stops after the first frame, so the photo is that frame. Any frame that
                        // arrives before the stop completes replaces it.
                        arCamera.stopRecording();
                    },
                    success -> {
                        //onStop
                        ARApi.log("stop record callback");
                        Log.i("ARMake", "record photo onStop");
                        // On success the held photo frame is sent as the last frame.
                        if (!stopRequested && success) {
                            finishEncoding();
                        }
                        mainExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRecordPrepared(encodeType);
                            }
                        });
                    },
                    30, 360, 480, false);
        }
    }

    /**
     * stopRequested is set before the camera is stopped, so the stop callback sees it and skips
     * finishEncoding. The held frame is discarded and message 3 flushes the encoder.
     */
    public void stopRecord(int arMakeType) {
        if (listener instanceof RecordPresenter) {
            ((RecordPresenter) listener).getRecordButtonAdapter().disableTouch();
        }
        stopRequested = true;
        arCamera.stopRecording();
        frameData = null;
        recording = false;
        stopAudio();
        encoder.flushEncoding();
    }

    /**
     * Does nothing for photos, which stop themselves after the first frame.
     */
    public void stopCameraRecording(int type) {
        if (type != 257) {
            arCamera.stopRecording();
            stopAudio();
        }
    }

    public ARPreviewSwitchBean createPreviewSwitchBean(int encodeType, MaterialRecordHelper recordHelper) {
        return encoder.createPreviewSwitchBean(encodeType, recordHelper);
    }

    /**
     * The last frame's duration runs from its arrival until now. The held reference is then
     * cleared.
     */
    private void finishEncoding() {
        stopAudio();
        encoder.addLastFrame(frameData, System.currentTimeMillis() - lastFrameTime);
        frameData = null;
        recording = false;
    }

    private void startAudio() {
        // Audio is recorded only when the RECORD_AUDIO permission is granted.
        if (null != audioRecorder
                && PermissionUtils.checkSelfPermission(Manifest.permission.RECORD_AUDIO)) {
            audioRecorder.start();
        }
    }

    private void stopAudio() {
        // Several stop paths call this, so the isRecording check skips a stop when nothing is
        // being recorded.
        if (audioRecorder.isRecording()) {
            audioRecorder.stop();
        }
    }
}
