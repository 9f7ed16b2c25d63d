/*
 * Runs a recording session as a message loop: what 0 prepares a video encoder or a photo output
 * file, 1 appends a frame, 2 writes the last frame and closes the output, 3 cancels and 4 quits.
 * Frames arrive as raw ARGB_8888 bytes in FrameData and become bitmaps of the size given at init.
 * ready, recordType, width, height and outputStream carry state from the init message to later
 * ones, so init must come first, and a failure during init or while adding frames clears ready so
 * later frames are skipped. Results go out through EncodeCloseCallback.
 */
package com.baidu.input.ime.aremotion;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.ThemeStatLogger;
import com.baidu.input.aremotion.framework.ARApi;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.manager.FilesManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

public class EncodeHandlerCallback implements Handler.Callback {

    /**
     * One MP4 encoder, built in the constructor and reused for every video session.
     */
    private IEncoder encoder;
    /**
     * True after an init message unless preparing the output failed; while false, frames are
     * skipped and a finish is reported as failed.
     */
    private boolean ready;
    /**
     * Once set by quit, every further message is swallowed.
     */
    private boolean quitting;
    private int width;
    private int height;
    private String audioPath;
    private int recordType;
    private EncodeCloseCallback closeCallback;
    private FileOutputStream outputStream;

    public EncodeHandlerCallback(EncodeCloseCallback callback) {
        closeCallback = callback;
        encoder = EncoderFactory.createMp4Encoder(new File(getCacheDirPath()));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning true marks the message handled even when it is dropped.
        if (quitting) {
            return true;
        }

        switch (msg.what) {
            case 0: // 初始化
                // ready is set before the type switch, so types other than 0 and 2 also count as
                // ready with nothing prepared.
                ready = true;
                InitData initData = (InitData) msg.obj;
                // msg.obj must be an InitData, and arg1 and arg2 carry the frame width and height
                // in pixels.
                recordType = initData.index;

                switch (recordType) {
                    case 0: // 视频
                    {

                        try {
                            width = msg.arg1;
                            height = msg.arg2;
                            audioPath = initData.sourcePath;

                            int frameRate = 15;

                            IEncoder.Config.Builder builder = new IEncoder.Config.Builder();
                            builder.setWidth(width)
                                    .setHeight(height)
                                    .setOutputPath(audioPath)
                                    .setFrameRate(frameRate);

                            // The label is the voice.wav path in the same cache directory the
                            // encoder was created with.
                            builder.setLabel(getAudioFilePath());
                            encoder.start(builder.build());
                        } catch (Exception e) {
                            ready = false;
                            ThemeStatLogger.logIfBetween1792And2048(1794,
                                    "init record " + recordType + " error: " + e.getMessage());
                        }
                    }
                    break;

                    case 2: { // 拍照
                        try {
                            // A stream left open by an earlier photo session is closed before the
                            // new file is opened.
                            IOUtils.closeQuietly(outputStream);
                            width = msg.arg1;
                            height = msg.arg2;
                            outputStream = new FileOutputStream(initData.name);
                        } catch (FileNotFoundException e) {
                            ready = false;
                            ThemeStatLogger.logIfBetween1792And2048(1794,
                                    "init record " + recordType + " error: " + e.getMessage());
                        }
                    }
                    break;

                    default:
                        break;
                }

                break;
            case 1: // 添加帧
                if (ready) {
                    FrameData frameData = (FrameData) msg.obj;
                    if (frameData != null) {
                        Log.i("EncodeTrace", "add frame " + frameData.timestamp);
                    }
                    // Photo sessions use only the frame sent with the finish message, so
                    // intermediate frames are skipped.
                    if (recordType != 2 && frameData != null) {
                        try {
                            if (frameData.data != null) {
                                // The buffer must hold at least width * height * 4 bytes;
                                // copyPixelsFromBuffer throws otherwise, which lands in the catch
                                // and disables the session.
                                Bitmap frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                frameBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frameData.data));
                                if (0 == recordType) {
                                    encoder.addFrame(frameBitmap);
                                }
                            }
                        } catch (Exception e) {
                            ready = false;
                            ThemeStatLogger.logIfBetween1792And2048(1794,
                                    "add frame " + recordType + " error: " + e.getMessage());
                        }
                    }
                }
                break;
            case 2: // 结束录制
                // Records whether a result was already reported, so the finally block sends
                // onEncodeClose(false) only when none was.
                boolean closeFinished = false;
                if (ready) {
                    FrameData frameData = (FrameData) msg.obj;
                    try {
                        if (0 == recordType) {
                            if (encoder != null && frameData.data != null) {
                                Bitmap frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                frameBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frameData.data));
                                encoder.addFrame(frameBitmap);

                                // The latch blocks this handler thread until the encoder's finish
                                // callback runs, so no later message is handled before the file is
                                // complete; that callback reports success only when code is 0, and
                                // closeFinished then stops a second report.
                                final CountDownLatch latch = new CountDownLatch(1);
                                encoder.finish(code -> {
                                    latch.countDown();
                                    if (closeCallback != null) {
                                        closeCallback.onEncodeClose(code == 0);
                                    }
                                });

                                latch.await();
                                closeFinished = true;
                            }
                        } else if (2 == recordType) {
                            ARApi.log("[record] close png : close data length : "
                                    + (frameData == null || frameData.data == null ? "null" : frameData.data.length)
                                    + " | width = " + width + " | height = " + height);
                            // Only a complete frame is accepted; for example 720 x 1280 needs
                            // exactly 3,686,400 bytes.
                            if (outputStream != null && frameData != null && frameData.data != null
                                    && frameData.data.length == width * 4 * height) {
                                Bitmap frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                frameBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frameData.data));
                                // Saved as JPEG at quality 90 into the file opened at init.
                                frameBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

