/*
 * Decodes, crops, rotates, scales and saves Android bitmaps. Loading from a file goes in order: a
 * bounds-only decode gives the source size, computeSampleSize picks a power-of-two subsampling,
 * the sampled decode is rotated by the EXIF angle, and scaleToSize fits it to the requested box.
 * getRegion uses the same steps for a fractional sub-rectangle and falls back to
 * BitmapRegionDecoder when the plain decode throws. rotateBitmap and scaleToSize recycle their
 * input whenever they return a new bitmap, so callers must keep only the returned one. Zero or
 * negative sizes are reported through SimejiLog and clamped to 1.
 */
package com.baidu.simeji.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.simeji.common.tracker.TimeTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
public final class ImageUtil {
    private static final String TAG = ImageUtil.class.getName();

    /**
     * RGB_565 stores two bytes per pixel and has no alpha channel; it is the preferred decode
     * config in loadBitmapFromFile and in the region-decoder path of getRegion.
     */
    public static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.RGB_565;

    /**
     * 图片保存到sdcard
     *
     * @param bitmap
     * @param folder
     * @param name
     */
    public static void savePhotoToSDCard(Bitmap bitmap, String folder,
                                         String name) {
        String desPath = folder + "/" + name;

        savePhotoToSDCard(bitmap, desPath);
    }

