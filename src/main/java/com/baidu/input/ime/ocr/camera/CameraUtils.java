/*
 * Stateless helpers for fitting camera output to the screen. chooseSize picks a supported size
 * near a target box and aspect ratio. The rotation methods read the default display's rotation and
 * combine it with the sensor orientation, and configureTransform builds the TextureView matrix.
 * Display rotation falls back to ROTATION_0 when no window manager or display is available.
 */
package com.baidu.input.ime.ocr.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.util.Pair;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtils {
    /**
     * Keeps only sizes at most 10 percent larger than the box on each side and within 10 percent
     * of the expected ratio. It then returns the smallest that covers the box, else the largest
     * below it; expectedRatio of zero or less means the box's own ratio. Example: a 1080x1920 box
     * swapped to 1920x1080 gives ratio 1.78, band 1.60 to 1.96 and limits 2112x1188, so 1920x1080
     * beats 1280x720 and 2560x1440 is dropped. A null or empty list returns the box itself; when
     * nothing qualifies, the first listed size is returned.
     */
    public static Pair<Integer, Integer> chooseSize(List<Pair<Integer, Integer>> sizeList, int wid,
            int hgt,
            float expectedRatio, boolean swapDimension) {
        if (sizeList == null || sizeList.size() == 0) {
            return new Pair<>(wid, hgt);
        }
        int maxWidth;
        int maxHeight;
        if (swapDimension) {
            maxWidth = hgt;
            maxHeight = wid;
        } else {
            maxWidth = wid;
            maxHeight = hgt;
        }
        float minimalRatio = expectedRatio;
        float ratio = (1.0f * maxWidth) / maxHeight;
        // Written as a negated comparison so that NaN also falls back to the box ratio.
        if (!(minimalRatio > 0)) {
            minimalRatio = ratio;
        }
        float maxiumRatio = minimalRatio * 1.1f;
        minimalRatio *= 0.9f;
        int upSize = (int) (maxWidth * 1.1f);
        int upHeight = (int) (maxHeight * 1.1f);
        final List<Pair<Integer, Integer>> fit_standard = new ArrayList<>();
        final List<Pair<Integer, Integer>> nofit = new ArrayList<>();
        for (int i = 0; i < sizeList.size(); i++) {
            int width = sizeList.get(i).first;
            int height = sizeList.get(i).second;
            float cratio = (width * 1.0f) / height;
            if (width > upSize || height > upHeight) {
                continue;
            }
            if (cratio < minimalRatio || cratio > maxiumRatio) {
                continue;
            }
            if (width < maxWidth || height < maxHeight) {
                nofit.add(sizeList.get(i));
            } else {
                fit_standard.add(sizeList.get(i));
            }
        }
        if (fit_standard.size() > 0) {
            return Collections.min(fit_standard, new CompareSizesByArea());
        } else if (nofit.size() > 0) {
            return Collections.max(nofit, new CompareSizesByArea());
        } else {
            return sizeList.get(0);
        }
    }

    /**
     * True when the sensor and the display are a quarter turn apart, such as a 90-degree sensor on
     * a display at ROTATION_0.
     */
    public static boolean needsSwappedSize(Context context, int sensorOrientation) {
        boolean swappedSize = false;
        switch (getDisplayRotation(context)) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (sensorOrientation == 90 || sensorOrientation == 270) {
                    swappedSize = true;
                }
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                if (sensorOrientation == 0 || sensorOrientation == 180) {
                    swappedSize = true;
                }
                break;
            default:
        }
        return swappedSize;
    }

    public static int getDisplayDegrees(Context context) {
        switch (getDisplayRotation(context)) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        // -1 marks a rotation value outside the four known ones.
        return -1;
    }

    public static int getDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                return display.getRotation();
            }
        }
        return Surface.ROTATION_0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getCameraDisplayOrientation(Context context, Integer sensorOrientation,
            boolean keepClockwise) {
        int degrees = getDisplayDegrees(context);

        if (degrees == -1) {
            return 0;
        }

        // Rounds to the nearest multiple of 90, and keepClockwise subtracts the display angle
        // instead of adding it. A 90-degree sensor with the display at 270 gives (90 + 270 + 360)
        // % 360 = 0, or 180 when keepClockwise is set.
        int orientation = (degrees + 45) / 90 * 90;

        if (keepClockwise) {
            orientation = -orientation;
        }
        return (sensorOrientation + orientation + 360) % 360;
    }

    public static void configureTransform(TextureView textureView, int w, int h,
            int displayRotation) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        RectF viewRect = new RectF(0, 0, textureView.getWidth(), textureView.getHeight());
        RectF bufferRect = new RectF(0, 0, w, h);
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        // In landscape the buffer is centred on the view and the view is mapped onto it. The
        // result is scaled by the larger fill ratio so it covers the view, then rotated by 90 *
        // (rotation - 2): -90 degrees for ROTATION_90 and 90 for ROTATION_270.
        if (Surface.ROTATION_90 == displayRotation || Surface.ROTATION_270 == displayRotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, android.graphics.Matrix.ScaleToFit.FILL);
            float scale = Math.max(
                    (float) textureView.getHeight() / h,
                    (float) textureView.getWidth() / w);
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (displayRotation - 2), centerX, centerY);
        } else if (Surface.ROTATION_180 == displayRotation) {
            matrix.postRotate(180, centerX, centerY);
        }

        // At ROTATION_0 the identity matrix is applied, clearing any earlier transform.
        textureView.setTransform(matrix);
    }

    static class CompareSizesByArea implements Comparator<Pair<Integer, Integer>> {
        private CompareSizesByArea() {
        }

        @Override
        public int compare(Pair<Integer, Integer> lhs, Pair<Integer, Integer> rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.first * lhs.second - (long) rhs.first * rhs.second);
        }
    }

}
