package com.baidu.input.common.imageloader;

import android.graphics.drawable.Drawable;

public interface ImageLoadListener {
    void onLoadSuccess(Drawable drawable);

    /**
     * Called with the error image of the options, or null when they have none.
     */
    void onLoadFailed(Drawable drawable);
}
