/*
 * Turns a stream of bitmaps into a GIF using native FFmpeg in two passes. start names a raw file
 * and a palette file for the session. Every addFrame and finish task runs on one shared serial
 * executor, so frames reach the encoder in call order and finish runs after the last queued frame.
 * The first frame opens the raw encoder. finish closes it, builds a palette from the raw file,
 * renders the GIF with that palette, then deletes both temporary files. Once cancel or clean
 * clears the encoding flag, queued work is skipped and only reports -1.
 */
package com.baidu.input.ime.aremotion;

import com.baidu.input.emotion.type.ar.armake.OnCompletionListener;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.input.FfmpegJni;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class GifEncoderByEncoder implements IEncoder {
    private final String TAG = getClass().getName();

    /**
     * Zero means the raw file has not been opened yet; the value also serves as each new frame's
     * index.
     */
    private AtomicInteger frameCount = new AtomicInteger(0);
    /**
     * True from start until clean or cancel. It is checked when a task is posted and again when
     * the task runs.
     */
    private AtomicBoolean encoding = new AtomicBoolean(false);
    /**
     * Lets cancel finish the native encoder only if a frame actually opened it, and only once.
     */
    private volatile boolean encoderOpened = false;

    private final File cacheDir;
    private String palettePath;
    private String tempPath;
    private Config config;

    GifEncoderByEncoder(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Override
    public void start(Config config) {
        this.config = config;
        frameCount.set(0);
        long currentTimeMillis = System.currentTimeMillis();
        // Both names share one millisecond stamp, so a stamp of 123 gives temp_123.raw and
        // palette_123.png, resolved later against cacheDir.
        tempPath = String.format("temp_%d.raw", currentTimeMillis);
        palettePath = String.format("palette_%d.png", currentTimeMillis);
        // Must be set before addFrame or finish, because post drops every task while this is
        // false.
        encoding.set(true);
    }

    @Override
    public void addFrame(Bitmap bitmap) {
        postTask(new Runnable() {
            @Override
            public void run() {
                // Only the first frame creates the raw file and opens the encoder with the
                // configured rate and size; later frames just append.
                if (frameCount.get() == 0) {  //first time add frame
                    String path = resolveFile(tempPath).getPath();
                    FileUtils.createNewFile(path);
                    FfmpegJni.encoderStart(path, -1, config.frameRate, config.width, config.height);
                    encoderOpened = true;
                }
                // getAndAdd returns the old value, so frames get indices 0, 1, 2 and so on.
                FfmpegJni.encoderAddFrame(bitmap, frameCount.getAndAdd(1));
            }
        });
    }


    public void postTask(Runnable command) {
            post(command, null);
    }

    /**
     * 操作要执行的任务，有请求完成时执行回调
     */
    public void post(Runnable command, final OnCompletionListener onCompletionListener) {
        // When not encoding, the task never runs and the listener gets -1 right away on the
        // caller's thread.
        if (!encoding.get()) {
            if (onCompletionListener != null) {
                onCompletionListener.onComplete(-1);
            }
            return;
        }

        // The serial executor keeps frame tasks, finish and cancel cleanup in posting order.
        getExecutor().execute(new InitializedDecoratorCommand(command, onCompletionListener));
    }

    private ExecutorService getExecutor() {
        return RxUtils.serialExecutor();
    }

    private long start;

    private void markStartTime() {
        start = System.currentTimeMillis();
    }

    private void logElapsed(String name) {
        long currentTimeMillis = System.currentTimeMillis();
    }

    private File resolveFile(String name) {
        return new File(cacheDir, name);
    }

    /**
     * Re-checks the flag when the task runs, because cancel may clear it after posting. It runs
     * the task and reports 0, or skips the task and reports -1.
     */
    class InitializedDecoratorCommand implements Runnable {
        final Runnable runnable;
        final OnCompletionListener listener;

        public InitializedDecoratorCommand(Runnable runnable, OnCompletionListener listener) {
            this.runnable = runnable;
            this.listener = listener;
        }


        @Override
        public void run() {
            if (!encoding.get()) {
                if (listener != null) {
                    listener.onComplete(-1);
                }
            } else {
                runnable.run();
                if (listener != null) {
                    listener.onComplete(0);
                }
            }
        }
    }

    @Override
    public void finish(OnCompletionListener onCompletionListener) {
        post(new Runnable() {
            @Override
            public void run() {
                // The native encoder must be closed before FFmpeg reads the raw file in the next
                // two passes.
                FfmpegJni.encoderFinish();
                encoderOpened = false;
                markStartTime();
                generatePalette(config.frameRate, config.width, config.height);
                logElapsed("genPalette");

                markStartTime();
                generateGif(config.frameRate, config.width, config.height, config.outputPath);
                logElapsed("genGif");

                // Deletes the temporary files and clears the encoding flag, so further posts are
                // refused until start is called again.
                close();
            }
        }, onCompletionListener);
    }

    /**
     * 生成调色盘
     */
    private void generatePalette(int fps, int outWidth, int outHeight) {
        // First pass: read the raw file as yuv420p frames of the configured size and rate, run the
        // palettegen filter, and overwrite (-y) the palette image.
        List<String> paletteGenArgs = new ArrayList<>();
        paletteGenArgs.add("ffmpeg");
        paletteGenArgs.add("-f");
        paletteGenArgs.add("rawvideo");
        paletteGenArgs.add("-pix_fmt");
        paletteGenArgs.add("yuv420p");
        paletteGenArgs.add("-s");
        paletteGenArgs.add(String.format("%dx%d", outWidth, outHeight));
        paletteGenArgs.add("-r");
        paletteGenArgs.add(String.valueOf(fps));
        paletteGenArgs.add("-i");
        paletteGenArgs.add(resolveFile(tempPath).getPath());
        paletteGenArgs.add("-vf");
        paletteGenArgs.add("palettegen");
        paletteGenArgs.add("-y");
        paletteGenArgs.add(resolveFile(palettePath).getPath());
        FfmpegJni.run(paletteGenArgs.toArray(new String[0]));
    }

    /**
     * 生成gif
     */
    private void generateGif(int fps, int outWidth, int outHeight, String GifPath) {
        // Second pass: take the raw frames and the palette as two inputs, map the frames through
        // paletteuse, and write GIF format. -fs 0.95M stops output at about 0.95 MB.
        List<String> gifGenArgs = new ArrayList<>();
        gifGenArgs.add("ffmpeg");
        gifGenArgs.add("-f");
        gifGenArgs.add("rawvideo");
        gifGenArgs.add("-pix_fmt");
        gifGenArgs.add("yuv420p");
        gifGenArgs.add("-s");
        gifGenArgs.add(String.format("%dx%d", outWidth, outHeight));
        gifGenArgs.add("-r");
        gifGenArgs.add(String.valueOf(fps));
        gifGenArgs.add("-i");
        gifGenArgs.add(resolveFile(tempPath).getPath());
        gifGenArgs.add("-i");
        gifGenArgs.add(resolveFile(palettePath).getPath());
        gifGenArgs.add("-fs");
        gifGenArgs.add("0.95M");
        gifGenArgs.add("-lavfi");
        gifGenArgs.add("paletteuse");
        gifGenArgs.add("-f");
        gifGenArgs.add("gif");
        gifGenArgs.add("-y");
        gifGenArgs.add(GifPath);
        FfmpegJni.run(gifGenArgs.toArray(new String[0]));
    }

    @Override
    public void cancel() {
        encoding.set(false);
        // Copies the names now, so the queued cleanup deletes this session's files even if start
        // later replaces the fields.
        final String palette = palettePath;
        final String temp = tempPath;
        // Runs on the serial executor after the task in progress, so files stay in place until it ends.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Cancelling before any frame leaves the encoder unopened, so only file deletion
                // happens.
                if (encoderOpened) {
                    FfmpegJni.encoderFinish();
                    encoderOpened = false;
                }
                deleteFiles(palette, temp);
            }
        });
    }

    private void close() {
        clean();
    }

    private void clean() {
        deleteFiles(palettePath, tempPath);

        frameCount.set(0);
        encoding.set(false);
    }

    /**
     * Null or empty names are skipped, as happens when cancel runs before start.
     */
    private void deleteFiles(String palette, String temp) {
        if (!TextUtils.isEmpty(palette)) {
            FileUtils.delete(resolveFile(palette));
        }
        if (!TextUtils.isEmpty(temp)) {
            FileUtils.delete(resolveFile(temp));
        }
    }

    @Override
    public void destroy() {
        new Throwable().printStackTrace();
    }

    @Override
    public void encodeFiles(File h264, File appendGif, File mask, boolean removeFirstFrame, File gifOutputFile, boolean mergeSubTitle, OnCompletionListener onCompletionListener) {
        return;
    }

    @Override
    public void encodePaths(String bitmapPath, String outputPathWithoutExt, OnCompletionListener onCompletionListener) {
        return;
    }
}
