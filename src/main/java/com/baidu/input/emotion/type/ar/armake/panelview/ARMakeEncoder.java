/*
 * Runs encoding on its own background HandlerThread by turning each call into a numbered message
 * that EncodeHandlerCallback handles in posting order. A session opens with startEncoding or
 * startPhotoEncoding (message 0 with InitData and the size), continues with addFrame (1), and ends
 * with addLastFrame (2) or flushEncoding (3). release drops any queued 0–3 messages, sends 4 and
 * then quits the thread. Each start regenerates the output paths, so createPreviewSwitchBean
 * describes the latest session only. Close and cancel results from the handler callback are
 * forwarded to the callback given to the constructor.
 */
package com.baidu.input.emotion.type.ar.armake.panelview;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.type.ar.armake.ARPreviewSwitchBean;
import com.baidu.input.emotion.type.ar.armake.EncodeCloseCallback;
import com.baidu.input.emotion.type.ar.armake.EncodeHandlerCallback;
import com.baidu.input.emotion.type.ar.armake.FrameData;
import com.baidu.input.emotion.type.ar.armake.InitData;
import com.baidu.input.emotion.type.ar.armake.view.material.MaterialRecordHelper;
import com.baidu.input.manager.FilesManager;

import java.util.UUID;

public class ARMakeEncoder implements EncodeCloseCallback, IMakeViewConstants {

    /**
     * Encoder cache directory. It is handed to InitData for video sessions and exposed in the
     * preview bean only for type 259.
     */
    private String cacheDir;
    /**
     * Shared prefix for the mp4, gif and temporary png paths. It is rebuilt with a fresh UUID on
     * every initPaths call.
     */
    private String baseName;
    private String mp4Path;
    private String gifPath = "";
    private String pngPath;
    private String wavPath;
    private String pngTempPath;

    private HandlerThread encoderThread;
    private EncodeHandlerCallback handlerCallback;
    private Handler encoderHandler;

    private EncodeCloseCallback closeCallback;

    /**
     * initPaths runs first so the paths are filled even if no session is started. The thread is
     * running before closeCallback is set, but no message is sent until a start method is called.
     */
    public ARMakeEncoder(EncodeCloseCallback closeCallback) {
        initPaths();
        initHandler();
        this.closeCallback = closeCallback;
    }

    private void initHandler() {
        encoderThread = new HandlerThread("gif-encoder");
        encoderThread.start();
        handlerCallback = new EncodeHandlerCallback(this);
        // The handler is bound to the worker looper, so all encoding work runs off the caller's
        // thread, one message at a time.
        encoderHandler = new Handler(encoderThread.getLooper(), handlerCallback);
    }

    /*
     * This method is called outside at the very beginning of an AR Record action. It tells the encoder the path to store output file and parameters of encoding.
     * */
    public void startEncoding(int type) {
        initPaths();
        // Type 259 is sent to the worker as 258, so the encoder thread handles both modes alike.
        // getEncodeSize gives the same values for either type.
        if (type == 259) {
            type = 258;
        }
        int[] encodeSize = this.getEncodeSize(type);
        // Message 0 carries width in arg1 and height in arg2. The frame rate in the third array
        // entry is not sent.
        Message initMsg = encoderHandler.obtainMessage(0);
        initMsg.obj = new InitData(cacheDir, mp4Path, gifPath, type);
        initMsg.arg1 = encodeSize[0];
        initMsg.arg2 = encodeSize[1];
        encoderHandler.sendMessage(initMsg);
    }

    public void startPhotoEncoding() {
        initPaths();
        Message initMsg = encoderHandler.obtainMessage(0);
        // Photo sessions use the single-path InitData with type 257 and a fixed 360x480 size.
        initMsg.obj = new InitData(pngPath, 257);
        initMsg.arg1 = 360;
        initMsg.arg2 = 480;
        encoderHandler.sendMessage(initMsg);
    }

    /*
     * this is called outside to add frame
     * */
    public void addFrame(byte[] argbData, long duration) {
        // Message 1 carries the frame together with its display duration.
        Message addFrameMsg = encoderHandler.obtainMessage(1);
        addFrameMsg.obj = new FrameData(argbData, duration);
        encoderHandler.sendMessage(addFrameMsg);
    }

