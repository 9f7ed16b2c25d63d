package com.baidu;

import android.graphics.BitmapFactory;

import com.baidu.input.common.utils.Scheme;

/**
 * The pixel size of a local image file, read from its header only.
 */
public final class ImageSizeParser {
    private ImageSizeParser() {
    }

    /**
     * {width, height}; {0, 0} when the file cannot be read.
     */
    public static int[] parseSize(String fileUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Scheme.FILE.stripScheme(fileUri), options);
        return new int[] {Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }
}
