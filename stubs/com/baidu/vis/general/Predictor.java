// Stand-in for the image classification SDK; it classifies nothing.
package com.baidu.vis.general;

import android.content.Context;

// The licence is always refused, so the recognizer is never ready.
public class Predictor {

    private static final int LICENSE_REFUSED = -1;
    private static final Predictor INSTANCE = new Predictor();

    public static Predictor bGO() {
        return INSTANCE;
    }

    public static int init(Context context, String name) {
        return LICENSE_REFUSED;
    }

    public void a(Context context, String soDir, String modelDir, int mode) throws SDKExceptions.NotInit {
        throw new SDKExceptions.NotInit();
    }

    public void te(String path) throws SDKExceptions.NotInit {
        throw new SDKExceptions.NotInit();
    }

    public String bGP() throws SDKExceptions.NotInit {
        throw new SDKExceptions.NotInit();
    }

    public void modelRelease() throws SDKExceptions.IlleagleLicense, SDKExceptions.NotInit {
    }
}
