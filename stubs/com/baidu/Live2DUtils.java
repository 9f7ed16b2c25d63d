// Stand-in for the setup of the AR emotion (Live2D) engine: nothing to set up.
package com.baidu;

import android.content.Context;

public final class Live2DUtils {
    private Live2DUtils() {
    }

    public static void init(Context context) {
    }
}
