// Stand-in for the image classification SDK; it classifies nothing.
package com.baidu.vis.ClassIfication;

import android.content.Context;
import android.graphics.Bitmap;

// The licence is always refused, so the classifier is never ready.
public class Predictor {

    private static final int LICENSE_REFUSED = -1;

    public static int init(Context context, String name) throws SDKExceptions.loadNativeLibraryError,
            SDKExceptions.loadLicenseLibraryError {
        return LICENSE_REFUSED;
    }

    public static int initModel(Context context, String modelPath) {
        return LICENSE_REFUSED;
    }

    public static Response predict(Bitmap bitmap) throws SDKExceptions.IlleagleLicense, SDKExceptions.NotInit {
        throw new SDKExceptions.NotInit();
    }

    public static void modelRelease() throws SDKExceptions.IlleagleLicense, SDKExceptions.NotInit {
    }
}
