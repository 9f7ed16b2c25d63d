// Stand-in for the asset access of the AR emotion (Live2D) engine: opens files of the app's
// assets.
package com.baidu;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public final class AssetStreams {
    private static Context context;

    private AssetStreams() {
    }

    public static void init(Context appContext) {
        context = appContext;
    }

    public static InputStream open(String fileName) throws IOException {
        return context.getAssets().open(fileName);
    }
}
