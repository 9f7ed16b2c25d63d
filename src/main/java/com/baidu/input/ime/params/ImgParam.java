package com.baidu.input.ime.params;

import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One image of a skin sheet: its region in the sheet (key 25, "left,top,right,bottom"), the
 * stretch area that makes it a nine-patch (key 26), the color that tints an alpha-only image
 * (key 49), its alpha (key 4) and whether it is tiled (key 51). ImginiLoader cuts the region into
 * bitmap or ninePatch.
 */
public class ImgParam extends IniParam {

    public Rect region = new Rect();
    public Rect paddingRect;
    public Rect patchMarker;
    public Bitmap bitmap;
    public NinePatch ninePatch;
    public boolean hasAlpha;
    public int pixelColor;
    public byte tileMode;
    private int nightColor;
    private boolean nightInvert;
    private int alpha = 255;
    private boolean opaque;
    private int savedColor;

    @Override
    public void applyField(int field, byte[] data, int len) {
        switch (field) {
            case 4:
                alpha = AbsIniLoader.parseNumber(data, len) & 0xff;
                break;
            case 25:
            case 26: {
                int[] v = parseIntList(data, len, 4);
                Rect rect = new Rect(v[0], v[1], v[2], v[3]);
                if (field == 25) {
                    region = rect;
                } else {
                    paddingRect = rect;
                }
                break;
            }
            case 49:
                nightColor = parseHex(data, len);
                nightInvert = true;
                break;
            case 51:
                tileMode = (byte) AbsIniLoader.parseNumber(data, len);
                break;
            default:
                break;
        }
    }

    public boolean needsNightInvert() {
        return nightInvert;
    }

    public int getNightColor() {
        return nightColor;
    }

    public void setNightColor(int color) {
        nightColor = color;
    }

    /**
     * The width and height the image is drawn at.
     */
    public int[] getSize() {
        return new int[]{region.width(), region.height()};
    }

    /**
     * Chooses the alpha of the next draw: the image's own, or full when opaque is set.
     */
    public void prepare(boolean opaque) {
        this.opaque = opaque;
    }

    public int getAlpha() {
        return opaque ? 255 : alpha;
    }

    /**
     * An alpha-only image takes its color from the paint.
     */
    public boolean needsPaintSetup() {
        return nightInvert;
    }

    public void setupPaint(Paint paint, boolean hardwareAccelerated) {
        savedColor = paint.getColor();
        paint.setColor((nightColor & 0xffffff) | (paint.getAlpha() << 24));
    }

    public void restorePaint(Paint paint) {
        if (nightInvert) {
            paint.setColor(savedColor);
        }
    }

    /**
     * The distances of the stretch area from the edges of the region, left, top, right, bottom;
     * zeros without one.
     */
    public int[] getPadding() {
        if (paddingRect == null) {
            return new int[4];
        }
        return new int[]{paddingRect.left - region.left, paddingRect.top - region.top,
                region.right - paddingRect.right, region.bottom - paddingRect.bottom};
    }

    /**
     * Scales the bitmap, the region and the stretch area by ratio.
     */
    public void scale(float ratio) {
        int[] pad = getPadding();
        int width = Math.max(1, Math.round(region.width() * ratio));
        int height = Math.max(1, Math.round(region.height() * ratio));
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        region.right = region.left + width;
        region.bottom = region.top + height;
        if (paddingRect != null) {
            paddingRect = new Rect(region.left + Math.round(pad[0] * ratio),
                    region.top + Math.round(pad[1] * ratio),
                    region.right - Math.round(pad[2] * ratio),
                    region.bottom - Math.round(pad[3] * ratio));
        }
    }

    public void clean() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        ninePatch = null;
    }
}
