/*
 * Builds a GIF with FFmpeg in several passes. Frames go into a raw file through FfmpegJni; finish
 * then generates a colour palette from that file and renders the GIF with it, limited to 0.95M.
 * Every task runs through execute, on the given executor or inline when it is null, and only while
 * ready is true. start sets ready and fresh temporary file names; cancel and the end of finish
 * delete those files and clear ready. When a watermark path is set, a GifCollecter also keeps some
 * frames and writes a second GIF to that path.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.input.FfmpegJni;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.common.Macro;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class GifEncoderByEncoder implements IEncoder {
    private File dir;
    private ExecutorService executor;
    private String videoPath;
    private String palettePath;
    private String rawPath;
    /**
     * Gates every queued task. clean() clears it, so tasks still queued after a cancel do nothing
     * and report -1 to their listener.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * Index of the next frame. A value of 0 means the raw file and the native encoder have not
     * been started yet.
     */
    private AtomicInteger frameCount = new AtomicInteger(0);
    private Config config;
    private String tag;
    private long start;
    private GifCollecter collecter = new GifCollecter();

    GifEncoderByEncoder(File dir, ExecutorService executor) {
        this.dir = dir;
        this.executor = executor;
    }

    @Override
    public void start(Config config) {
        this.config = config;
        frameCount.set(0);
        long timestamp = System.nanoTime();
        // The three temporaries share one nanoTime prefix, so a session's files belong together.
        // They are resolved inside dir when used.
        rawPath = timestamp + "_temp.raw";
        palettePath = timestamp + "_palette.png";
        videoPath = timestamp + "_video.mp4";
        ready.set(true);
    }

    private boolean hasWatermark() {
        return !TextUtils.isEmpty(config.watermarkPath);
    }

    @Override
    public void addFrame(final Bitmap frame) {
        submit(new Runnable() {
            @Override
            public void run() {
                if (hasWatermark()) {
                    // The collector gets the count before it is incremented, which is this frame's
                    // zero-based index.
                    collecter.addFrame(frameCount.get(), frame);
                }
                // first frame
                if (frameCount.get() == 0) {
                    String rawFilePath = resolveFile(rawPath).getPath();
                    FileUtils.createNewFile(rawFilePath);
                    FfmpegJni.encoderStart(rawFilePath, -1, config.frameRate, config.width, config.height);
                }
                // getAndAdd passes the current index and then advances it, so frames are numbered
                // 0, 1, 2 in the order they arrive.
                FfmpegJni.encoderAddFrame(frame, frameCount.getAndAdd(1));
            }
        });
    }

    public void submit(Runnable runnable) {
        execute(runnable, null);
    }

    /**
     * The listener gets -1 when the encoder is not ready, whether now or when the task finally
     * runs, and 0 after the runnable returns. If the runnable throws, the listener gets nothing.
     */
    public void execute(Runnable runnable, OnCompletionListener completionListener) {
        if (!ready.get()) {
            if (completionListener != null) {
                completionListener.onComplete(-1);
            }
            return;
        }
        if (getExecutor() == null) {
            // With no executor the task runs on the caller's thread, so finish blocks until the
            // whole GIF is written.
            new InitializedDecoratorCommand(runnable, completionListener).run();
        } else {
            getExecutor().execute(new InitializedDecoratorCommand(runnable, completionListener));
        }
    }

    class InitializedDecoratorCommand implements Runnable {
        final Runnable runnable;
        final OnCompletionListener listener;

        public InitializedDecoratorCommand(Runnable runnable, OnCompletionListener listener) {
            this.runnable = runnable;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Checked again at run time, because clean() may have cleared ready while the task
            // waited in the queue.
            if (!ready.get()) {
                if (listener != null) {
                    listener.onComplete(-1);
                }
                return;
            }
            runnable.run();
            if (listener != null) {
                listener.onComplete(0);
            }
        }
    }

    private ExecutorService getExecutor() {
        return executor;
    }

    private void startTimer() {
        start = System.currentTimeMillis();
    }

    /**
     * Logs the milliseconds since the last startTimer call, only in debug builds.
     */
    private void logElapsed(String desc) {
        long elapsed = System.currentTimeMillis();
        if (Macro.DEBUG) {
            BDLog.i(tag, desc + " cost time " + (elapsed - start) + " ms.");
        }
    }

    private File resolveFile(String filePath) {
        return new File(dir, filePath);
    }

    @Override
    public void finish(final OnCompletionListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The native encoder is closed first so the raw file is complete. The palette must
                // exist before genGif runs, because genGif reads it as its second input.
                FfmpegJni.encoderFinish();
                startTimer();
                genPalette(config.frameRate, config.width, config.height);
                logElapsed("genPalette");
                startTimer();
                genGif(config.frameRate, config.width, config.height, config.gifPath);
                logElapsed("genGif");
                // Collected frames are written at 5 fps to the watermark path, with the temporary
                // video path passed as the palette file.
                if (hasWatermark()) {
                    collecter.encodeGif(dir, config.width, config.height, 5, resolveFile(videoPath).getPath(),
                            config.watermarkPath, frameCount.get());
                }
                // Deletes the temporaries and clears ready, so another start is needed before the
                // encoder is reused.
                close();
            }
        }, listener);
    }

    /**
     * Reads the raw file as yuv420p frames of width x height at the given rate and writes a
     * palette image, overwriting any old one (-y). For example, 240 x 320 becomes the size
     * argument 240x320.
     */
    private void genPalette(int rate, int width, int height) {
        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-f");
        commands.add("rawvideo");
        commands.add("-pix_fmt");
        commands.add("yuv420p");
        commands.add("-s");
        commands.add(String.format("%dx%d", width, height));
        commands.add("-r");
        commands.add(String.valueOf(rate));
        commands.add("-i");
        commands.add(resolveFile(rawPath).getPath());
        commands.add("-vf");
        commands.add("palettegen");
        commands.add("-y");
        commands.add(resolveFile(palettePath).getPath());
        FfmpegJni.run(commands.toArray(new String[0]));
    }

    /**
     * Maps the raw frames through the palette (paletteuse) into a GIF at outPath, and stops once
     * the output reaches 0.95M (-fs).
     */
    private void genGif(int rate, int width, int height, String outPath) {
        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-f");
        commands.add("rawvideo");
        commands.add("-pix_fmt");
        commands.add("yuv420p");
        commands.add("-s");
        commands.add(String.format("%dx%d", width, height));
        commands.add("-r");
        commands.add(String.valueOf(rate));
        commands.add("-i");
        commands.add(resolveFile(rawPath).getPath());
        commands.add("-i");
        commands.add(resolveFile(palettePath).getPath());
        commands.add("-fs");
        commands.add("0.95M");
        commands.add("-lavfi");
        commands.add("paletteuse");
        commands.add("-f");
        commands.add("gif");
        commands.add("-y");
        commands.add(outPath);
        FfmpegJni.run(commands.toArray(new String[0]));
    }

    @Override
    public void encodeVideo(int rate, int width, int height, File source, File dst, final OnCompletionListener listener) {
    }

    @Override
    public void addGifWatermark(final File watermarkPath, final File gifFile, final File outputFile, final OnCompletionListener listener) {
        // A missing GIF fails at once with -1, before the ready check in execute.
        if (!gifFile.exists()) {
            if (listener != null) {
                listener.onComplete(-1);
            }
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                String[] commands = buildWatermarkCommand(watermarkPath, gifFile, outputFile);
                if (commands != null) {
                    FfmpegJni.run(commands);
                } else {
                    BDLog.e("msmith", "add gif water mark fail");
                }
            }
        }, listener);
    }

    @Override
    public void finishGif(int targetWidth, int targetHeight, File outputFile, OnCompletionListener listener) {
    }

    /**
     * Overlays the watermark at the top-left corner (0:0) of the GIF and writes the result to
     * outputFile. Returns null when the GIF is missing.
     */
    private String[] buildWatermarkCommand(File watermarkPath, File gifFile, File outputFile) {
        if (gifFile == null || !gifFile.exists()) {
            return null;
        }
        List<String> commands = new ArrayList<String>() {
            {
                add("ffmpeg");

                add("-i");
                add(gifFile.getAbsolutePath());
                add("-i");
                add(watermarkPath.getAbsolutePath());

                add("-filter_complex");
                add("overlay=0:0");

                add("-codec:a");
                add("copy");

                add("-preset");
                add("ultrafast");

                add("-y");
                add(outputFile.getAbsolutePath());
            }
        };
        return commands.toArray(new String[0]);
    }

    @Override
    public void addVideoWatermark(File watermarkPath, final File videoFile, final File audioFile, final OnCompletionListener listener) {
    }

    @Override
    public void cancel() {
        clean();
    }

    private void close() {
        clean();
    }

    /**
     * Deletes each temporary file whose name is set, then resets the frame count and clears ready.
     * It runs on the caller's thread, not through execute.
     */
    private void clean() {
        if (!TextUtils.isEmpty(palettePath)) {
            FileUtils.delete(resolveFile(palettePath));
        }
        if (!TextUtils.isEmpty(rawPath)) {
            FileUtils.delete(resolveFile(rawPath));
        }
        if (!TextUtils.isEmpty(videoPath)) {
            FileUtils.delete(resolveFile(videoPath));
        }
        frameCount.set(0);
        ready.set(false);
    }

    @Override
    public void destroy() {
        new Throwable().printStackTrace();
    }

    @Override
    public void mixAudio(String source, String addedSource, OnCompletionListener listener) {

    }

    @Override
    public void composeVideo(File source0, File source1, File source2, boolean addTransition, File dst,
                            boolean isImagePipParse, final OnCompletionListener listener) {
    }

}
