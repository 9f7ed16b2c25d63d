package com.baidu.input.ime.front.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Holds the real physical size of the default display.
 */
public class RealMetrics {
    /**
     * Both stay 0 until updateSize runs.
     */
    private int width = 0;
    private int height = 0;

    /**
     * Update the size of screen.
     * @param context The Context used to get WindowManager.
     */
    public void updateSize(Context context) {
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = getRealSize(display);
        width = size.x;
        height = size.y;
    }

    /**
     * Get the real physical size of the {@link Display}.
     */
    private Point getRawSize(Display display) {
        Point size = new Point();
        try {
            // Display methods are looked up by name. Any failure returns null, so the caller falls
            // back.
            Method mGetRawH = Display.class.getMethod("getRawHeight");
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            size.x = (Integer) mGetRawW.invoke(display);
            size.y = (Integer) mGetRawH.invoke(display);
        } catch (Throwable t) {
            return null;
        }
        return size;
    }

    /**
     * Gets the real size of {@link Display}.
     */
    @TargetApi(17)
    private Point getRealSize(Display display) {
        Point size = null;
        // API 17 and up report the full physical size. API 14 to 16 use the raw-size reflection.
        // Older versions, or a failed reflection, fall back below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            size = new Point();
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            size = getRawSize(display);
        }
        // this is the best we can do on older API versions
        if (size == null) {
            size = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                display.getSize(size);
            } else {
                size.x = display.getWidth();
                size.y = display.getHeight();
            }
        }
        return size;
    }

    public int getHeight() {
        return height;
    }
}
