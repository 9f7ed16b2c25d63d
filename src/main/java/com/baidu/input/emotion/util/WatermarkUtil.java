/*
 * Stamps the watermark drawable onto one captured emoji and writes the result to a UUID-named file
 * in the emoji directory, with an extension chosen by the type given at construction. Each public
 * add call hands work to the IO executor and reports through WatermarkListener via
 * HandlerUtils.getExecutor(). The PNG path composes source and watermark in-process on a 360x480
 * canvas. The GIF and MP4 paths first write a transparent overlay PNG of the target size to a
 * shared cache file, then pass it with the source to an IEncoder. The decoded watermark is held
 * weakly and decoded again once collected.
 */
package com.baidu.input.emotion.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.Toast;

import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.type.ar.armake.EncoderFactory;
import com.baidu.input.emotion.type.ar.armake.IEncoder;
import com.baidu.input.manager.FilesManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

public class WatermarkUtil {

    /**
     * Cache file recorded for the PNG path; it has the same cache path as videoWatermarkFile.
     */
    private File pngWatermarkFile;
    /**
     * The bitmap may be collected between calls; refreshPngWatermark decodes it again when get()
     * is null.
     */
    private WeakReference<Bitmap> pngWatermarkRef;
    private ReferenceQueue<Bitmap> pngRefQueue = new ReferenceQueue<>();


    /**
     * Overlay file handed to the encoder; drawWatermarkFile rewrites it for each GIF or MP4 job at
     * that job's size.
     */
    private File videoWatermarkFile;
    private WeakReference<Bitmap> videoWatermarkRef;
    private ReferenceQueue<Bitmap> videoRefQueue = new ReferenceQueue<>();

    private Context context;
    /**
     * Selects both the output extension and which add method does any work: 257 is png, 258 is mp4
     * and 259 is gif.
     */
    private int type;
    /**
     * Fixed at construction, so every job on one instance writes to the same output file.
     */
    private String outputPath;
    private final ExecutorService executor;

    public WatermarkUtil(Context context, int type) {
        this.context = context;
        this.type = type;
        executor = RxUtils.getIoExecutor();
        String emojiName = UUID.randomUUID().toString();
        // With emoji dir D, UUID U and type 258 the path is D + U + ".mp4"; an unmatched type
        // gives no extension.
        outputPath = AREmojiManager.getInstance(context).getEmojiDir() + emojiName + getExtension(type);
        // On a fresh instance both references are null, so the matching bitmap is always decoded
        // here. The refresh methods dereference their reference without a null check, and each is
        // reached only for the type that prepared it.
        if (type == 257) {
            if (pngWatermarkRef == null || pngWatermarkRef.get() == null) {
                preparePngWatermark();
            }
        }
        if (type == 258 || type == 259) {
            if (videoWatermarkRef == null || videoWatermarkRef.get() == null) {
                prepareVideoWatermark();
            }
        }
    }

