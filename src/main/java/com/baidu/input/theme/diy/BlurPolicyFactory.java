/*
 * Paints a blurred copy of a background bitmap into a rectangle at a strength level from 0 to 100.
 * One static IBlurCompat is chosen once at class load and shared by every policy, so its cached
 * result and its release are shared too. RuntimeBlur blurs at the requested level on each draw,
 * AlphaBlur blurs once at full strength and fades the result by alpha, and MockBlur draws nothing.
 * AbsBlurCompat shrinks the source to a quarter of its size, picks a radius from that size and the
 * level, and reuses a soft-cached result when size and radius repeat.
 */
package com.baidu.input.theme.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.BlurUtil;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.RomUtil;

import java.lang.ref.SoftReference;

public final class BlurPolicyFactory {

    /**
     * Shared by all policy instances, so releasing any one policy drops the cache that the others
     * are using.
     */
    private static IBlurCompat blurCompat;

    static {
        // Render-script blur on SDK 17 and later, the pure fast blur below that.
        if (RomUtil.isSdkAtLeast17()) {
            blurCompat = new RSBlurCompat();
        } else {
            blurCompat = new FastBlurCompat();
        }
    }

    /**
     * Type 1 gives RuntimeBlur and 2 gives AlphaBlur; any other value gives MockBlur, which draws
     * nothing.
     */
    public static IBlurPolicy createPolicy(Context context, int type) {
        IBlurPolicy policy;
        switch (type) {
            case 1: {
                policy = new RuntimeBlur(context);
                break;
            }
            case 2: {
                policy = new AlphaBlur(context);
                break;
            }
            default: {
                policy = new MockBlur();
            }
        }
        return policy;
    }

    public interface IBlurPolicy {

        /**
         * 将当前value映射到0-100范围区间.
         */
        int mapLevel(int value);

        void draw(Canvas canvas, Bitmap background,
                  Rect rect, Paint paint, int level);

        void release();
    }

    public interface IBlurCompat {
        Bitmap blur(Context context, Bitmap source, int level);

        void release();
    }

    public static class MockBlur implements IBlurPolicy {

        @Override
        public int mapLevel(int value) {
            return value;
        }

        @Override
        public void draw(Canvas canvas, Bitmap background, Rect rect,
                         Paint paint, int level) {

        }

        @Override
        public void release() {
            blurCompat.release();
        }

    }

    public static class AlphaBlur implements IBlurPolicy {

        private Context context;

        private Bitmap cachedBitmap;

        public AlphaBlur(Context context) {
            this.context = context;
        }

        @Override
        public int mapLevel(int value) {
            // Logarithmic curve that keeps 0 at 0 and 100 at 100 but lifts the low end: 50 gives
            // log1p(10) / log1p(20) * 100, about 78.
            return (int) (Math.log1p(value * 0.2f) / Math.log1p(20) * 100);
        }

