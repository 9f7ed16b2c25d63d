package com.baidu;

import android.widget.ImageView;

/**
 * An image-scale value as a scale type: fill (the default) stretches, cover crops, contain fits
 * inside, center keeps the size.
 */
public final class ScaleTypeParser {
    private ScaleTypeParser() {
    }

    public static ImageView.ScaleType parse(String value) {
        if ("cover".equalsIgnoreCase(value)) {
            return ImageView.ScaleType.CENTER_CROP;
        } else if ("contain".equalsIgnoreCase(value)) {
            return ImageView.ScaleType.FIT_CENTER;
        } else if ("center".equalsIgnoreCase(value)) {
            return ImageView.ScaleType.CENTER;
        }
        return ImageView.ScaleType.FIT_XY;
    }
}
