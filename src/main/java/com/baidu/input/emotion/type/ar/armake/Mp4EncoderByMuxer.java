/*
 * Turns a stream of bitmaps into an MP4 through the native FfmpegJni muxer, and runs ffmpeg
 * command lines for audio muxing, watermarking, thumbnails and GIF conversion. start() stores the
 * config and sets the ready flag. addFrame() queues each bitmap, and the first one opens the muxer
 * on a session temp file in cacheDir. finish() closes the muxer, adds audio, optionally builds a
 * GIF, then deletes the session files. Every task goes through execute(), which runs it on the
 * supplied executor or on the calling thread and reports 0 or -1 to an OnCompletionListener; all
 * queued tasks share the ready flag and the frame counter.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.input.FfmpegJni;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.pub.ImeBaseGlobal;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class Mp4EncoderByMuxer implements IEncoder {

    private final String TAG = getClass().getName();
    /**
     * Static, so FfmpegJni muxing calls from every instance (start, add frame, finish and the
     * audio mux) are serialized through this one monitor.
     */
    private final static Object lock = new Object();

    private final static boolean debugEnabled = Macro.DEBUG;
    private final File cacheDir;
    /**
     * Taken from System.nanoTime() at construction. Every temp file of this instance begins with
     * it, which lets clean() delete only this session's files from a shared cache directory.
     */
    private final String sessionPrefix;
    private final ExecutorService executor;
    private final String videoFileName;

    Mp4EncoderByMuxer(File cacheDir, ExecutorService executor) {
        this.cacheDir = cacheDir;
        this.executor = executor;
        sessionPrefix = String.valueOf(System.nanoTime());
        videoFileName = sessionPrefix + "_video.mp4";
    }


    private Config config;
    /**
     * Index of the next frame. A value of 0 means the native muxer has not been opened for this
     * session, so the next queued frame opens it. start() and clean() reset it to 0.
     */
    private AtomicInteger frameCount = new AtomicInteger(0);
    /**
     * Gate for all queued work: start() sets it and clean() clears it. While it is false,
     * execute() and the decorator answer listeners with -1 instead of running the task.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);

    /**
     * Must come before addFrame() and finish(): queued tasks read config, and they are refused
     * until ready is set here.
     */
    @Override
    public void start(Config config) {
        this.config = config;
        frameCount.set(0);
        ready.set(true);
        if (debugEnabled) {
            BDLog.i(TAG, "init");
        }
    }

    private GifCollecter gifCollecter = new GifCollecter();

    /**
     * Frames are also collected for a GIF, but only when the config carries a non-empty
     * watermarkPath; config is set by start(), which precedes any task that runs.
     */
    private boolean hasGifOutput(){
        return !TextUtils.isEmpty(config.watermarkPath);
    }

    @Override
    public void addFrame(Bitmap bitmap) {
        post(new Runnable() {
            @Override
            public void run() {
                if (hasGifOutput()) {
                    gifCollecter.addFrame(frameCount.get(), bitmap);
                }
                synchronized (lock) {
                    // First frame of the session: create the temp video under cacheDir and open
                    // the native muxer with a fixed 4000000 argument and the config's frame rate
                    // and size, before the frame itself is added.
                    if (frameCount.get() == 0) {
                        File file = cacheFile(videoFileName);
                        FileUtils.forceCreateFile(file);
                        if (debugEnabled) {
                            BDLog.i(TAG, "start encode");
                        }
                        markStartTime();
                        List<String> commands = new ArrayList<>();
                        commands.add("ffmpeg");
                        commands.add(file.getPath());
                        FfmpegJni.muxingStart(commands.toArray(new String[0]),  4000000,
                                config.frameRate, config.width, config.height);
                    }
                    // The current count is the frame's index, so frames are numbered 0, 1, 2 in
                    // the order the tasks run; incrementing under the lock keeps index and count
                    // in step.
                    FfmpegJni.muxingAddFrame(frameCount.get(), bitmap);
                    frameCount.addAndGet(1);
                }
            }
        });
    }

    public void post(Runnable runnable) {
        execute(runnable, null);
    }

    /**
     * Rejects with -1 at once when not ready. Otherwise it wraps the task so readiness is checked
     * again when the task actually runs. With no executor the task runs on the caller's thread,
     * and the listener fires before execute returns.
     */
    public void execute(Runnable runnable, OnCompletionListener listener) {
        if (!ready.get()) {
            if (listener != null) {
                listener.onComplete(-1);
            }
            return;
        }
        if (getExecutor() == null) {
            new InitializedDecoratorCommand(runnable, listener).run();
        } else {
            getExecutor().execute(new InitializedDecoratorCommand(runnable, listener));
        }
    }

    private ExecutorService getExecutor() {
        return executor;
    }

    private long start;

    private void markStartTime() {
        if (debugEnabled) {
            start = System.currentTimeMillis();
        }
    }

    private void logCost(String msg) {
        if (debugEnabled) {
            long now = System.currentTimeMillis();
            BDLog.i(TAG, msg + " cost time " + (now - start) + " ms.");
        }
    }


    private File cacheFile(String name) {
        return new File(cacheDir, name);
    }

    /**
     * Closes the native muxer, muxes the temp video with config.voicePath into config.gifPath,
     * optionally encodes the GIF, then close() clears ready and deletes the session files. The
     * order matters: the audio mux and the GIF step both read the temp video, so cleanup has to
     * come last. Afterwards tasks are refused until start() is called again.
     */
    @Override
    public void finish(OnCompletionListener listener) {
        if (debugEnabled) {
            BDLog.i(TAG, "mux");
        }
        execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    FfmpegJni.muxingFinish();
                    logCost("makeVideo");
                    markStartTime();
                    muxAudio(cacheFile(videoFileName).getPath(), config.voicePath, config.gifPath);
                    logCost("mixVideoAndAudio");
                    if (debugEnabled){
                        BDLog.i(TAG, "end encode");
                    }
                }
                if (hasGifOutput()) {
                    gifCollecter.encodeGif(cacheDir, config.width, config.height, 5, cacheFile(videoFileName).getPath(), config.watermarkPath, frameCount.get());
                }
                close();
            }
        }, listener);
    }

    /**
     * Builds one ffmpeg command that copies the video stream without re-encoding, adds the audio
     * input only when the file passes the size check, and overwrites the output with -y. Example:
     * a 44-byte voice file yields just -i video -vcodec copy -y output.
     */
    private void muxAudio(String videoPath, String audioPath, String output) {
        boolean hasAudio = false;
        if (audioPath != null) {
            File audio = new File(audioPath);
            // a file of header size or less carries no audio samples
            hasAudio = audio.exists() && audio.length() > 44;
        }
        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(videoPath);
        if (hasAudio) {
            commands.add("-i");
            commands.add(audioPath);
        }
        commands.add("-vcodec");
        commands.add("copy");
        if (hasAudio) {
            // Added only when there is an audio input; it lets ffmpeg use codecs it marks
            // experimental.
            commands.add("-strict");
            commands.add("experimental");
        }
        commands.add("-y");
        commands.add(output);
        FfmpegJni.run(commands.toArray(new String[0]));
    }

    @Override
    public void cancel() {
        clean();
    }

    @Override
    public void destroy() {

    }

    private void close() {
        clean();
    }

    /**
     * Clears ready first, so tasks still waiting in the queue report -1 rather than touch files
     * that are being deleted.
     */
    private void clean() {
        ready.set(false);
        if (cacheDir != null) {
            deleteMatching(cacheDir, new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(sessionPrefix);
                }
            });
        }
        frameCount.set(0);
    }

    /**
     * Deletes entries whose names pass the filter, recursively. A directory is always descended
     * into, so matching files inside a non-matching directory are removed while the directory
     * itself stays. A missing root counts as success and a rejected root as failure.
     */
    private boolean deleteMatching(File root, FilenameFilter filter) {
        if (!root.exists()) {
            return true;
        }
        if (root.isDirectory()) {
            deleteChildren(root, filter);
        }
        return filter.accept(root, root.getName()) && root.delete();
    }

    private boolean deleteChildren(File directory, FilenameFilter filter) {
        boolean success = true;

        if (!directory.exists() || !directory.isDirectory()) {
            return false;
        }

        File[] files = directory.listFiles();

        // listFiles() returns null on an I/O error; that case is treated as nothing to delete.
        if (files == null) {
            return true;
        }

        for (File child : files) {
            if (!deleteMatching(child, filter)) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Intermediate result of the watermark pass: set by buildWatermarkCommand and read afterwards
     * by the task in composeVideo.
     */
    private File middleFile;

    /**
     * Overlays the watermark at the top-left of mp4Path into middle.mp4 in the external cache. It
     * then either muxes voiceFile into output or, when there is no voice file, renames the
     * intermediate to output. A missing mp4Path is reported as -1 before anything is queued.
     */
    @Override
    public void composeVideo(final File watermarkPath, final File mp4Path, final File output, final boolean isMuxVoice,
                             final File voiceFile, final boolean isLowFps, final OnCompletionListener listener) {
        if (!mp4Path.exists()) {
            listener.onComplete(-1);
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                String[] commands = buildWatermarkCommand(watermarkPath, mp4Path, isMuxVoice, voiceFile, isLowFps);
                if (commands != null) {
                    FfmpegJni.run(commands);
                    if (voiceFile != null && voiceFile.exists()) {
                        muxAudio(middleFile.getAbsolutePath(), voiceFile.getAbsolutePath(), output.getAbsolutePath());
                    } else {
                        middleFile.renameTo(output);
                    }
                } else {
                    Log.e("armaker", "add water mark fail");
                }
            }
        }, listener);
    }

    @Override
    public void addVideoWatermark(File watermarkPath, File mp4Path, File output, OnCompletionListener listener) {

    }

    private String[] buildWatermarkCommand(File watermarkPath, File mp4Path, boolean isMuxVoice, File voiceFile, boolean isLowFps) {
        if (mp4Path == null || !mp4Path.exists()) {
            return null;
        }
        middleFile = new File(ImeBaseGlobal.getContext().getExternalCacheDir(), "middle.mp4");
        return new ArrayList<String>() {
            {
                add("ffmpeg");
                add("-i");
                add(mp4Path.getAbsolutePath());
                add("-i");
                add(watermarkPath.getAbsolutePath());
                // Sets the output to 5 frames per second for the low-fps variant.
                if (isLowFps) {
                    add("-r");
                    add("5");
                }
                add("-filter_complex");
                add("overlay=0:0");
                add("-codec:a");
                add("copy");
                // Original audio is dropped when voice muxing is off, or when a separate voice
                // file will be muxed next; it is kept only when isMuxVoice is set and no voice
                // file exists.
                if (!isMuxVoice || (voiceFile != null && voiceFile.exists())){
                    add("-an");
                }
                add("-preset");
                add("ultrafast");
                add("-y");
                add(middleFile.getAbsolutePath());
            }
        }.toArray(new String[]{});
    }

    /**
     * Writes a cover image for mp4Path to coverPath. A missing mp4Path gives -1 at once; otherwise
     * the thumbnail command runs through execute().
     */
    @Override
    public void mixAudio(String mp4Path, String coverPath, OnCompletionListener listener) {
        File file = new File(mp4Path);
        if (file.exists()) {
            extractThumbnailFromFile(file, coverPath, listener);
        } else {
            listener.onComplete(-1);
        }
    }

    private void extractThumbnailFromFile(final File mp4File, final String bitmapName, OnCompletionListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                String[] commands = buildThumbnailCommand(mp4File, bitmapName);
                FfmpegJni.run(commands);
            }
        }, listener);
    }

    /**
     * -f image2 with -t 0.001 writes only the opening frame as a single image, scaled to 300x400;
     * a missing input yields null.
     */
    private String[] buildThumbnailCommand(File mp4File, String bitmapName) {
        if (mp4File == null || !mp4File.exists()) {
            return null;
        }
        return new ArrayList<String>() {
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
                add(bitmapName);
            }
        }.toArray(new String[]{});
    }

    /**
     * Converts mp4File to gifFile at width x height, with rgb24 pixels and 10 frames per second.
     * When the input is missing the run is skipped, but the listener still receives 0.
     */
    @Override
    public void encodeVideo(int mode, int width, int height, final File mp4File, final File gifFile, OnCompletionListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                String[] commands = buildGifCommand(width, height, mp4File, gifFile);
                if (commands != null) {
                    FfmpegJni.run(commands);
                }
            }
        }, listener);
    }

    @Override
    public void finishGif(int width, int height, final File gifFile, OnCompletionListener listener) {

    }

    private String[] buildGifCommand(final int width, final int height, File mp4File, File gifFile) {
        if (mp4File == null || !mp4File.exists()) {
            return null;
        }
        return new ArrayList<String>() {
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
        }.toArray(new String[]{});
    }

    /**
     * Overlays the watermark at the top-left of gifFile into output; a missing gifFile is reported
     * as -1 before anything is queued.
     */
    @Override
    public void addGifWatermark(final File watermarkPath, final File gifFile, final File output, OnCompletionListener listener) {
        if (!gifFile.exists()) {
            listener.onComplete(-1);
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                String[] commands = buildGifWatermarkCommand(watermarkPath, gifFile, output);
                if (commands != null) {
                    FfmpegJni.run(commands);
                } else {
                    Log.e("armaker", "add gif water mark fail");
                }
            }
        }, listener);
    }

    private String[] buildGifWatermarkCommand(File watermarkPath, File gifFile, File output) {
        if (gifFile == null || !gifFile.exists()) {
            return null;
        }

        return new ArrayList<String>() {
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
                add(output.getAbsolutePath());
            }
        }.toArray(new String[]{});
    }


    /**
     * Runs on the executor thread. It checks ready again because cancel() or finish() may have
     * cleared it since submission, then reports 0 once the task returns. FfmpegJni results are not
     * inspected, so 0 only means the task ran to its end.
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

}