    /**
     * 图片保存到sdcard
     *
     * @param bitmap
     * @param desPath
     */
    public static void savePhotoToSDCard(Bitmap bitmap, String desPath) {
        // When external storage is unavailable nothing is written, and the caller gets no signal
        // either way.
        if (ExternalStrageUtil.checkSDCardAvailable()) {

            try {
                // A failure to create the file is only logged; the write below is still attempted.
                FileUtils.ensureFileExist(desPath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            File photoFile = new File(desPath);

            try {
                compressBmpToFile(bitmap, photoFile);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private static void compressBmpToFile(Bitmap bmp, File file) {
        FileOutputStream fos = null;
        boolean ok = false;
        try {
            fos = new FileOutputStream(file);
            // PNG keeps transparency, which JPEG cannot store; both are asked for quality 100,
            // which PNG ignores as it is lossless.
            if (bmp.hasAlpha()) {
                ok = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else {
                ok = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            fos.flush();
        } catch (Exception e) {
            ok = false;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // A failed close also counts as a failure, since buffered bytes may not have
                    // reached the file.
                    ok = false;
                    e.printStackTrace();
                }
            }
            // A failed write leaves no partial or empty file behind.
            if (!ok) {
                file.delete();
            }
        }
    }

    /**
     * Scales to an exact width while keeping the aspect ratio, by drawing through a scale matrix
     * into a new bitmap with the source's config; the source is left as it is.
     */
    public static Bitmap scaleImage(Bitmap org, int dstWidth) {
        Matrix matrix = new Matrix();

        // Example: a 400x300 source with dstWidth 200 gives ratio 0.5 and a 200x150 result; the
        // +0.5 rounds the height to the nearest pixel.
        float ratio = 1.0f * dstWidth / org.getWidth();

        matrix.postScale(ratio, ratio);

        Bitmap dst = Bitmap.createBitmap(dstWidth,
                (int) (org.getHeight() * ratio + 0.5), org.getConfig());

        Canvas canvas = new Canvas(dst);
        canvas.drawBitmap(org, matrix, null);
        return dst;
    }

    /**
     * 把一个 Bitmap 切成一个新的 Bitmap
     *
     * @param source Bitmap，
     * @param x      x offset
     * @param y      y offset
     * @param width  width
     * @param height height
     * @return
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width,
                                      int height) {
        return createBitmap(source, x, y, width, height, source.getConfig());
    }

    /**
     * 把一个 Bitmap 切成一个新的 Bitmap
     *
     * @param source Bitmap，
     * @param x      x offset
     * @param y      y offset
     * @param width  width
     * @param height height
     * @param config config
     * @return
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width,
                                      int height, Bitmap.Config config) {
        return createBitmap(source, x, y, width, height, null, config);
    }

    /**
     * 把一个 Bitmap 切成一个新的 Bitmap
     *
     * @param source Bitmap，
     * @param x      x offset
     * @param y      y offset
     * @param width  width
     * @param height height
     * @return
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width,
                                      int height, Matrix matrix) {
        return createBitmap(source, x, y, width, height, matrix, source.getConfig());
    }

    /**
     * 把一个 Bitmap 切成一个新的 Bitmap
     *
     * @param source Bitmap，
     * @param x      x offset
     * @param y      y offset
     * @param width  width
     * @param height height
     * @param matrix  matrix
     * @param config config
     * @return a new Bitmap
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width,
                                      int height, Matrix matrix, Bitmap.Config config) {
        // Bitmap.createBitmap rejects a zero or negative size, so such a size is reported and
        // clamped to 1.
        if (width <= 0) {
            SimejiLog.uploadException(TAG + "-createBitmap()-width=" + width);
            width = 1;
        }
        if (height <= 0) {
            SimejiLog.uploadException(TAG + "-createBitmap()-height=" + height);
            height = 1;
        }

        Bitmap canvasBitmap = Bitmap.createBitmap(width, height, config);
        Canvas newBitmapCanvas = new Canvas(canvasBitmap);
        newBitmapCanvas.save();
        // Shifting the canvas by (-x, -y) puts source pixel (x, y) at the new bitmap's origin, so
        // only the width by height window starting there is kept; for example, x=10 keeps source
        // columns from 10 onward.
        newBitmapCanvas.translate(-x, -y);

        // The matrix is applied to the source before the translation, so x and y address the
        // transformed image.
        if (matrix != null) {
            newBitmapCanvas.drawBitmap(source, matrix, null);
        } else {
            newBitmapCanvas.drawBitmap(source, 0, 0, null);
        }
        newBitmapCanvas.restore();
        return canvasBitmap;
    }


    /**
     * decode bitmap with size bounds(sample samller)
     *
     * @param bitmapPath
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap loadBitmapFromFile(String bitmapPath, int reqWidth,
                                            int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = DEFAULT_BITMAP_CONFIG;

        // The orientation is read before decoding because it decides which source side is compared
        // with reqWidth.
        int orientation = getExifOrientation(bitmapPath);

        // If neither bound is positive, the whole image is decoded at full size and scaleToSize
        // returns it unchanged.
        if (reqWidth > 0 || reqHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(bitmapPath, options);

            int outWidth = options.outWidth;
            int outHeight = options.outHeight;

            options.inJustDecodeBounds = false;

            // A 90 or 270 degree rotation swaps width and height after rotateBitmap, so the sample
            // size is computed against the displayed orientation.
            if (orientation == 90 || orientation == 270) {
                options.inSampleSize = computeSampleSize(outHeight, outWidth,
                        reqWidth, reqHeight);
            } else {
                options.inSampleSize = computeSampleSize(outWidth, outHeight,
                        reqWidth, reqHeight);
            }
        }

        // If decoding fails, the null passes through rotateBitmap and scaleToSize and is returned.
        Bitmap src = BitmapFactory.decodeFile(bitmapPath, options);

        Bitmap result = rotateBitmap(src, orientation);

        return scaleToSize(result, reqWidth, reqHeight);
    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle of 0, 90, 180 or 270. An empty path, a
     * missing file, a read error, an absent tag or a mirrored orientation all give 0.
     */
    public static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;

        try {
            if (!TextUtils.isEmpty(filepath) && FileUtils.checkFileExist(filepath)) {
                exif = new ExifInterface(filepath);
            }
        } catch (IOException exception) {
            SimejiLog.uploadException(exception);
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                        degree = 0;
                        break;
                }
            }
        }
        return degree;
    }

    public static Bitmap rotateBitmap(Bitmap src, int degree) {
        if (src == null || degree == 0) {
            return src;
        }

        Matrix m = new Matrix();
        m.postRotate(degree);
        Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                m, true);

        // createBitmap can hand back the source itself, which must then not be recycled.
        if (result != src) {
            src.recycle();
        }

        return result;
    }

    /**
     * Fits a bitmap to the requested size. With one bound non-positive, it only shrinks along the
     * other axis and keeps the aspect ratio. With both bounds positive, it centre-crops to the
     * requested aspect ratio without going beyond the source size. A new result replaces src and
     * src is recycled; null, recycled, already matching or small enough inputs are returned as
     * they are.
     */
    public static Bitmap scaleToSize(Bitmap src, int reqWidth, int reqHeight) {
        if (src == null || src.isRecycled()) {
            return src;
        }

        int width = src.getWidth();
        int height = src.getHeight();

        if ((reqWidth <= 0 && reqHeight <= 0) || (reqWidth == width && reqHeight == height)) {
            // no need scale
            return src;
        }

        int oldLeft = 0;
        int oldTop = 0;
        int oldRight = width;
        int oldBottom = height;

        int newWidth = width;
        int newHeight = height;

        // Example: 800x600 with reqWidth 0 and reqHeight 300 gives 400x300; a source 300 pixels
        // tall or less would be returned unchanged.
        if (reqWidth <= 0) {
            if (height <= reqHeight) {
                return src;
            }

            newHeight = reqHeight;
            newWidth = width * newHeight / height;

        } else if (reqHeight <= 0) {

            if (width <= reqWidth) {
                return src;
            }

            newWidth = reqWidth;
            newHeight = height * newWidth / width;

        } else if (reqWidth * height > width * reqHeight) {
            newWidth = Math.min(reqWidth, width);
            newHeight = newWidth * reqHeight / reqWidth;
            int oldHeight = width * newHeight / newWidth;
            oldTop = (height - oldHeight) / 2;
            oldBottom = (height + oldHeight) / 2;
        } else {
            newHeight = Math.min(reqHeight, height);
            newWidth = newHeight * reqWidth / reqHeight;
            int oldWidth = height * newWidth / newHeight;
            oldLeft = (width - oldWidth) / 2;
            oldRight = (width + oldWidth) / 2;
        }

        // Integer division can reach 0 for extreme shapes: a 1000x1 source shrunk to width 100
        // gives height 0, so the size is reported and clamped to 1.
        if (newWidth <= 0) {
            SimejiLog.uploadException(TAG + "-scaleToSize()-desiredWidth=" + newWidth);
            newWidth = 1;
        }
        if (newHeight <= 0) {
            SimejiLog.uploadException(TAG + "-scaleToSize()-desiredHeight=" + newHeight);
            newHeight = 1;
        }

        Bitmap result = Bitmap.createBitmap(newWidth, newHeight,
                src.getConfig());

        Canvas newBitmapCanvas = new Canvas(result);

        Rect oldRect = new Rect(oldLeft, oldTop, oldRight, oldBottom);
        RectF newRect = new RectF(0, 0, newWidth, newHeight);
        newBitmapCanvas.drawBitmap(src, oldRect, newRect, null);
        // The caller's source is recycled here; only the returned bitmap stays usable.
        src.recycle();

        return result;
    }


    /**
     * Decodes the part of an image bounded by left, top, right and bottom, given as fractions of
     * its width and height, and fits it to reqWidth by reqHeight. The first attempt decodes the
     * whole file subsampled and crops it. Any exception there, including a null decode reaching
     * getWidth, switches to BitmapRegionDecoder. If that fails as well, null is returned.
     */
    public static Bitmap getRegion(String filePath, float left, float top, float right, float bottom,
                                   int reqWidth, int reqHeight) {
        Bitmap bitmap = null;

        try {
            // 使用 BitmapFactory 方式
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int outWidth = options.outWidth;
            int outHeight = options.outHeight;

            options.inJustDecodeBounds = false;
            // Example: a 4000-pixel-wide image with left 0.25 and right 0.75 gives a cut width of
            // 2000, and that width drives the sample size.
            int cutWidth = (int) (outWidth * right) - (int) (outWidth * left);
            int cutHeight = (int) (outHeight * bottom)
                    - (int) (outHeight * top);
            options.inSampleSize = computeSampleSize(cutWidth, cutHeight,
                    reqWidth, reqHeight);
            Bitmap src = BitmapFactory.decodeFile(filePath, options);

            int width = src.getWidth();
            int height = src.getHeight();

            // The crop uses fractions of the decoded, already subsampled size, so it covers the
            // same part of the picture whatever inSampleSize was chosen.
            Bitmap cut = createBitmap(src, (int) (width * left),
                    (int) (height * top),
                    (int) (width * (right - left)),
                    (int) (height * (bottom - top)));

            // Every pixel needed has been drawn into cut, so the full decode can be released
            // before scaling.
            src.recycle();

            bitmap = ImageUtil.scaleToSize(cut, reqWidth, reqHeight);
        } catch (Exception ex) {
            // 使用 BitmapRegionDecoder 方式
            BitmapRegionDecoder decoder = null;

            try {
                decoder = BitmapRegionDecoder.newInstance(filePath, false);

                TimeTracker.startTrack("event_image_decode_bounds", null);
                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inPreferredConfig = DEFAULT_BITMAP_CONFIG;

                int width = decoder.getWidth();
                int height = decoder.getHeight();

                int l = (int) (width * left);
                int t = (int) (height * top);
                int r = (int) (width * right);
                int b = (int) (height * bottom);
                if (TimeTracker.TIME_DEBUG) {
                    TimeTracker.endTrack("event_image_decode_bounds", null);
                }

                options.inSampleSize = ImageUtil.computeSampleSize(r - l, b - t,
                        reqWidth, reqHeight);
                TimeTracker.startTrack("event_image_decode_image", null);
                // Only the requested rectangle is decoded, and it is subsampled from the region's
                // own size rather than the whole image.
                Bitmap src = decoder.decodeRegion(new Rect(l, t, r, b), options);
                TimeTracker.endTrack("event_image_decode_image", null);

                bitmap = ImageUtil.scaleToSize(src, reqWidth, reqHeight);
            } catch (Exception e) {
                // decoding failed as well, the result stays null
            } finally {
                // The decoder holds native resources and is released whether decoding succeeded or
                // not.
                if (decoder != null) {
                    decoder.recycle();
                }
            }
        }

        return bitmap;
    }

    /**
     * 计算压缩比例 reqWidth & reqHeight 其中之一需要大于0
     */
    public static int computeSampleSize(int outWidth, int outHeight,
                                        int reqWidth, int reqHeight) {
        // With no positive bound there is no target size, so no subsampling is done.
        if (reqWidth <= 0 && reqHeight <= 0) {
            // 不能都小于0
            return 1;
        }

        int inSampleSize = 1;

        // Doubles the factor while halving the sampled size would still leave it at least the
        // requested size, so the decode is no smaller than the request when the source is large
        // enough. Example: 4000x3000 with 500x500 passes factor 1 (2000, 1500) and factor 2 (1000,
        // 750), then stops at factor 4 because 3000/2/4 = 375 < 500, giving 4 and a 1000x750
        // decode.
        while (true) {
            if (reqWidth <= 0) {
                if (outHeight / 2 / inSampleSize < reqHeight) {
                    break;
                }
            } else if (reqHeight <= 0) {
                if (outWidth / 2 / inSampleSize < reqWidth) {
                    break;
                }
            } else {
                // With both bounds, the loop stops as soon as either axis would drop below its
                // bound, so both axes stay covered.
                if (outHeight / 2 / inSampleSize < reqHeight
                        || outWidth / 2 / inSampleSize < reqWidth) {
                    break;
                }
            }

            // inSampleSize 保持为 2 的幂
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap instead of drawing a new one.
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Create an empty bitmap
            int intrinsicWidth = Math.max(drawable.getIntrinsicWidth(), 2);
            // Drawables without an intrinsic size report -1, and createBitmap rejects non-positive
            // sizes, so each side is at least 2 pixels.
            int intrinsicHeight = Math.max(drawable.getIntrinsicHeight(), 2);

            Bitmap bitmap = null;
            try {
                // ARGB_8888 keeps any transparency the drawable draws, unlike
                // DEFAULT_BITMAP_CONFIG.
                bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                // The drawable is stretched to fill the bitmap, and its bounds stay changed after
                // this call.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("ImageUtil", "Failed to create bitmap from drawable!");
                bitmap = null;
            }
            return bitmap;
        }
    }
}
