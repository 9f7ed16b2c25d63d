package com.baidu.input.emotion.util;

import android.content.Context;
import android.content.res.Configuration;

public class PixelUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Pixels per dp of the screen.
     */
    public static float getScale() {
        return Global.getAppContext().getResources().getDisplayMetrics().density;
    }

    public static boolean isLandscape() {
        return Global.getAppContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
