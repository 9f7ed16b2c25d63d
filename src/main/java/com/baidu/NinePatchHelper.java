/*
 * Builds NinePatch objects for bitmaps, either from a stretch rectangle that ImginiLoader turns
 * into a chunk or from the chunk a bitmap already carries. createCenterNinePatch and
 * createNinePatch both go through buildNinePatch, which can swap the bitmap for its alpha mask and
 * overwrite the chunk from byte 48 onward. createNinePatchFromChunk does the same overwrite on the
 * bitmap's own chunk.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;

import com.baidu.input.ime.params.ImginiLoader;

/**
 * NinePatch 创建辅助类
 * 
 */
public class NinePatchHelper {
    
    /**
     * 以bitmap为中心获取Rect
     * 
     * @param bitmap 位图
     * @return bitmap中心的Rect
     */
    public static Rect centerPixelRect(Bitmap bitmap) {
        // Returns the 1x1 rectangle covering the middle pixel, so only that pixel stretches; e.g.
        // a 9x7 bitmap gives left 4, top 3, right 5, bottom 4.
        Rect centerRect = new Rect();
        centerRect.left = bitmap.getWidth() >> 1;
        centerRect.top = bitmap.getHeight() >> 1;
        centerRect.right = centerRect.left + 1;
        centerRect.bottom = centerRect.top + 1;
        return centerRect;
    }
    
    /**
     * 将bitmap按中心的Rect创建NinePatch
     * 
     * @param bitmap 位图
     * @param extract13 是否使用bitmap的alpha位图并重置chunk中的颜色
     * @return bitmap的NinePatch
     */
    public static NinePatch createCenterNinePatch(Bitmap bitmap, boolean extract13) {
        Rect centerRect = centerPixelRect(bitmap);
        // Passes the center pixel's edges and its 1x1 size to the chunk builder.
        byte[] chunk = ImginiLoader.buildNinePatchChunk(centerRect.left, 
                centerRect.right, centerRect.top, centerRect.bottom, 
                centerRect.width(), centerRect.height());
        return buildNinePatch(bitmap, chunk, extract13);
    }
    
    /**
     * 根据bitmap创建NinePatch
     * 
     * @param bitmap 位图
     * @param rect bitmap对应的9patch Rect
     * @param extract13 是否使用bitmap的alpha位图并重置chunk中的颜色
     * @return bitmap的NinePatch
     */
    public static NinePatch createNinePatch(Bitmap bitmap, Rect rect, boolean extract13) {
        byte[] chunk = ImginiLoader.buildNinePatchChunk(rect.left, 
                rect.right, rect.top, rect.bottom, 
                rect.width(), rect.height());
        return buildNinePatch(bitmap, chunk, extract13);
    }
    
    private static NinePatch buildNinePatch(Bitmap bitmap, byte[] chunk, boolean extract13) {
        NinePatch np = null;
        if (extract13) {
            byte black = 1;
            byte transparent = 0;
            // From byte 48 (12 << 2) to the end, each group of four bytes is set to 1, 0, 0, 0;
            // the loop body advances i by three and the for update adds one more.
            for (int i = 12 << 2; i < chunk.length; i++) {
                chunk[i++] = black;
                chunk[i++] = transparent;
                chunk[i++] = transparent;
                chunk[i] = transparent;
            }
            // With extract13 the NinePatch draws the bitmap's alpha mask instead of its colors;
            // the source bitmap is left as it is.
            Bitmap alphaBitmap = bitmap.extractAlpha();
            np = new NinePatch(alphaBitmap, chunk, null);
        } else {
            np = new NinePatch(bitmap, chunk, null);
        }
        return np;
    }
    
    /**
     * 将bitmap自带的ninepatch数据创建成NinePatch
     * 
     * @param bitmap 原位图
     * @param sizeOnly 是否只提取出尺寸
     * @return 以bitmap数据相关尺寸为数据的NinePatch
     */
    public static NinePatch createNinePatchFromChunk(Bitmap bitmap, boolean sizeOnly) {
        NinePatch ninePatch = null;
        byte[] chunk = bitmap.getNinePatchChunk();
        // A bitmap without a valid nine-patch chunk gives null.
        if (NinePatch.isNinePatchChunk(chunk)) {
            if (sizeOnly) {
                byte black = 1;
                byte transparent = 0;
                for (int i = 12 << 2; i < chunk.length; i++) {
                    chunk[i++] = black;
                    chunk[i++] = transparent;
                    chunk[i++] = transparent;
                    chunk[i] = transparent;
                }
                Bitmap blackBitmap = bitmap.extractAlpha();
                // When sizeOnly is true the caller's bitmap is recycled here, so the caller must
                // not draw or read it after this call.
                bitmap.recycle();
                bitmap = blackBitmap;
            }
            ninePatch = new NinePatch(bitmap, chunk, null);
        }
        return ninePatch;
    }
}
