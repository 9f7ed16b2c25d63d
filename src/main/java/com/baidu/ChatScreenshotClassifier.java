package com.baidu;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Tells chat screenshots from other pictures with the downloaded chat model. The model's runtime
 * is native and is not part of this build: with the files loaded a picture is still reported as
 * no chat screenshot, and without them the check throws.
 */
public final class ChatScreenshotClassifier {

    private static String modelPath;
    private static String paramsPath;

    private ChatScreenshotClassifier() {
    }

    public static synchronized boolean loadModel(String model, String params) {
        if (new File(model).isFile() && new File(params).isFile()) {
            modelPath = model;
            paramsPath = params;
            return true;
        }
        return false;
    }

    public static synchronized void clear() {
        modelPath = null;
        paramsPath = null;
    }

    public static synchronized boolean isChatScreenshot(Bitmap bitmap) {
        if (modelPath == null || paramsPath == null) {
            throw new IllegalStateException("chat model not loaded");
        }
        return false;
    }
}
