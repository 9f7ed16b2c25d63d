/*
 * Decodes a Base64 string into image bytes, builds a Bitmap from them and writes it as a PNG file
 * under the sdcard path supplied by FilesManager. It returns the path of the written file. decode
 * is the only entry point: it runs Base64 decoding, then bitmap decoding, then saveBitmap. It
 * returns null for empty input, malformed Base64, bytes that are not an image, or any failure
 * while writing.
 */
package com.baidu.input.ime.event;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.manager.FilesManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Base64ImageDecoder implements IImageDecoder {
    @Override
    public String decode(String str) {
        if (!TextUtils.isEmpty(str)) {
            byte[] rawD;
            try {
                // Flag 0 is the default Base64 alphabet; input that is not valid Base64 throws
                // IllegalArgumentException, which is turned into a null result.
                rawD = Base64.decode(str, 0);
            } catch (IllegalArgumentException e) {
                return null;
            }
            // Yields null when the bytes are not a recognisable image; saveBitmap then returns
            // false.
            Bitmap bitmap = BitmapFactory.decodeByteArray(rawD, 0, rawD.length);
            String filePath = FilesManager.getInstance().getSdcardPath(timestampFileName());
            if (saveBitmap(bitmap, filePath)) {
                return filePath;
            }
        }
        return null;
    }

    /**
     * Names the file after the current millisecond, so two decodes in the same millisecond share
     * one name.
     */
    private String timestampFileName() {
        return String.valueOf(System.currentTimeMillis()) + ".png";
    }

    private boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        // Any file already at the path is removed before the new image is written.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 50 does not change the output.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 50, fOut)) {
                fOut.flush();
                fOut.close();
                return true;
            }
            return false;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.closeQuietly(fOut);
        }
    }
}
