package com.baidu.input.common.imageloader;

import android.graphics.drawable.Drawable;

/**
 * A view that shows a loaded image its own way.
 */
public interface ImeView {
    void setImage(Drawable drawable);
}
