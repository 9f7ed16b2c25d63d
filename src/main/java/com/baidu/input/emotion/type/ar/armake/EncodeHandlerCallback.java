/*
 * Runs a recording session on a Handler thread, driven by message codes: 0 sets up a session from
 * an InitData, 1 adds a raw ARGB frame, 2 finishes and reports the outcome, 3 cancels, and 4
 * releases the callback for good. A 257 session ignores the streamed frames and writes only the
 * closing frame as a JPEG to an open FileOutputStream. A 258 session streams every frame to an
 * IEncoder made once in the constructor, then blocks until that encoder finishes. The fields carry
 * state from setup to the later messages, so a 0 must come first for a 1 or 2 to do real work. The
 * EncodeCloseCallback hears the outcome of a close or a cancel.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.common.ErrorAnalyzer;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.manager.FilesManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

public class EncodeHandlerCallback implements Handler.Callback {
    private String watermarkPath;
    private int height;
    private int width;
    private int recordType;
    /**
     * Set only by quit(). Once it is true, handleMessage ignores every message.
     */
    private boolean released;
    /**
     * Becomes true on a 0 message and false once setup or a frame fails. While it is false, frames
     * are dropped and a close reports failure.
     */
    private boolean available;
    private String gifPath;
    private FileOutputStream outputStream;
    private String thumbPath;
    private EncodeCloseCallback closeCallback;
    private IEncoder encoder;

    /**
     * The encoder is built here once, in the directory from getArrawDir, and every 258 session
     * reuses it.
     */
    public EncodeHandlerCallback(EncodeCloseCallback closeCallback) {
        this.closeCallback = closeCallback;
        encoder = EncoderFactory.createEncoder(new File(getArrawDir()));
    }

    @Override
    public boolean handleMessage(Message message) {
        if (!released) {
            switch (message.what) {
                case 0:
                    if (Macro.DEBUG) {
                        BDLog.i("jdoe", "init");
                    }
                    available = true;
                    InitData initData = ((InitData) message.obj);
                    recordType = initData.recordType;
                    switch (recordType) {
                        // 257: single picture written as JPEG
                        case 257: {
                            try {
                                // Any stream left by an earlier session is closed before a new one
                                // opens. Width and height come from the message's arg1 and arg2.
                                IOUtils.closeQuietly(outputStream);
                                width = message.arg1;
                                height = message.arg2;
                                // If the file can't be opened, available drops to false, so later
                                // frames are ignored and the close reports failure.
                                outputStream = new FileOutputStream(initData.filePath);
                            } catch (FileNotFoundException e) {
                                available = false;
                                if (Macro.DEBUG) {
                                    BDLog.printStackTrace("jdoe", e);
                                }
                                ErrorAnalyzer.report(1794, "init record " + recordType + " error: " + e.getMessage());
                            }
                            break;
                        }
                        // 258: frames passed to the encoder
                        case 258: {
                            try {
                                width = message.arg1;
                                height = message.arg2;
                                gifPath = initData.gifPath;
                                watermarkPath = initData.watermarkPath;
                                thumbPath = initData.filePath;
                                IEncoder.Config.Builder builder = new IEncoder.Config.Builder();
                                // The frame rate is fixed at 15, and the voice file is voice.wav
                                // in the same directory the encoder uses.
                                builder.setWidth(width).setHeight(height).setGifPath(gifPath).setFrameRate(15).setVoicePath(getVoicePath())
                                        .setWatermarkPath(watermarkPath).setEnabled(true);
                                // Any exception from starting the encoder, not only I/O, marks the
                                // session unavailable.
                                encoder.start(builder.build());
                            } catch (Exception e) {
                                available = false;
                                if (Macro.DEBUG) {
                                    BDLog.printStackTrace("msmith", e);
                                }
                                ErrorAnalyzer.report(1794, "init record " + recordType + " error: " + e.getMessage());
                            }
                            break;
                        }
                    }
                    break;
                case 1:
                    if (available) {
                        FrameData frameData = ((FrameData) message.obj);
                        if (frameData != null) {
                            Log.i("jdoe", "add frame " + frameData.timestamp);
                        }
                        // A 257 session skips frames here, because its picture comes only with the
                        // close message. Frames with no data are skipped as well.
                        if (recordType != 257 && frameData != null && frameData.data != null) {
                            try {
                                // Each frame fills a fresh ARGB_8888 bitmap from the raw bytes.
                                // The bytes must cover width * height * 4, or copyPixelsFromBuffer
                                // throws and the session is marked unavailable.
                                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frameData.data));
                                switch (recordType) {
                                    case 257: {
                                        break;
                                    }
                                    case 258: {
                                        encoder.addFrame(bitmap);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                available = false;
                                if (Macro.DEBUG) {
                                    BDLog.printStackTrace("jdoe", e);
                                }
                                ErrorAnalyzer.report(1794, "add frame " + recordType + " error: " + e.getMessage());
                            }
                        }
                    }
                    break;
                case 2: {
                    if (Macro.DEBUG) {
                        BDLog.i("jdoe", "close");
                    }
                    if (available) {
                        FrameData endData = ((FrameData) message.obj);
                        // Tracks whether a result was already sent, so the finally block reports
                        // failure only when no branch completed.
                        boolean finished = false;
                        try {
                            switch (recordType) {
                                // The stream must be open and the closing frame exactly width * 4
                                // * height bytes, for example 307200 for 240 x 320. Any other size
                                // leaves finished false, and the finally block then reports
                                // failure.
                                case 257: {
                                    // 4 bytes per ARGB_8888 pixel
                                    if (outputStream != null && endData != null && endData.data.length == width * 4 * height) {
                                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(endData.data));
                                        // Saves as JPEG at quality 90. The stream is closed and
                                        // cleared before success is reported, so a later cancel or
                                        // quit finds nothing to close.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                                        outputStream.close();
                                        outputStream = null;
                                        if (closeCallback != null) {
                                            closeCallback.onEncodeClose(true);
                                        }
                                        finished = true;
                                    }
                                    break;
                                }
                                case 258: {
                                    // Here the closing frame may be larger than width * 4 *
                                    // height, unlike the exact size a 257 picture needs. It is
                                    // added as the last frame before finishing.
                                    if (encoder != null && endData != null && endData.data != null
                                            && endData.data.length >= width * 4 * height) {
                                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(endData.data));
                                        encoder.addFrame(bitmap);
                                        // The latch holds this Handler thread until the encoder's
                                        // completion listener runs, so later messages wait until
                                        // then. That listener reports success only for status code
                                        // 0.
                                        final CountDownLatch latch = new CountDownLatch(1);
                                        encoder.finish(new OnCompletionListener() {
                                            @Override
                                            public void onComplete(int statusCode) {
                                                latch.countDown();
                                                if (closeCallback != null) {
                                                    closeCallback.onEncodeClose(statusCode == 0);
                                                }
                                            }
                                        });
                                        latch.await();
                                        finished = true;
                                    }
                                    break;
                                }
                            }
                        } catch (IOException | InterruptedException e) {
                            if (Macro.DEBUG) {
                                BDLog.printStackTrace("jdoe", e);
                            }
                            ErrorAnalyzer.report(1794, "finish record " + recordType + " error: " + e.getMessage());
                        } finally {
                            if (!finished && closeCallback != null) {
                                closeCallback.onEncodeClose(false);
                            }
                        }
                    } else {
                        // After a failed or missing setup, the stream is closed quietly and
                        // failure is reported at once.
                        IOUtils.closeQuietly(outputStream);
                        if (closeCallback != null) {
                            closeCallback.onEncodeClose(false);
                        }
                    }
                    break;
                }
                case 3:
                    // For any type except 257, cancel stops the encoder; a 257 session only needs
                    // its stream closed. Either way onEncodeCancel runs and recordType goes back
                    // to 258.
                    if (recordType != 257) {
                        try {
                            encoder.cancel();
                        } catch (Exception e) {
                            if (Macro.DEBUG) {
                                BDLog.printStackTrace("jdoe", e);
                            }
                            ErrorAnalyzer.report(1794, "cancel record " + recordType + " error: " + e.getMessage());
                        }
                    } else {
                        IOUtils.closeQuietly(outputStream);
                        outputStream = null;
                    }
                    if (closeCallback != null) {
                        closeCallback.onEncodeCancel();
                    }
                    recordType = 258;
                    break;
                case 4:
                    quit();
                    break;
                default:
            }
        }
        return true;
    }


    /**
     * This directory is handed to the encoder factory, and getVoicePath builds voice.wav inside
     * the same directory.
     */
    private String getArrawDir() {
        return FilesManager.getInstance().getFilePath("/arraw");
    }

    private String getVoicePath() {
        return new File(FilesManager.getInstance().getFilePath("/arraw"), "voice.wav").getAbsolutePath();
    }

    /**
     * Detaches the callback only if it equals the current one, so a stale listener can't clear a
     * newer one. The argument must not be null, because equals is called on it.
     */
    public void removeCloseCallback(EncodeCloseCallback callback) {
        if (callback.equals(closeCallback)) {
            closeCallback = null;
        }
    }

    /**
     * Marks the callback released so handleMessage ignores everything after, resets recordType to
     * 258 and closes any open stream. The encoder is not cancelled here.
     */
    public void quit() {
        released = true;
        try {
            recordType = 258;
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            if (Macro.DEBUG) {
                BDLog.printStackTrace("jdoe", e);
            }
        }
    }
}
