/*
 * Records a sequence of bitmaps into a temporary MP4 through a MediaCodecEncoder, then drives
 * FfmpegJni command lines to add voice, overlay watermarks, extract thumbnails and turn video into
 * palette-based GIFs. Call start first, then addFrame for each frame, then finish or finishGif;
 * those two end with close, which clears the initialized flag and deletes this instance's
 * temporary files. Every operation is a Runnable sent through runTask, which runs it on the
 * executor (or inline when there is none) and reports 0 or -1 to its listener. The encoder field
 * is shared between these tasks and is only touched under the static LOCK.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.input.FfmpegJni;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.ime.aremotion.mediacodec.MediaCodecEncoder;
import com.baidu.input.emotion.util.Global;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Encoder that writes frames with MediaCodec and post-processes the results with ffmpeg command
 * lines built as argument arrays.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Mp4EncoderByMediaCodec implements IEncoder {
    /**
     * Static, so encoder creation, use and release are serialized across every instance in the
     * process, not just within one.
     */
    private static final Object LOCK = new Object();
    private final String TAG = getClass().getName();
    private static final boolean DEBUG = Macro.DEBUG;
    private final ExecutorService executor;
    private final File cacheDir;
    private final String videoName;
    private final String paletteName;
    private final String tempPrefix;
    private MediaCodecEncoder encoder;
    private IEncoder.Config config;
    private long startTime;
    /**
     * Counts frames already encoded; a value of 0 makes the next addFrame task create the output
     * file and init the encoder, and finish passes it on to the GIF collector.
     */
    private AtomicInteger frameCount = new AtomicInteger(0);
    /**
     * Gate for all queued work: runTask and InitializedDecoratorCommand both refuse to run a task
     * while this is false, answering -1 instead.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set by the watermark argument builders and read afterwards by the task that ran them, so a
     * builder must run before the rename or mux that uses this file.
     */
    private File middleFile;

    private GifCollecter gifCollecter = new GifCollecter();

    Mp4EncoderByMediaCodec(final File cacheDir, final ExecutorService executor) {
        this.cacheDir = cacheDir;
        this.executor = executor;
        // Every temporary file name starts with this prefix, which is what lets clean delete
        // exactly this instance's files from a possibly shared cacheDir.
        this.tempPrefix = String.valueOf(System.nanoTime());
        videoName = tempPrefix + "_video.mp4";
        paletteName = tempPrefix + "_palette.png";
    }

    @Override
    public void start(final Config aConfig) {
        if (DEBUG) BDLog.d(TAG, "init");
        // initialized becomes true even when aConfig is null; later tasks that read config then
        // throw, and the decorator turns that into a -1 result.
        this.config = aConfig;
        this.initialized.set(true);
        frameCount.set(0);

        if (aConfig != null) {
            synchronized (LOCK) {
                // Width, height, frame rate and the cached video path come from the config;
                // 2000000 and 10 are fixed arguments passed unchanged.
                this.encoder =
                        new MediaCodecEncoder(aConfig.width, aConfig.height, 2000000,
                                aConfig.frameRate, 10,
                                cacheFile(videoName).getPath());
            }
        }
    }

    private boolean hasWatermark() {
        return !TextUtils.isEmpty(this.config.watermarkPath);
    }

    @Override
    public void addFrame(final Bitmap bitmap) {
        if (DEBUG) BDLog.d(TAG, "addFrame");
        this.enqueue(new Runnable() {
            @Override
            public void run() {

                // The frame is handed to the collector with its index before the increment below,
                // so the first frame is index 0.
                if (hasWatermark()) {
                    gifCollecter.addFrame(frameCount.get(), bitmap);

                }

                // Only the first frame task prepares the output: it force-creates the video file
                // and initialises the encoder before any bitmap is encoded.
                if (Mp4EncoderByMediaCodec.this.frameCount.get() == 0) {
                    FileUtils.forceCreateFile(cacheFile(videoName));
                    if (DEBUG) BDLog.d(TAG, "start encode");
                    markStart();
                    synchronized (LOCK) {
                        if (encoder != null) {
                            encoder.init();
                        }
                    }
                }

                synchronized (LOCK) {
                    if (encoder != null) {
                        encoder.encodeBitmap(bitmap);
                    }
                }

                frameCount.addAndGet(1);
            }
        });
    }

    public void enqueue(Runnable runnable) {
        this.runTask(runnable, null);
    }

    /**
     * Two checks are made: one here at submission time, and one inside InitializedDecoratorCommand
     * at execution time, because cancel or close can run while the task is still queued. A task
     * refused here never reaches the executor.
     */
    public void runTask(Runnable runnable, OnCompletionListener l) {
        if (!initialized.get()) {
            if (l != null) {
                l.onComplete(-1);
            }
        } else {
            // With no executor the work runs synchronously on the caller's thread, listener
            // callback included.
            if (this.getExecutor() == null) {
                new InitializedDecoratorCommand(runnable, l).run();
            } else {
                getExecutor().execute(new InitializedDecoratorCommand(runnable, l));
            }
        }
    }

    private ExecutorService getExecutor() {
        return executor;
    }

    /*--- utility methods---*/

    private void markStart() {
        // startTime is only recorded in debug builds, matching logCost, which only reads it in
        // debug builds.
        if (DEBUG) {
            startTime = System.currentTimeMillis();
        }
    }

    private void logCost(String tag) {
        if (DEBUG) {
            long now = System.currentTimeMillis();
            BDLog.d(TAG, tag + " cost time " + (now - startTime) + " ms.");
        }
    }

    private File cacheFile(String name) {
        return new File(cacheDir, name);
    }

    @Override
    public void finish(final OnCompletionListener listener) {
        if (DEBUG) BDLog.d(TAG, "mux");
        this.runTask(new Runnable() {
            @Override
            public void run() {
                // The encoder is ended and released before muxing so the cached MP4 is complete
                // when ffmpeg reads it; it is nulled so clean does not release it again.
                synchronized (LOCK) {
                    if (encoder != null) {
                        encoder.signalEndOfInputStream();
                        encoder.release();
                        encoder = null;
                    }
                }
                /**mix video and voice*/
                logCost("makeVideo ");

                markStart();

                // The muxed result is written to config.gifPath, whatever that path's name
                // suggests.
                muxAudio(cacheFile(videoName).getPath(), config.voicePath, config.gifPath);

                logCost("mixVideoAndAudio frmaes : " + String.valueOf(frameCount));

                if (DEBUG) BDLog.d(TAG, "end encode");

                if (hasWatermark()) {
                    int encodeWidth = config.width;
                    int encodeHeight = config.height;
                    // When config.enabled is set the GIF is encoded at a fixed 222x296 instead of
                    // the configured size.
                    if (config.enabled) {
                        encodeWidth = 222;
                        encodeHeight = 296;
                    }

                    gifCollecter.encodeGif(cacheDir, encodeWidth, encodeHeight, 5, cacheFile(videoName).getPath(), config.watermarkPath, frameCount.get());
                }

                // close clears initialized, so start must be called again before this instance
                // accepts more work.
                close();
            }
        }, listener);

    }

    private void muxAudio(String mp4, String audio, String dist) {
        // Voice counts only if the file exists and is longer than 44 bytes; a 44-byte or smaller
        // file is muxed as if there were no voice.
        boolean hasVoice = audio != null && new File(audio).exists() && new File(audio).length() > 44L;
        List<String> args = new ArrayList<>();

        args.add("ffmpeg");
        args.add("-i");
        args.add(mp4);

        // Without voice the command reduces to ffmpeg -i mp4 -vcodec copy -y dist, which copies
        // the video stream into dist unchanged.
        if (hasVoice) {
            args.add("-i");
            args.add(audio);//声音混录
        }

        args.add("-vcodec");
        args.add("copy");

        if (hasVoice) {
            args.add("-strict");
            args.add("experimental");
        }

        args.add("-y");
        args.add(dist);

        String[] finallyArg = args.toArray(new String[0]);
        FfmpegJni.run(finallyArg);
    }

    @Override
    public void cancel() {
        if (DEBUG) BDLog.d(TAG, "cancel");
        clean();
    }

    private void close() {
        if (DEBUG) BDLog.d(TAG, "close");
        clean();
    }

    private void clean() {
        // Cleared first so tasks already queued on the executor see false and skip their work
        // instead of touching a released encoder or deleted files.
        initialized.set(false);

        synchronized (LOCK) {
            if (encoder != null) {
                try {
                    // A failing release is only logged in debug builds; the finally still drops
                    // the reference so the encoder is never reused.
                    encoder.release();
                } catch (Exception e) {
                    if (Macro.DEBUG) {
                        BDLog.i(e);
                    }
                } finally {
                    encoder = null;
                }
            }
        }
        if (cacheDir != null) {
            // Only entries whose names start with this instance's nanoTime prefix are deleted,
            // including matches found in subdirectories of cacheDir.
            deleteMatching(cacheDir, new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(tempPrefix);
                }
            });
        }
        frameCount.set(0);
    }

    /**
     * Recurses into any directory first, deleting matching children, and only then deletes the
     * entry itself if its own name matches. A missing entry returns true; an existing one that
     * does not match returns false.
     */
    private boolean deleteMatching(final File file, FilenameFilter filter) {
        if (!file.exists()) {
            return true;
        }
        final boolean isDirectory = file.isDirectory();
        if (isDirectory) {
            deleteChildren(file, filter);
        }
        final boolean accepted = filter.accept(file, file.getName());
        if (accepted) {
            return file.delete();
        }
        return false;
    }

    /**
     * Returns true only if every child was deleted; a non-matching child makes it false, which
     * callers here ignore. A null listing (an I/O error) is treated as success.
     */
    private boolean deleteChildren(final File dir, FilenameFilter filter) {
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }
        boolean success = true;
        final File[] files = dir.listFiles();
        if (files == null) {
            return true;
        }
        for (File file : files) {
            boolean result = deleteMatching(file, filter);
            if (!result) {
                success = false;
            }
        }
        return success;
    }

    @Override
    public void destroy() {
    }

    /**
     * 合成视频水印和语音。
     */
    @Override
    public void composeVideo(final File watermarkPath, final File mp4Path, final File mp4File, final boolean isMuxVoice, final File voiceFile, final boolean isLowFps, final OnCompletionListener listener) {

        this.runTask(new Runnable() {
            @Override
            public void run() {
                // Throwing here is caught by InitializedDecoratorCommand and reported as -1 to the
                // listener.
                if (!mp4Path.exists()) {
                    throw new IllegalStateException("video file does not exist");
                }
                // The builder also sets middleFile, the intermediate output that the next steps
                // rename or mux.
                String[] args = buildWatermarkArgs(watermarkPath, mp4Path, isMuxVoice, voiceFile, isLowFps);
                if (args != null) {
                    FfmpegJni.run(args);

                    // With voice requested and present, the watermarked video has its audio
                    // dropped (see -an in the builder) and the voice is muxed in from middleFile;
                    // otherwise middleFile is simply renamed to the target.
                    if (isMuxVoice && voiceFile != null && voiceFile.exists()) {
                        muxAudio(middleFile.getAbsolutePath(), voiceFile.getAbsolutePath(), mp4File.getAbsolutePath());
                    } else {
                        middleFile.renameTo(mp4File);
                    }
                } else {
                    BDLog.e("icespring", "add water mark fail");
                }
            }
        }, listener);

    }

    @Override
    public void addVideoWatermark(final File watermarkPath, final File mp4Path, final File mp4File, final OnCompletionListener listener) {

        this.runTask(new Runnable() {
            @Override
            public void run() {
                if (!mp4Path.exists()) {
                    throw new IllegalStateException("video file does not exist");
                }
                String[] args = buildWatermarkArgsNoLowFps(watermarkPath, mp4Path);
                if (args != null) {
                    FfmpegJni.run(args);
                    middleFile.renameTo(mp4File);
                } else {
                    BDLog.e("icespring", "add water mark fail");
                }
            }
        }, listener);

    }

    /**
     * 构建合成视频水印参数。
     */
    private String[] buildWatermarkArgs(final File watermarkPath, final File mp4Path, final boolean isMuxVoice, final File voiceFile, final boolean isLowFps) {

        if (mp4Path == null || !mp4Path.exists()) {
            return null;
        }

        // The intermediate file has a fixed name in the app's external cache directory, so each
        // call overwrites the previous one.
        middleFile = new File(Global.getContext().getExternalCacheDir(), "middle.mp4");

        String[] finallyArg = new ArrayList<String>() {
            {
                add("ffmpeg");
                add("-i");
                add(mp4Path.getAbsolutePath());
                add("-i");
                add(watermarkPath.getAbsolutePath());

                /**根据帧率要求修改fps*/
                if (isLowFps) {
                    // Placed before the output path, this sets the output rate to 5 frames per
                    // second.
                    add("-r");
                    add("5");
                }

                add("-filter_complex");
                // overlay=0:0 draws the second input, the watermark, over the video with its
                // top-left corner at the video's top-left corner.
                add("overlay=0:0");
                add("-codec:a");
                add("copy");
                // Adds -an unless voice is requested and the voice file is missing. Example:
                // isMuxVoice true with an existing voice file gives -an, and muxAudio adds the
                // voice later; isMuxVoice true with no voice file keeps the original audio through
                // -codec:a copy.
                if (!isMuxVoice || (voiceFile != null && voiceFile.exists())) {
                    add("-an");
                }
                add("-preset");
                add("ultrafast");
                add("-y");
                add(middleFile.getAbsolutePath());
            }
        }.toArray(new String[0]);
        return finallyArg;
    }

    /**
     * Same command as buildWatermarkArgs without the frame-rate and audio-dropping options, so
     * original audio is copied through.
     */
    private String[] buildWatermarkArgsNoLowFps(final File watermarkPath, final File mp4Path) {

        if (mp4Path == null || !mp4Path.exists()) {
            return null;
        }

        middleFile = new File(Global.getContext().getExternalCacheDir(), "middle.mp4");

        String[] finallyArg = new ArrayList<String>() {
            {
                add("ffmpeg");
                add("-i");
                add(mp4Path.getAbsolutePath());
                add("-i");
                add(watermarkPath.getAbsolutePath());


                add("-filter_complex");
                add("overlay=0:0");
                add("-codec:a");
                add("copy");

                add("-preset");
                add("ultrafast");
                add("-y");
                add(middleFile.getAbsolutePath());
            }
        }.toArray(new String[0]);
        return finallyArg;
    }

    @Override
    public void mixAudio(String videoPath, final String picPath, final OnCompletionListener listener) {
        // Despite its name, this only extracts a thumbnail. A missing video is reported as -1 at
        // once, without going through runTask.
        File mp4File = new File(videoPath);
        if (mp4File.exists()) {

            extractThumb(mp4File, picPath, listener);

        } else {
            listener.onComplete(-1);
        }
    }

    /**
     * 抽取缩略图。
     */
    private void extractThumb(final File mp4File, final String thumbPath, final OnCompletionListener listener) {
        this.runTask(new Runnable() {
            @Override
            public void run() {
                FfmpegJni.run(buildThumbArgs(mp4File, thumbPath));
            }
        }, listener);
    }

    /**
     * 构建抽取缩略图参数。
     */
    private String[] buildThumbArgs(final File mp4File, final String thumbPath) {
        if (mp4File == null || !mp4File.exists()) {
            return null;
        }
        String[] finallyArg = new ArrayList<String>() {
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
        }.toArray(new String[0]);
        return finallyArg;
    }

    @Override
    public void encodeVideo(final int fps, final int width, final int height, final File mp4File, final File gifFile, final OnCompletionListener listener) {

        this.runTask(new Runnable() {
            @Override
            public void run() {
                File cacheFile = cacheFile(paletteName);
                // The palette file is created if absent so its path exists before ffmpeg writes to
                // it; runGifEncode deletes it afterwards.
                if (!cacheFile.exists()) {
                    FileUtils.forceCreateFile(cacheFile);
                }
                String paletteFile = cacheFile.getPath();

                // Two passes: palettegen first builds a colour palette from the video, then
                // runGifEncode maps the frames onto it.
                runPaletteGen(fps, width, height, mp4File.getPath(), paletteFile);

                runGifEncode(fps, width, height, mp4File.getPath(), paletteFile, gifFile.getPath());
            }
        }, listener);

    }

    @Override
    public void finishGif(final int fps, final int size, final File file, final OnCompletionListener listener) {
        this.runTask(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (encoder != null) {
                        encoder.signalEndOfInputStream();
                        encoder.release();
                        encoder = null;
                    }
                }

                try {
                    // Copies the raw cached video to config.gifPath; on failure the instance is
                    // closed and the rethrown exception makes the decorator report -1.
                    FileUtils.copyFile(cacheFile(videoName).getAbsolutePath(), config.gifPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    close();
                    throw new IllegalStateException(e);
                }

                File cacheFile = cacheFile(paletteName);
                if (!cacheFile.exists()) {
                    FileUtils.forceCreateFile(cacheFile);
                }
                String paletteFile = cacheFile.getPath();

                // Uses the frame rate and size from the config given to start, not the fps and
                // size arguments of this method.
                runPaletteGen(config.frameRate, config.width, config.height, cacheFile(videoName).getPath(), paletteFile);

                runGifEncode(config.frameRate, config.width, config.height, cacheFile(videoName).getPath(), paletteFile, file.getPath());

                close();
            }
        }, listener);
    }

    @Override
    public void addGifWatermark(File GifWatermarkPath, File gifPath, File gifFile, OnCompletionListener listener) {
        this.runTask(new Runnable() {
            @Override
            public void run() {
                if (!gifPath.exists()) {
                    throw new IllegalStateException("gif file does not exist");
                }
                String[] args = buildGifWatermarkArgs(GifWatermarkPath, gifPath, gifFile);
                if (args != null) {
                    FfmpegJni.run(args);
                } else {
                    BDLog.e("icespring", "add gif water mark fail");
                }
            }
        }, listener);

    }

    /**
     * 构建Gif水印参数。
     */
    private String[] buildGifWatermarkArgs(final File GifWatermarkPath, final File gifPath, final File gifFile) {

        // Returns null for a missing GIF, which the task then only logs.
        if (gifPath == null || !gifPath.exists()) {
            return null;
        }

        String[] finallyArg = new ArrayList<String>() {
            {
                add("ffmpeg");
                add("-i");
                add(gifPath.getAbsolutePath());
                add("-i");
                add(GifWatermarkPath.getAbsolutePath());


                add("-filter_complex");
                add("overlay=0:0");
                add("-codec:a");
                add("copy");

                add("-preset");
                add("ultrafast");
                add("-y");
                add(gifFile.getAbsolutePath());
            }
        }.toArray(new String[0]);
        return finallyArg;

    }

    /**
     * Only the input and palette paths affect this command; the fps, width and height parameters
     * are not placed in it.
     */
    private void runPaletteGen(final int fps, final int width, final int height,
                               final String mp4File, final String paletteFile) {
        List<String> args = new ArrayList<>();

        args.add("ffmpeg");
        args.add("-pix_fmt");
        args.add("rgb24");
        args.add("-i");
        args.add(mp4File);
        args.add("-vf");
        args.add("palettegen=stats_mode=single");

        args.add("-preset");
        args.add("ultrafast");
        args.add("-y");
        args.add(paletteFile);

        String[] finallyArg = args.toArray(new String[0]);
        FfmpegJni.run(finallyArg);
    }

    private void runGifEncode(final int fps, final int width, final int height,
                              final String mp4File, final String paletteFile, final String gifFile) {
        List<String> args = new ArrayList<>();

        args.add("ffmpeg");
        args.add("-pix_fmt");
        args.add("rgb24");
        // Given before -i, this sets the frame rate at which the MP4 input is read.
        args.add("-r");
        args.add(String.valueOf(fps));
        args.add("-i");
        args.add(mp4File);
        args.add("-i");
        args.add(paletteFile);
        // -fs caps the output GIF at 0.95 MB, so ffmpeg stops writing once that size is reached.
        args.add("-fs");
        args.add("0.95M");
        args.add("-lavfi");
        args.add("paletteuse");
        args.add("-f");
        args.add("gif");
        args.add("-preset");
        args.add("ultrafast");
        args.add("-s");
        // Output size as WIDTHxHEIGHT, for example 240 and 320 give "240x320".
        args.add(String.format("%dx%d", width, height));
        args.add("-y");
        args.add(gifFile);

        String[] finallyArg = args.toArray(new String[0]);
        FfmpegJni.run(finallyArg);

        // The palette is removed after each encode, so the next encode must generate a new one.
        File file = new File(paletteFile);
        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * Wraps a task so it checks initialized again when it actually runs, and turns its outcome
     * into a single listener call: 0 on normal return, -1 when skipped or when it throws an
     * Exception.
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
            if (!initialized.get()) {
                if (listener != null) {
                    listener.onComplete(-1);
                }
            } else {
                try {
                    runnable.run();
                } catch (Exception e) {
                    if (DEBUG) {
                        BDLog.logException(TAG, e);
                    }

                    if (listener != null) {
                        listener.onComplete(-1);
                    }

                    // Returning here keeps the listener from also receiving 0 after it was told
                    // -1.
                    return;
                }
                if (listener != null) {
                    listener.onComplete(0);
                }
            }
        }
    }
}
