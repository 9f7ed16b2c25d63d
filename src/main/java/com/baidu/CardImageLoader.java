package com.baidu;

import android.view.View;
import android.widget.ImageView;

/**
 * Loads the images of a rendered card: into an image view, or as a view's background.
 */
public interface CardImageLoader {

    void loadImage(ImageView imageView, String url, ImageView.ScaleType scaleType);

    void loadBackground(View target, String url);
}
