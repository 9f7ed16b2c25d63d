/*
 * Checks a picked image: it resolves a URI, reads the image bounds, and either saves a small image
 * as a PNG tile or reads the raw bytes into src and returns the sample size needed to fit the
 * configured maximum side. Negative results are status codes, and close clears the URI and bytes
 * so a later check returns STAT_ERROR.
 */
package com.baidu.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.ime.params.ThemeLoader;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class ImageDetectot {

    public byte[] src;

    public static final byte STAT_ERROR = -1;
    public static final byte STAT_TILE = -2;
    public Uri uri = null;

    public ImageDetectot(final Intent data, final String dataStr) {
        if (data != null) {
            uri = data.getData();
        }
        // Falls back to the file path only when the intent gave no URI and the file exists.
        if (uri == null && dataStr != null) {
            final File file = new File(dataStr);
            if (file.exists()) {
                uri = Uri.fromFile(file);
            }
        }
    }

    public final void close() {
        uri = null;
        src = null;
    }

    public final byte check(final String rawpath, final Context ac) {
        if (uri == null) {
            return STAT_ERROR;
        }
        final BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        int sampleSize = 0;
        InputStream boundsStream = null;
        InputStream dataStream = null;
        try {
            // The stream is opened twice because the bounds-only decode consumes the first one.
            boundsStream = ac.getContentResolver().openInputStream(uri);
            if (boundsStream == null) {
                return STAT_ERROR;
            }
            BitmapFactory.decodeStream(boundsStream, null, option);
            boundsStream.close();
            dataStream = ac.getContentResolver().openInputStream(uri);
            final int srcWidth = option.outWidth;
            final int srcHeight = option.outHeight;
            // Small images are fully decoded and written as a PNG to the app-private file rawpath,
            // returning STAT_TILE instead of a sample size.
            if (rawpath != null && ThemeLoader.isSmallImage(srcWidth, srcHeight)) {
                final Bitmap bp = BitmapFactory.decodeStream(dataStream);
                final FileOutputStream pngOut = ac.openFileOutput(rawpath, Context.MODE_PRIVATE);
                bp.compress(Bitmap.CompressFormat.PNG, 100, pngOut);
                bp.recycle();
                pngOut.close();
                return STAT_TILE;
            }
            final short maxSize = Global.usePrimaryMaxImageSize ? Global.primaryMaxImageSize : Global.secondaryMaxImageSize;
            // For a 3000x2000 image and a maximum of 1000, 3000/2 = 1500 is too large and 3000/3 =
            // 1000 fits, so the result is 3.
            final int maxSide = srcWidth > srcHeight ? srcWidth : srcHeight;
            // sample size starts at 2 and grows until the longest side fits maxSize
            for (sampleSize = 2; maxSide / sampleSize > maxSize; sampleSize++, sampleSize = (byte) sampleSize) {
            }
            // src keeps the whole encoded file from the second stream; nothing is decoded here.
            src = IOUtils.readAllBytes(dataStream);
        } catch (final OutOfMemoryError e) {
            return STAT_ERROR;
        } catch (final Exception e) {
            return STAT_ERROR;
        } finally {
            IOUtils.closeQuietly(boundsStream);
            IOUtils.closeQuietly(dataStream);
        }
        return (byte) sampleSize;
    }

}
