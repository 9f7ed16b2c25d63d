/*
 * Static helpers that size and draw the candidate-bar entry for one current OperatingBean. The
 * current bean is held in a static field and feeds the title and the chunk-based size adjustments.
 * Bitmaps are loaded from the path OperatingManager gives for a bean id. They are kept in a
 * two-entry LruCache keyed by that path, and scaled bitmaps are rebuilt when the global scale
 * moves by more than 0.1. loadBitmapChecked also removes a bean from OperatingManager when its
 * image does not match its chunk.
 */
package com.baidu.input.ime.event;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import android.support.v4.util.LruCache;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.pub.Global;

public class OperatingCandidateGlobal {

    private OperatingCandidateGlobal() {
        // Throwing here also stops construction through reflection.
        throw new AssertionError("do not construct.");
    }
    
    /**
     * Titles longer than 8 characters are cut to 8 plus "..."; for example, a 10-character title
     * becomes 11 characters. With no bean or no title, it returns an empty string.
     */
    public static final String getDisplayTitle() {
        if (currentBean != null) {
            String title = currentBean.getCandiateTitle();
            if (!TextUtils.isEmpty(title)) {
                if (title.length() > 8) {
                    title = title.substring(0, 8) + "...";
                }
                return title;
            }
        }
        return "";
    }
    
    private static final int getChunkWidthDelta() {
        if (currentBean != null) {
            OperatingBean.Chunk chunk = currentBean.getChunk();
            if (chunk != null && chunk.isValid()) {
                // For example, x1=10, x2=20 and w=30 give 30 + 10 - 20 = 20. It returns 0 when
                // there is no bean or no valid chunk.
                return chunk.getW() + chunk.getX1() - chunk.getX2();
            }
        }
        return 0;
    }
    
    private static final int getChunkHeightDelta() {
        if (currentBean != null) {
            OperatingBean.Chunk chunk = currentBean.getChunk();
            if (chunk != null && chunk.isValid()) {
                return chunk.getH() + chunk.getY1() - chunk.getY2();
            }
        }
        return 0;
    }
    
    public static final int measureCandidateWidth(Paint paint) {
        // The text width is added to the chunk's width delta, which is scaled by getScale relative
        // to baseScale; the height below is measured the same way.
        return (int) (paint.measureText(getDisplayTitle()) + (getChunkWidthDelta() * Global.getScale())
                / Global.baseScale);
    }
    
    public static final int measureCandidateHeight(Paint paint) {
        return (int) (paint.getTextSize() + (getChunkHeightDelta() * Global.getScale())
                / Global.baseScale);
    }

    public static final int getCandidateWidth() {
        final Bitmap bitmap = (currentBean != null ? loadScaledBitmap(currentBean) : null);
        return (bitmap != null ? bitmap.getWidth() : 0);
    }
    
    public static final int getCandidateHeight() {
        // A fixed base of 24 scaled by the current global scale; loadScaledBitmap uses it as the
        // target height.
        return (int) (24.0F * Global.getScale());
    }

    private static boolean isScaleChanged() {
        // cachedScale starts at 0, so the first call reports a change whenever the scale is above
        // 0.1.
        return Float.compare(Math.abs(cachedScale - Global.getScale()), 0.1F) > 0;
    }
    
    private static float cachedScale;
    
    private static final Object sCacheLock = new Object();
    
    // keeps the two most recently used bitmaps.
    private static final LruCache<String, Bitmap> bitmapCache =
        new LruCache<String, Bitmap>(2);

    /**
     * The cached bitmap is used only while the scale is unchanged. Otherwise the file is decoded
     * again and scaled to the candidate height, keeping its aspect ratio. It returns null when the
     * file cannot be decoded.
     */
    public static final Bitmap loadScaledBitmap(OperatingBean bean) {
        final boolean scaleChanged = isScaleChanged();
        if (!scaleChanged) {
            // easy path when scale not changed
            Bitmap bitmap = bitmapCache.get(OperatingManager.getBeanPath((byte) 2, bean.getId()));
            if (bitmap != null) {
                return bitmap;
            }
        }
        
        // hard path: load original bitmap then scale it.
        String path = OperatingManager.
                getBeanPath((byte) 2, bean.getId());
        Bitmap srcbmp = BitmapFactory.decodeFile(path);
        if (srcbmp == null) {
            return null;
        }
        // The scale is recorded before resizing, so the next isScaleChanged compares against the
        // scale this bitmap was built for.
        cachedScale = Global.getScale();
        final int height = getCandidateHeight();
        // For example, a 48x24 source at scale 2 gives height 48 and width 2 * 24 * 48 / 24 = 96.
        final int width = (int) (cachedScale * 24.0F
                * srcbmp.getWidth() / srcbmp.getHeight());
        final Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        final Bitmap dest = Bitmap.createBitmap(width, height, conf);
        final Canvas canvas = new Canvas(dest);
        final Matrix matrix = new Matrix();
        // The same factor is used on both axes, so drawing the source fills the destination; for
        // the 48x24 example it is 2.
        final float scale = 1.0f * dest.getHeight() / srcbmp.getHeight();
        matrix.setScale(scale, scale);
        final Paint paint = new ImeBasePaint();
        canvas.drawBitmap(srcbmp, matrix, paint);
        srcbmp.recycle();
        srcbmp = null;
        synchronized (sCacheLock) {
            bitmapCache.put(path, dest);
        }
        return dest;
    }
    
    public static final Bitmap loadBitmapChecked(OperatingBean bean) {
        String path = OperatingManager.getBeanPath((byte) 2,
                bean.getId());
        // This uses the same path key as loadScaledBitmap, so a scaled bitmap cached there is
        // returned here unchecked, and the other way round.
        Bitmap bmp = bitmapCache.get(path);
        if (bmp == null) {
            bmp = BitmapFactory.decodeFile(path);
        } else {
            return bmp;
        }
        // check bitmap size with 9png
        if (bmp == null) {
            return null;
        }
        OperatingBean.Chunk chunk = bean.getChunk();
        // The decoded image must match the chunk's w and h exactly. Otherwise the bean is removed,
        // listeners are notified, and null is returned.
        if (chunk == null || !chunk.isValid()
                || chunk.getW() != bmp.getWidth() || chunk.getH() != bmp.getHeight()) {
            // remove current bean
            OperatingManager.getInstance().removeBean(bean.getId());
            OperatingManager.getInstance().notifyChanged();
            bmp.recycle();
            return null;
        } else {
            // note: don't put before 9 png check
            synchronized (sCacheLock) {
                bitmapCache.put(path, bmp);
            }
            return bmp;
        }
    }

    // Current bean
    private static OperatingBean currentBean;

    public static boolean hasCurrentBean() {
        return currentBean != null;
    }

    public static int getCurrentDrawType() {
        return currentBean != null ? currentBean.getDrawType() : -1;
    }

    public static OperatingBean getCurrentBean() {
        return currentBean;
    }

    public static void setCurrentBean(OperatingBean currentBean) {
        OperatingCandidateGlobal.currentBean = currentBean;
    }
    
    public static void clearBitmapCache() {
        // Drops both cached bitmaps, so the next load decodes from disk again.
        bitmapCache.evictAll();
    }
}
