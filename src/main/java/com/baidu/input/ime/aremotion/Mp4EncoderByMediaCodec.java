/*
 * Records bitmaps into an MP4 through MediaCodecEncoder and post-processes videos with ffmpeg
 * commands. start creates the encoder and sets the running flag. addFrame, finish, encodeFiles and
 * encodePaths queue work on a shared executor, wrapped in InitializedDecoratorCommand, which
 * reports -1 or 0. The encoder field is guarded by a class-wide static lock, which
 * FinishEncodeTask also takes. finish ends the stream, mixes optional audio into the output and
 * then calls close, which clears running and deletes this instance's prefixed cache files, so
 * later submissions fail until start runs again.
 */
package com.baidu.input.ime.aremotion;

import com.baidu.input.emotion.type.ar.armake.OnCompletionListener;

import android.annotation.TargetApi;
import android.graphics.Bitmap;

import com.baidu.input.FfmpegJni;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.ime.aremotion.mediacodec.MediaCodecEncoder;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(18)
public class Mp4EncoderByMediaCodec implements IEncoder {
    /**
     * Holds this instance's temporary files, and clean deletes only the entries whose names start
     * with filePrefix.
     */
    final private File cacheDir;
    private final String TAG = getClass().getName();
    /**
     * The lock is static, so it is shared by every instance and by FinishEncodeTask, and every
     * read or replacement of encoder in this class happens inside it.
     */
    static final Object lock = new Object();
    /**
     * Null before start, when start got a null config, and after finish or clean, so every use
     * checks for null under the lock.
     */
    MediaCodecEncoder encoder;
    final String videoName;
    final String paletteName;
    private final String filePrefix;
    /**
     * Zero means no frame has been encoded yet, so the next addFrame creates the video file and
     * initializes the encoder first.
     */
    private AtomicInteger frameCount = new AtomicInteger(0);
    Config config;
    /**
     * Set by start and cleared by clean, and checked both when work is submitted and again when it
     * runs.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    Mp4EncoderByMediaCodec(File dir) {
        cacheDir = dir;
        // The creation time in milliseconds becomes a shared prefix, so for prefix P the files are
        // P_video.mp4 and P_palette.png, and clean can find both by name.
        filePrefix = String.valueOf(System.currentTimeMillis());
        videoName = filePrefix + "_video.mp4";
        paletteName = filePrefix + "_palette.png";
    }

    @Override
    public void start(Config config) {
        this.config = config;
        running.set(true);
        // Resetting the count makes the first addFrame after start redo the file setup and encoder
        // init.
        frameCount.set(0);
        // With a null config no encoder is built: frames are then dropped by the null checks, and
        // finish skips muxing.
        if (null != config) {
            synchronized (lock) {
                encoder = new MediaCodecEncoder(config.width, config.height, 2_000_000, config.frameRate, 10, getCacheFile(videoName).getPath());
            }
        }
    }

    @Override
    public void addFrame(final Bitmap bitmap) {
        submit(new Runnable() {
            @Override
            public void run() {
                // On the first frame only, the empty video file is created in the cache directory
                // and the encoder is initialized before any bitmap is encoded.
                if (frameCount.get() == 0) {
                    File videoFile = getCacheFile(videoName);
                    FileUtils.forceCreateFile(videoFile);
                    prepareOutput();
                    synchronized (lock) {
                        if (null != encoder) {
                            encoder.init();
                        }
                    }
                }
                synchronized (lock) {
                    if (null != encoder) {
                        encoder.encodeBitmap(bitmap);
                    }
                }
                frameCount.addAndGet(1);
            }
        });
    }

    /**
     * Wraps queued work so that its listener hears exactly one result. It reports -1 if running
     * was cleared before the work started or if the work threw, and 0 if the work returned
     * normally.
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
            // Checked again at run time because cancel or close may have run after submission, in
            // which case the wrapped work is skipped.
            if (!running.get()) {
                if (null != listener) {
                    listener.onComplete(-1);
                }
            } else {
                try {
                    runnable.run();
                } catch (Exception e) {
                    if (null != listener) {
                        listener.onComplete(-1);
                    }
                    // Returning early keeps the listener from also being told 0 after the -1.
                    return;
                }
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
     * When not running, it rejects at once with -1 on the caller's thread; otherwise the result
     * arrives later from the executor thread. A null callback is allowed on both paths.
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

    final File getCacheFile(String name) {
        return new File(cacheDir, name);
    }

    /**
     * Ends and releases the encoder under the lock, then mixes the cached video with the audio
     * file named by config.label into config.outputPath. close must run last, because it deletes
     * the prefixed cache video that muxAudio reads and it clears running.
     */
    @Override
    public void finish(final OnCompletionListener callback) {
        submitWithCallback(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (null != encoder) {
                        encoder.signalEndOfInputStream();
                        encoder.release();
                        encoder = null;
                    }
                }
                // 音视频混流
                logStage("makeVideo ");
                prepareOutput();
                if (null != config) {
                    muxAudio(getCacheFile(videoName).getPath(), config.label,
                            config.outputPath);
                }
                logStage("mixVideoAndAudio frmaes : " + frameCount);
                close();
            }
        }, callback);

    }

    /**
     * Audio is mixed in only when audioPath is non-null, exists and is longer than 44 bytes;
     * otherwise the video stream is just copied to outputPath. With audio the command reads ffmpeg
     * -i video -i audio -vcodec copy -strict experimental -y out, where -y overwrites an existing
     * output.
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

    /**
     * Package-visible so that FinishEncodeTask can end the session, and it behaves the same as
     * cancel.
     */
    final void close() {
        clean();
    }

    /**
     * Clears running first so that queued work reports -1 instead of running. It then releases the
     * encoder under the lock, logging any release error and nulling the field either way. Last, it
     * deletes the prefixed cache files and resets the frame count.
     */
    private void clean() {
        running.set(false);

        synchronized (lock) {
            if (null != encoder) {
                try {
                    encoder.release();
                } catch (Exception e) {
                    BDLog.i(e);
                } finally {
                    encoder = null;
                }
            }
        }
        if (null != cacheDir) {
            // deleteMatching also tests cacheDir's own name, so the directory itself is removed
            // only if that name starts with the prefix.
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
     * Works depth-first, so a directory's children are handled before the directory itself, and a
     * matching directory can be removed once it is empty. Returns true for a missing path, false
     * for a non-matching name, and otherwise the result of File.delete.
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
     * Returns false when root is not an existing directory and true when listFiles gives null.
     * Otherwise it returns false if any child's deleteMatching failed, and a non-matching child
     * counts as a failure.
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
     * Overlays watermarkPath onto mp4Path, writing the result to middleFile. It then either muxes
     * that file with audioPath into outputFile, only when needAudio is set and the audio file
     * exists, or renames middleFile to outputFile. A missing MP4 throws, and the decorator reports
     * that as -1.
     */
    @Override
    public void encodeFiles(final File watermarkPath, final File mp4Path,
                            final File outputFile,
                            final boolean needAudio, final File audioPath,
                            final boolean refresh,
                            final OnCompletionListener finishCallback) {
        submitWithCallback(new Runnable() {
            @Override
            public void run() {
                if (!mp4Path.exists()) {
                    throw new IllegalStateException("mp4 file missing");
                } else {
                    // Building the command also assigns middleFile, which the lines below read.
                    String[] cmd = buildWatermarkCommand(watermarkPath, mp4Path, needAudio, audioPath, refresh);
                    if (null != cmd) {
                        FfmpegJni.run(cmd);
                        if (needAudio && null != audioPath && audioPath.exists()) {
                            muxAudio(middleFile.getAbsolutePath(), audioPath.getAbsolutePath(), outputFile.getAbsolutePath());
                        } else {
                            //重命名即可
                            middleFile.renameTo(outputFile);
                        }
                    } else {
                        BDLog.e("watermark", "add water mark fail");
                    }
                }
            }
        }, finishCallback);
    }

    /**
     * Always middle.mp4 in the app's external cache directory, so every call writes the same path,
     * and each buildWatermarkCommand reassigns it.
     */
    private File middleFile;


    /**
     * Returns null when mp4Path is null or missing. The image is overlaid at the top-left corner,
     * and refresh adds an output rate of 5. -an drops audio when needAudio is false or an external
     * audio file exists. So with needAudio true and audioPath null, no -an is added and -codec:a
     * copy keeps the source audio.
     */
    private String[] buildWatermarkCommand(final File watermarkPath, final File mp4Path, final boolean needAudio, File audioPath, final boolean refresh) {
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
                    if (!needAudio || (null != audioPath && audioPath.exists())) {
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
     * Checks the MP4 on the caller's thread and reports -1 synchronously through callback when the
     * file is missing; otherwise the thumbnail extraction is queued.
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
     * Returns null for a null or missing MP4. Otherwise it writes an image2 output to thumbPath,
     * scaled to 300x400, with the output duration limited to 0.001 seconds.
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
     * First GIF pass: palettegen with stats_mode=single writes a palette image to palettePath,
     * overwriting it with -y. encodeGif reads and then deletes that file, so this must run first
     * each time.
     */
    void generatePalette(int fps, int width, int height, final String videoPath, final String palettePath) {
        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-pix_fmt");
        list.add("rgb24");
        list.add("-i");
        list.add(videoPath);
        list.add("-vf");
        list.add("palettegen=stats_mode=single");
        list.add("-preset");
        list.add("ultrafast");

        list.add("-y");
        list.add(palettePath);
        FfmpegJni.run(list.toArray(new String[0]));

    }

    /**
     * Second pass: paletteuse maps the video through the palette at fps and scales it to width x
     * height, so 240 and 320 give -s 240x320. -fs stops writing once the output reaches 0.95M. The
     * palette is deleted afterwards, so the next GIF needs a fresh generatePalette.
     */
    final void encodeGif(int fps, int width, int height, final String videoPath, final String palettePath, final String gifPath) {
        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-pix_fmt");
        list.add("rgb24");
        list.add("-r");
        list.add(String.valueOf(fps));
        list.add("-i");
        list.add(videoPath);
        list.add("-i");
        list.add(palettePath);
        list.add("-fs");
        list.add("0.95M");
        list.add("-lavfi");
        list.add("paletteuse");
        list.add("-f");
        list.add("gif");
        list.add("-preset");
        list.add("ultrafast");
        list.add("-s");
        list.add(String.format("%dx%d", width, height));
        list.add("-y");
        list.add(gifPath);

        FfmpegJni.run(list.toArray(new String[0]));

        File file = new File(palettePath);
        if (file.exists()) {
            file.delete();
        }
    }

}