    /**
     * Decodes the drawable and records the cache file path; the bitmap is held only weakly, so it
     * may be gone before first use.
     */
    private void preparePngWatermark() {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.aremotion_watermark_hd);
        pngWatermarkFile = new File(FilesManager.getInstance().getCachePath("ar_emotion_cache") + "aremotion_watermark.png");
        pngWatermarkRef = new WeakReference<>(bitmap, pngRefQueue);
    }

    private void prepareVideoWatermark() {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.aremotion_watermark_hd);
        videoWatermarkFile = new File(FilesManager.getInstance().getCachePath("ar_emotion_cache") + "aremotion_watermark.png");
        videoWatermarkRef = new WeakReference<>(bitmap, videoRefQueue);
    }

    /**
     * The three add methods return at once, and the matching OnThread method runs on the IO
     * executor. Calling one that does not match type produces no listener call.
     */
    public void addPngWatermark(String sourcePath, WatermarkUtil.WatermarkListener listener) {
        executor.execute(() -> addPngWatermarkOnThread(sourcePath, listener));
    }

    public void addGifWatermark(String sourcePath, WatermarkUtil.WatermarkListener listener) {
        executor.execute(() -> addGifWatermarkOnThread(sourcePath, listener));
    }

    public void addMp4Watermark(String sourcePath, WatermarkUtil.WatermarkListener listener) {
        executor.execute(() -> addMp4WatermarkOnThread(sourcePath, listener));
    }

    private void addPngWatermarkOnThread(String sourcePath, WatermarkListener listener) {
        if (type == 257) {
            File file = new File(sourcePath);
            if (!file.exists()) {
                HandlerUtils.getExecutor().execute(()->listener.onWatermarkFailed(type));
                return;
            }
            // The output is always 360x480, and the source is stretched to fill it whatever its
            // aspect ratio.
            Bitmap bg = Bitmap.createBitmap(360, 480, Bitmap.Config.ARGB_8888);
            Bitmap sourceBitmap = BitmapFactory.decodeFile(sourcePath);
            if(sourceBitmap != null) {
                Bitmap watermark = refreshPngWatermark();
                Rect rectBg = new Rect(0, 0, 360, 480);
                // The watermark keeps its native size and sits top-right with a 4% right margin
                // and a 0.67% top margin. For a 100x40 watermark: left (int)(360-100-14.4)=245,
                // top (int)3.216=3, right (int)345.6=345, bottom 43.
                Rect rectWaterMark = new Rect((int) (360 - watermark.getWidth() - 360 * 0.04f), (int) (480 * 0.0067f),
                        (int) (360 - 360 * 0.04f), (int) (480 * 0.0067f) + watermark.getHeight());
                Canvas canvas = new Canvas(bg);
                canvas.drawBitmap(sourceBitmap, null, rectBg, null);
                canvas.drawBitmap(watermark, null, rectWaterMark, null);
                // Overwrites outputPath; on IOException the listener gets a failure and no success
                // is posted.
                try (OutputStream out = FileUtils.openOutputStream(outputPath, false)) {
                    bg.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    HandlerUtils.getExecutor().execute(()->listener.onWatermarkFailed(type));
                    return;
                }
                HandlerUtils.getExecutor().execute(()->listener.onWatermarkAdded(new File(outputPath), type));
            }else{
                // An undecodable source shows a toast and reports a failure.
                EmotionToastUtil.showToast("图片错误", false);
                HandlerUtils.getExecutor().execute(()->listener.onWatermarkFailed(type));
            }
        }
    }

    private void addGifWatermarkOnThread(String sourcePath, WatermarkListener listener) {
        if (type == 259) {
            File file = new File(sourcePath);
            if (!file.exists()) {
                HandlerUtils.getExecutor().execute(()->listener.onWatermarkFailed(type));
                return;
            }
            // The first decoded frame is used only to learn the GIF's size, so the overlay matches
            // it; the encoder then receives the overlay and the original source file.
            Bitmap gifBg = BitmapFactory.decodeFile(sourcePath);
            if (gifBg == null) {
                EmotionToastUtil.showToast("Gif源错误", false);
                HandlerUtils.getExecutor().execute(()->listener.onWatermarkFailed(type));
            }else{
                drawWatermarkFile(gifBg.getWidth(), gifBg.getHeight());

                String videoDir = AREmojiManager.getInstance(context).getEmojiDir();
                IEncoder encoder = EncoderFactory.createEncoder(new File(videoDir));
                // The encoder is started with no config before the watermark job is handed to it.
                // Its callback treats error code 0 as success and any other code as failure plus a
                // toast, both posted through HandlerUtils.getExecutor().
                encoder.start((IEncoder.Config) null);
                // If the overlay file is missing after drawing, the file and bitmap reference are
                // reset to the cache path before the encoder gets them.
                if (!videoWatermarkFile.exists()) {
                    prepareVideoWatermark();
                }

                encoder.addGifWatermark(videoWatermarkFile, file, new File(outputPath), error -> HandlerUtils.getExecutor().execute(() -> {
                    if (error == 0) {
                        listener.onWatermarkAdded(new File(outputPath), type);
                    } else {
                        listener.onWatermarkFailed(type);
                        ToastUtil.showText(context, context.getString(R.string.add_watermark_fail), Toast.LENGTH_SHORT);
                    }
                }));
            }
        }
    }

    private void addMp4WatermarkOnThread(String sourcePath, WatermarkListener listener) {
        if (type == 258) {
            File file = new File(sourcePath);
            if (!file.exists()) {
                HandlerUtils.getExecutor().execute(()->listener.onWatermarkFailed(type));
                return;
            }
            // MP4 sources get a fixed 360x480 overlay, the same size as the PNG output; the
            // video's own size is not read.
            drawWatermarkFile(360, 480);

            String videoDir = AREmojiManager.getInstance(context).getEmojiDir();
            IEncoder encoder = EncoderFactory.createEncoder(new File(videoDir));
            encoder.start((IEncoder.Config) null);
            if (!videoWatermarkFile.exists()) {
                prepareVideoWatermark();
            }

            encoder.addVideoWatermark(videoWatermarkFile, file, new File(outputPath), error -> HandlerUtils.getExecutor().execute(() -> {
                if (error == 0) {
                    listener.onWatermarkAdded(new File(outputPath), type);
                } else {
                    listener.onWatermarkFailed(type);
                    ToastUtil.showText(context, context.getString(R.string.add_watermark_fail), Toast.LENGTH_SHORT);
                }
            }));
        }
    }

    /**
     * Writes a transparent bgWidth x bgHeight PNG to videoWatermarkFile with the scaled watermark
     * top-right, using the PNG path's margins. Write errors are only printed and do not stop the
     * caller.
     */
    private void drawWatermarkFile(int bgWidth, int bgHeight) {
        Bitmap bg = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Bitmap watermarkBmp = scaleWatermark(refreshVideoWatermark(), bgWidth, bgHeight);
        // For 360x480 and a 118x39 scaled watermark: left (int)227.6=227, top 3, right 345, bottom
        // 42.
        Rect rectWaterMark = new Rect((int) (bgWidth - watermarkBmp.getWidth() - bgWidth * 0.04f),
                (int) (bgHeight * 0.0067f),
                (int) (bgWidth - bgWidth * 0.04f),
                (int) (bgHeight * 0.0067f) + watermarkBmp.getHeight());
        new Canvas(bg).drawBitmap(watermarkBmp, null, rectWaterMark, null);
        if (!videoWatermarkFile.exists()) {
            videoWatermarkFile = new File(FilesManager.getInstance().getCachePath("ar_emotion_cache") + "aremotion_watermark.png");
        }
        try (OutputStream out = FileUtils.openOutputStream(videoWatermarkFile, false)) {
            bg.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Bitmap scaleWatermark(Bitmap bitmap, int width, int height) {
        int bmpHeight = bitmap.getHeight();
        int bmpWidth = bitmap.getWidth();
        // The width becomes 32.9% of the target width and the height keeps the source aspect
        // ratio: a target width of 360 and a 300x100 source give 118 and (int)39.33=39.
        int watermarkWidth = (int) (width * 0.329f);
        int watermarkHeight = (int) (bmpHeight * 1.0f * watermarkWidth / bmpWidth);
        return Bitmap.createScaledBitmap(bitmap, watermarkWidth, watermarkHeight, true);
    }

    /**
     * Returns the watermark, decoded again once the previous bitmap was collected. get() is null
     * from then on, while the reference may reach the queue only later, so get() decides and poll
     * only drains the queue.
     */
    private Bitmap refreshPngWatermark() {
        pngRefQueue.poll();
        Bitmap bitmap = pngWatermarkRef.get();
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.aremotion_watermark_hd);
            pngWatermarkRef = new WeakReference<>(bitmap, pngRefQueue);
        }
        return bitmap;
    }

    /**
     * Same collected-then-redecode rule as refreshPngWatermark, applied to the video reference.
     */
    private Bitmap refreshVideoWatermark() {
        videoRefQueue.poll();
        Bitmap bitmap = videoWatermarkRef.get();
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.aremotion_watermark_hd);
            videoWatermarkRef = new WeakReference<>(bitmap, videoRefQueue);
        }
        return bitmap;
    }

    /**
     * Types other than 257, 258 and 259 yield an empty string.
     */
    private String getExtension(int type) {
        StringBuilder outputPath = new StringBuilder();
        switch (type) {
            case 257:
                outputPath.append(".png");
                break;
            case 258:
                outputPath.append(".mp4");
                break;
            case 259:
                outputPath.append(".gif");
                break;
        }
        return outputPath.toString();
    }

    /**
     * type echoes the instance's type, and both callbacks arrive through
     * HandlerUtils.getExecutor().
     */
    public interface WatermarkListener {
        void onWatermarkAdded(File media, int type);

        void onWatermarkFailed(int type);
    }
}
