package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

import com.baidu.idl.barcode.BarcodeResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.StandardCharsets;

/**
 * Bitmap helpers: the night version of a bitmap, tinting, overlays, view snapshots and sizes.
 */
public class BitmapNightUtil {

    public static Bitmap toNightBitmap(Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(ColorMatrixConstants.colorMatrix));
        return drawFiltered(bitmap, paint);
    }

    public static Bitmap toNight(Bitmap bitmap) {
        return toNightBitmap(bitmap);
    }

    public static Bitmap toNightMode(Bitmap bitmap) {
        return toNightBitmap(bitmap);
    }

    public static Bitmap tint(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return drawFiltered(bitmap, paint);
    }

    private static Bitmap drawFiltered(Bitmap bitmap, Paint paint) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    public static Bitmap overlay(Bitmap bitmap, Bitmap mark, int left, int top) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(mark, left, top, null);
        return result;
    }

    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Returns {width, height} of the image file without decoding its pixels.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[] {options.outWidth, options.outHeight};
    }

    /**
     * Decodes the QR code or barcode shown in the bitmap; null when there is none.
     */
    public static BarcodeResult recognizeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return recognize(new RGBLuminanceSource(width, height, pixels));
    }

    /**
     * Decodes the QR code or barcode shown in a camera preview frame, whose first width * height
     * bytes are the luminance; null when there is none.
     */
    public static BarcodeResult recognizeFrame(byte[] data, int width, int height) {
        return recognize(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
    }

    private static BarcodeResult recognize(LuminanceSource source) {
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result result;
        try {
            result = new MultiFormatReader().decode(binaryBitmap);
        } catch (NotFoundException e) {
            return null;
        }
        BarcodeResult barcodeResult = new BarcodeResult();
        barcodeResult.code = result.getText().getBytes(StandardCharsets.UTF_8);
        barcodeResult.encoding = StandardCharsets.UTF_8.name();
        return barcodeResult;
    }
}