                                outputStream.close();
                                outputStream = null;

                                if (closeCallback != null) {
                                    closeCallback.onEncodeClose(true);
                                }
                                closeFinished = true;
                            } else {
                                ARApi.log("[record] png failed");
                            }
                        }
                    } catch (IOException | InterruptedException e) {
                        ThemeStatLogger.logIfBetween1792And2048(1794,
                                "finish record " + recordType + " error: " + e.getMessage());
                    } finally {
                        if (!closeFinished && closeCallback != null) {
                            closeCallback.onEncodeClose(false);
                        }
                    }
                } else {
                    // Without a ready session the photo stream is closed and the finish is
                    // reported as failed.
                    IOUtils.closeQuietly(outputStream);

                    if (closeCallback != null) {
                        closeCallback.onEncodeClose(false);
                    }
                }
                break;
            case 3: { // 取消录制
                // Photo sessions never started the encoder.
                if (recordType != 2) {
                    try {
                        encoder.cancel();
                    } catch (Exception e) {
                        ThemeStatLogger.logIfBetween1792And2048(1794,
                                "cancel record " + recordType + " error: " + e.getMessage());
                    }
                }

                if (closeCallback != null) {
                    closeCallback.onEncodeCancel();
                }

                IOUtils.closeQuietly(outputStream);
                outputStream = null;
                ready = false;

                // recordType falls back to 0 until the next init.
                recordType = 0;
            }
            break;
            case 4: // 退出
                quit();
                break;
            default:
                break;
        }

        return true;
    }

    private String getCacheDirPath() {
        return FilesManager.getInstance().getFilePath("/arraw");
    }

    private String getAudioFilePath() {
        File audioFile = new File(FilesManager.getInstance().getFilePath("/arraw"), "voice.wav");

        return audioFile.getAbsolutePath();
    }

    public void clearCloseCallback(EncodeCloseCallback callback) {
        // Only the registered callback is cleared, so an owner that was replaced cannot remove its
        // successor; callback must be non-null.
        if (callback.equals(closeCallback)) {
            closeCallback = null;
        }
    }

    public void quit() {
        // Set first so that handleMessage ignores everything handled after this; the encoder
        // itself is not cancelled here.
        quitting = true;
        try {
            recordType = 0;
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            // Do nothing.
        }
    }
}
