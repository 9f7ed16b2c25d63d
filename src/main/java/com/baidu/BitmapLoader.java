package com.baidu;

import android.graphics.Bitmap;

public interface BitmapLoader {
    /**
     * Supplies the bitmap for one image asset, such as those from LottieComposition.getImages().
     */
    Bitmap loadBitmap(ImageAsset asset);
}