    public void flushEncoding() {
        // Message 3 carries no payload.
        encoderHandler.sendEmptyMessage(3);
    }

    // this is called outside at the very end of an AR Record action. It adds the last frame.
    public void addLastFrame(byte[] argbData, long duration) {
        // Message 2 marks the final frame of a session.
        Message addEndMsg = encoderHandler.obtainMessage(2);
        addEndMsg.obj = new FrameData(argbData, duration);
        encoderHandler.sendMessage(addEndMsg);
    }

    /*
    * remove the encoder
    * */
    public void release() {
        // Removing messages 0–3 discards frames still waiting in the queue. A message already
        // being handled on the worker thread still runs to completion.
        encoderHandler.removeMessages(0);
        encoderHandler.removeMessages(1);
        encoderHandler.removeMessages(2);
        encoderHandler.removeMessages(3);
        // Detaches this object from the handler callback before message 4 is queued.
        handlerCallback.removeCloseCallback(this);
        encoderHandler.sendEmptyMessage(4);
        // The quit is posted after message 4, and the looper processes messages in order, so 4 is
        // handled before the thread stops.
        encoderHandler.post(() -> encoderThread.quit());
    }

    // convert encodeType to localBean for ui drawing
    public ARPreviewSwitchBean createPreviewSwitchBean(int encodeType, MaterialRecordHelper recordHelper) {
        // Stays null for any type other than 257, 258 or 259.
        ARPreviewSwitchBean localBean = null;
        switch (encodeType) {
            // A photo exposes only the png and wav paths.
            case 257:
                localBean = new ARPreviewSwitchBean(
                        encodeType,
                        null,
                        null,
                        pngPath,
                        null,
                        wavPath,
                        360,
                        480,
                        360, 480,
                        recordHelper);
                break;
            // Type 258 exposes the gif and mp4 paths but not the cache directory.
            case 258:
                localBean = new ARPreviewSwitchBean(encodeType, null, gifPath, null, mp4Path, wavPath,
                        360,
                        480,
                        360, 480, recordHelper);
                break;
            // Type 259 also passes cacheDir.
            case 259:
                localBean = new ARPreviewSwitchBean(encodeType, cacheDir, gifPath, null, mp4Path, wavPath,
                        360,
                        480,
                        360, 480, recordHelper);
                break;
            default:
                break;
        }
        return localBean;
    }

    @Override
    public void onEncodeClose(boolean success) {
        if (Macro.DEBUG) {
            BDLog.i("ARMake", "onEncodeClose: " + success);
        }
        closeCallback.onEncodeClose(success);
    }

    @Override
    public void onEncodeCancel() {
        closeCallback.onEncodeCancel();
    }

    // output absolute file path
    private void initPaths() {
        // The timestamp names only the png file. Two photos taken in the same millisecond would
        // therefore share a path, whereas video files get a random UUID.
        long ts = System.currentTimeMillis();
        cacheDir = FilesManager.getInstance().getDirPath("ar_emotion_cache");
        String uuid = UUID.randomUUID().toString();
        baseName = FilesManager.getInstance().getDirPath("ar_emotion_animation") + uuid;
        mp4Path = baseName + ".mp4";
        gifPath = baseName + ".gif";
        pngTempPath = baseName + ".png";
        pngPath = FilesManager.getInstance().getDirPath("ar_emotion_png") + ts + ".png";
        // The wav path has no UUID or timestamp, so every session reuses one file. It matches the
        // path RecordHelper gives its audio recorder.
        wavPath = FilesManager.getInstance().getDirPath("ar_emotion_animation") + ".wav";

    }

    // get initial data for different encoderType(int)  [width,height,framerate]
    public int[] getEncodeSize(final int encodeType) {
        // Returns [width, height, frame rate]. Types 258 and 259 get 360x480 at 15, and every
        // other type, including 257, gets 360x480 at 6.
        int[] initData = new int[3];
        switch (encodeType) {
            case 258:
            case 259:
                initData[0] = 360;
                initData[1] = 480;
                initData[2] = 15;
                break;
            default:
                initData[0] = 360;
                initData[1] = 480;
                initData[2] = 6;
                break;
        }
        return initData;
    }

}