        @Override
        public void draw(Canvas canvas, Bitmap background,
                         Rect rect, Paint paint, int level) {
            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                // Blurred at level 100 and kept until released or recycled. Later level changes
                // only change the alpha, and a new background is not picked up.
                cachedBitmap = blurCompat.blur(context, background, 100);
            }
            // Drawing is skipped when there is no usable bitmap, so the paint alpha is left
            // unchanged.
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                // Maps level 0..100 to alpha 0..255; for example, 50 gives 50 * 255 / 100 = 127.
                paint.setAlpha(level * 255 / 100);
                canvas.drawBitmap(cachedBitmap, null, rect, paint);
            }
        }

        @Override
        public void release() {
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                // This bitmap is the compat's cached object, so after it is recycled the compat's
                // getCachedBitmap sees it as recycled and release does not recycle it again.
                cachedBitmap.recycle();
                cachedBitmap = null;
            }
            blurCompat.release();
        }
    }

    public static class RuntimeBlur implements IBlurPolicy {

        private Context context;

        public RuntimeBlur(Context context) {
            this.context = context;
        }

        @Override
        public int mapLevel(int value) {
            return value;
        }

        @Override
        public void draw(Canvas canvas, Bitmap background,
                         Rect rect, Paint paint, int level) {
            // When the level scales the radius down to 0, blur returns the background itself, so
            // it is drawn unblurred.
            Bitmap bitmap = blurCompat.blur(context, background, level);
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, rect, paint);
            }
        }

        @Override
        public void release() {
            blurCompat.release();
        }
    }


    public static abstract class AbsBlurCompat implements IBlurCompat {

        private static int minRadius = 10;
        private static int maxRadius = 25;

        /**
         * A soft reference, so the GC may clear the cache under memory pressure; getCachedBitmap
         * treats a cleared or recycled bitmap as absent.
         */
        private SoftReference<Bitmap> cacheRef;

        /**
         * Radius of the cached blur; it must match, along with the size, for the cache to be
         * reused.
         */
        private int cachedRadius = 0;

        private Bitmap getCachedBitmap() {
            if (cacheRef == null) {
                return null;
            }
            Bitmap bitmap = cacheRef.get();
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        public final Bitmap blur(Context context, Bitmap source, int level) {
            // Downscales to a quarter with a floor of 1 pixel; for example, 1080x300 gives 270x75.
            int targetWidth = (int) Math.max(1, (source.getWidth() * 0.25f));
            int targetHeight = (int) Math.max(1, (source.getHeight() * 0.25f));
            int size = targetWidth > targetHeight ? targetWidth : targetHeight;

            // The larger side over 4, clamped to 10..25, then scaled by level: 270 / 4 = 67 clamps
            // to 25, and level 40 then gives 25 * 40 / 100 = 10, while level 3 gives 0.
            int radius = Math.max(minRadius, Math.min(maxRadius, size / 4));

            radius = radius * level / 100;
            // Radius 0 returns the original source unscaled, and resetting cachedRadius keeps the
            // next nonzero request from matching the old cache.
            if (radius == 0) {
                cachedRadius = radius;
            } else {
                Bitmap cachedBitmap = getCachedBitmap();
                // Reuse needs only equal size and radius; the source pixels are not compared, so a
                // different source of the same size gets the earlier blur.
                if (cachedBitmap != null && cachedBitmap.getWidth() == targetWidth &&
                        cachedBitmap.getHeight() == targetHeight && cachedRadius == radius) {
                    source = cachedBitmap;
                } else {
                    Bitmap target;
                    try {
                        // Same size but a different radius: the source is redrawn into the cached
                        // bitmap in place, so no new bitmap is allocated.
                        if (cachedBitmap != null && cachedBitmap.getWidth() == targetWidth
                                && cachedBitmap.getHeight() == targetHeight) {
                            Canvas canvas = new Canvas(cachedBitmap);
                            Paint p = new ImeBasePaint();
                            p.setFlags(Paint.FILTER_BITMAP_FLAG);
                            canvas.drawBitmap(source,
                                    null, new Rect(0, 0, targetWidth, targetHeight), p);
                            target = cachedBitmap;
                        } else {
                            target = Bitmap.createScaledBitmap(source, targetWidth, targetHeight,
                                    true);
                        }

                        target = blurBitmap(context, target, radius);
                        cachedRadius = radius;

                        // The blurred result becomes the new cache, replacing the old reference.
                        cacheRef = new SoftReference<>(target);
                        source = target;
                    } catch (OutOfMemoryError e) {
                        release();
                    }

                }

            }

            return source;
        }

        public abstract Bitmap blurBitmap(Context context, Bitmap bitmap, int radius);

        @Override
        public void release() {
            Bitmap targetBitmap = getCachedBitmap();
            if (targetBitmap != null) {
                targetBitmap.recycle();
            }
            cacheRef = null;
            cachedRadius = 0;
        }

    }

    public static class RSBlurCompat extends AbsBlurCompat {

        @Override
        public Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
            Bitmap target;
            try {
                target = BlurUtil.rsBlur(context, bitmap, radius);
            } catch (Throwable t) {
                // Any failure on the render-script path falls back to the fast blur at the same
                // radius.
                target = BlurUtil.fastBlur(bitmap, radius, true);
            }
            return target;
        }
    }

    public static class FastBlurCompat extends AbsBlurCompat {

        @Override
        public Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
            return BlurUtil.fastBlur(bitmap, radius, true);
        }
    }


}
