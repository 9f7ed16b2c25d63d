/*
 * Records bitmaps into an MP4 through the static FfmpegJni muxing calls and post-processes videos
 * with ffmpeg commands. start stores the config and sets the running flag. addFrame, finish,
 * encodeFiles and encodePaths queue work on a shared executor through InitializedDecoratorCommand,
 * which reports -1 when no longer running and 0 after the work returns. Frame writes and the final
 * flush hold a class-wide static lock. finish closes the muxer, mixes optional audio into
 * config.outputPath and then calls close, which clears running and deletes every cache file with
 * this instance's prefix.
 */
package com.baidu.input.ime.aremotion;

import com.baidu.input.emotion.type.ar.armake.OnCompletionListener;

import android.graphics.Bitmap;
import android.util.Log;

import com.baidu.input.FfmpegJni;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class Mp4EncoderByMuxer implements IEncoder {
    private final File cacheDir;
    private final String TAG = getClass().getName();
    /**
     * The muxing calls are static and take no instance handle, so one lock shared by all instances
     * keeps start, add and finish from interleaving.
     */
    private static final Object lock = new Object();
    private final String videoName;
    private final String filePrefix;
    /**
     * Also the index passed to muxingAddFrame, and zero makes the next frame start the muxer.
     */
    private AtomicInteger frameCount = new AtomicInteger(0);
    private Config config;
    private AtomicBoolean running = new AtomicBoolean(false);

    Mp4EncoderByMuxer(File dir) {
        cacheDir = dir;
        // The creation time in milliseconds becomes the prefix that clean uses to find this
        // instance's files.
        filePrefix = String.valueOf(System.currentTimeMillis());
        videoName = filePrefix + "_video.mp4";
    }

    /**
     * No muxer is opened here: the first frame starts it, and that frame reads config, so config
     * must be set before any frame arrives.
     */
    @Override
    public void start(Config config) {
        this.config = config;
        frameCount.set(0);
        running.set(true);
    }

    @Override
    public void addFrame(final Bitmap bitmap) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Everything is under the lock, including the zero check, so the setup and each
                // index-then-increment step cannot interleave. For example, frames A, B and C get
                // indexes 0, 1 and 2, and only A starts the muxer with the prefixed video path.
                synchronized (lock) {
                    if (frameCount.get() == 0) {

                        File videoFile = getCacheFile(videoName);
                        FileUtils.forceCreateFile(videoFile);
                        prepareOutput();
                        List<String> list = new ArrayList<>();
                        list.add("ffmpeg");
                        list.add(videoFile.getPath());
                        FfmpegJni.muxingStart(list.toArray(new String[0]), 4_000_000, config.frameRate, config.width,
                                config.height);
                    }
                    FfmpegJni.muxingAddFrame(frameCount.get(), bitmap);
                    frameCount.addAndGet(1);
                }
            }
        });
    }

    /**
     * Reports -1 if running was cleared before the work started; otherwise it runs the work and
     * reports 0. Exceptions are not caught here, so they leave run without any listener call.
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
            if (!running.get()) {
                if (null != listener) {
                    listener.onComplete(-1);
                }
            } else {
                runnable.run();
                if (null != listener) {
                    listener.onComplete(0);
                }
            }
        }
    }

    public void submit(Runnable command) {
        submitWithCallback(command, null);
    }

    /**
     * When not running, it reports -1 at once on the caller's thread; otherwise it queues the
     * wrapped work, and a null callback is allowed.
     */
    public void submitWithCallback(Runnable command, OnCompletionListener callback) {
        if (!running.get()) {
            if (null != callback) {
                callback.onComplete(-1);
            }
        } else {
            getExecutor().execute(new InitializedDecoratorCommand(command, callback));
        }
    }

    private ExecutorService getExecutor() {
        return RxUtils.getExecutor();
    }

    private void prepareOutput() {
    }

    private void logStage(String log) {
    }

    private File getCacheFile(String name) {
        return new File(cacheDir, name);
    }

    /**
     * Under the lock, it finishes the native muxer and then mixes the prefixed cache video with
     * the audio named by config.label into config.outputPath. close runs afterwards because it
     * deletes that cache video and clears running.
     */
    @Override
    public void finish(final OnCompletionListener callback) {
        submitWithCallback(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    FfmpegJni.muxingFinish();
                    logStage("makeVideo");
                    prepareOutput();
                    muxAudio(getCacheFile(videoName).getPath(), config.label,
                            config.outputPath);
                    logStage("mixVideoAndAudio");
                }
                close();
            }
        }, callback);

    }

    /**
     * Adds the audio input only when the file exists and is longer than 44 bytes; otherwise the
     * video stream is copied unchanged to outputPath.
     */
    private void muxAudio(String videoPath, String audioPath, String outputPath) {
        boolean hasAudio = (null != audioPath)
                && new File(audioPath).exists()
                && new File(audioPath).length() > 44;

        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-i");
        cmd.add(videoPath);

        if (hasAudio) {
            cmd.add("-i");
            cmd.add(audioPath);
        }
        cmd.add("-vcodec");
        cmd.add("copy");
        if (hasAudio) {
            cmd.add("-strict");
            cmd.add("experimental");
        }
        cmd.add("-y");
        cmd.add(outputPath);

        FfmpegJni.run(cmd.toArray(new String[0]));
    }

    @Override
    public void cancel() {
        clean();
    }

    private void close() {
        clean();
    }

    /**
     * Clears running first so queued frames report -1, then deletes the prefixed cache files and
     * resets the count. muxingFinish is called only from finish.
     */
    private void clean() {
        running.set(false);
        if (null != cacheDir) {
            deleteMatching(cacheDir, new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(filePrefix);
                }
            });
        }

        frameCount.set(0);
    }

    /**
     * Handles children first, so a matching directory is deleted once emptied. Returns true for a
     * missing path and false for a non-matching name.
     */
    private boolean deleteMatching(final File root, final FilenameFilter filter) {
        boolean success = true;
        if (!root.exists()) {
            return success;
        } else {
            if (root.isDirectory()) {
                deleteChildren(root, filter);
            }

            if (filter.accept(root, root.getName())) {
                success = root.delete();
            } else {
                success = false;
            }
        }
        return success;
    }

    /**
     * Returns false for a non-directory and true when listFiles gives null; any failed or
     * non-matching child makes it false.
     */
    private boolean deleteChildren(final File root, final FilenameFilter filter) {
        boolean success = true;
        if (!root.exists() || !root.isDirectory()) {
            return false;
        } else {
            File[] files = root.listFiles();
            if (null == files) {
                success = true;
            } else {
                for (File file : files) {
                    if (!deleteMatching(file, filter)) {
                        success = false;
                    }
                }
            }
        }
        return success;
    }

    @Override
    public void destroy() {
    }

    /**
     * The reported flag ensures finishCallback hears exactly one result. If the MP4 is missing,
     * the callback gets -1 directly and reported is set. The decorator then calls the wrapper
     * listener with 0, and reported makes the wrapper drop it.
     */
    @Override
    public void encodeFiles(final File watermarkPath, final File mp4Path,
                            final File outputFile,
                            final boolean needAudio, final File audioPath, final boolean refresh,
                            final OnCompletionListener finishCallback) {
        final AtomicBoolean reported = new AtomicBoolean(false);
        submitWithCallback(new Runnable() {
            @Override
            public void run() {
                if (!mp4Path.exists()) {
                    reported.set(true);
                    finishCallback.onComplete(-1);
                } else {
                    String[] cmd = buildWatermarkCommand(watermarkPath, mp4Path, needAudio, audioPath, refresh);
                    if (null != cmd) {
                        FfmpegJni.run(cmd);
                        // Here the audio is muxed whenever the file exists, whatever needAudio
                        // says. With needAudio false the watermark pass already stripped audio
                        // with -an, so any sound in the output comes only from audioPath.
                        if (null != audioPath && audioPath.exists()) {
                            muxAudio(middleFile.getAbsolutePath(), audioPath.getAbsolutePath(), outputFile.getAbsolutePath());
                        } else {
                            //重命名即可
                            middleFile.renameTo(outputFile);
                        }
                    } else {
                        Log.e("watermark", "add water mark fail");
                    }
                }
            }
        }, new OnCompletionListener() {
            @Override
            public void onComplete(int code) {
                if (null != finishCallback && !reported.get()) {
                    finishCallback.onComplete(code);
                }
            }
        });
    }

    /**
     * Fixed as middle.mp4 in the external cache directory, so every call shares this path, and
     * buildWatermarkCommand reassigns it before use.
     */
    private File middleFile;

    /**
     * Returns null for a null or missing MP4. Otherwise it overlays the watermark at the top-left
     * corner, with refresh adding an output rate of 5. -an drops audio unless needAudio is true
     * and no audio file exists.
     */
    private String[] buildWatermarkCommand(final File watermarkPath, final File mp4Path, final boolean needAudio, final File audioPath, final boolean refresh) {
        String[] cmd = null;
        if (null != mp4Path && mp4Path.exists()) {
            middleFile = new File(Global.getAppContext().getExternalCacheDir(), "middle.mp4");
            List<String> list = new ArrayList<String>() {
                {
                    add("ffmpeg");
                    add("-i");
                    add(mp4Path.getAbsolutePath());
                    add("-i");
                    add(watermarkPath.getAbsolutePath());
                    if (refresh) {
                        add("-r");
                        add("5");
                    }
                    add("-filter_complex");
                    add("overlay=0:0");

                    add("-codec:a");
                    add("copy");
                    if (!needAudio || (audioPath != null && audioPath.exists())) {
                        add("-an");
                    }
                    add("-preset");
                    add("ultrafast");
                    add("-y");
                    add(middleFile.getAbsolutePath());
                }
            };
            cmd = list.toArray(new String[0]);
        }
        return cmd;
    }

    /**
     * A missing MP4 is reported as -1 synchronously on the caller's thread, so callback must be
     * non-null then; otherwise extraction is queued.
     */
    @Override
    public void encodePaths(String mp4Path, String thumdPath, OnCompletionListener callback) {
        File file = new File(mp4Path);
        if (file.exists()) {
            extractThumbnail(file, thumdPath, callback);
        } else {
            callback.onComplete(-1);
        }
    }

    private void extractThumbnail(final File mp4File, final String thumbPath, final OnCompletionListener callback) {
        submitWithCallback(new Runnable() {
            @Override
            public void run() {
                String[] cmd = buildThumbnailCommand(mp4File, thumbPath);
                FfmpegJni.run(cmd);
            }
        }, callback);
    }

    /**
     * Returns null if the MP4 is missing. Otherwise it writes an image2 output scaled to 300x400,
     * with the output duration limited to 0.001 seconds.
     */
    private String[] buildThumbnailCommand(final File mp4File, final String thumbPath) {
        String[] cmd = null;
        if (null != mp4File && mp4File.exists()) {
            List<String> list = new ArrayList<String>() {
                {
                    add("ffmpeg");
                    add("-i");
                    add(mp4File.getAbsolutePath());
                    add("-y");
                    add("-f");
                    add("image2");
                    add("-t");
                    add("0.001");
                    add("-s");
                    add("300x400");
                    add(thumbPath);
                }
            };
            cmd = list.toArray(new String[0]);
        }
        return cmd;
    }

    /**
     * Single-pass GIF conversion used by GifCommandTask, which returns null if the MP4 is missing.
     * The output is scaled to width x height, so 240 and 320 give 240x320, at a fixed rate of 10.
     * No -f is given, so ffmpeg chooses the format from gifFile's name.
     */
    final String[] buildGifCommand(final int width, final int height, final File mp4File, final File gifFile) {
        String[] cmd = null;
        if (null != mp4File && mp4File.exists()) {
            List<String> list = new ArrayList<String>() {
                {
                    add("ffmpeg");
                    add("-i");
                    add(mp4File.getAbsolutePath());
                    add("-s");
                    add(String.valueOf(width) + "x" + String.valueOf(height));
                    add("-pix_fmt");
                    add("rgb24");
                    add("-r");
                    add("10");
                    add("-preset");
                    add("ultrafast");
                    add("-y");
                    add(gifFile.getAbsolutePath());
                }
            };
            cmd = list.toArray(new String[0]);
        }
        return cmd;
    }

}
