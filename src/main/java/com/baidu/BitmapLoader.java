/*
 * Callback contract that supplies a Bitmap for a Lottie image asset.
 */
package com.baidu;

import android.graphics.Bitmap;

import com.airbnb.lottie.LottieImageAsset;

public interface BitmapLoader {
    Bitmap loadBitmap(LottieImageAsset asset);
}
