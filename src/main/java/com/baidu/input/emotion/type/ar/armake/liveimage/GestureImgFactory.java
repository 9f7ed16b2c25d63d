/*
 * Builds one gesture-enabled image view and loads image files into it, scaled down relative to the
 * display width and turned upright by EXIF orientation. The constructor configures pan, zoom up to
 * four times and free rotation with an outside fit, then wires the view's touch and drawing
 * callbacks to a listener that can be attached later with setImageListener. loadImage returns the
 * factory so calls can be chained.
 */
package com.baidu.input.emotion.type.ar.armake.liveimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.R;
import com.alexvasilkov.gestures.Settings;
import com.baidu.input.emotion.util.BitmapUtils;
import com.baidu.input.emotion.util.Global;

public class GestureImgFactory {
    private LiveGestureImageView imageView;
    private Context context;
    private GestureImageListener imageListener;

    public GestureImgFactory(Context context) {
        this.context = context;
        imageView = new LiveGestureImageView(context);
        imageView.getController().getSettings()
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(false)
                .setRotationEnabled(true)
                .setRestrictRotation(false)
                .setOverscrollDistance(context, 0f, 0f)
                .setOverzoomFactor(1f)
                .setMaxZoom(4f)
                .setFillViewport(true)
                .setExitEnabled(true)
                .setFitMethod(Settings.Fit.OUTSIDE)
                .setGravity(Gravity.CENTER)
                .setAnimationsDuration(200);
        // Listeners are bound once here; they read imageListener when an event arrives, so a
        // listener set later still receives events.
        bindViewListeners();
    }

    public GestureImgFactory loadImage(String filePath) {
        int maxTexWidth = 1;
        int maxTexHeight = 1;

        if (context != null) {
            // An empty path shows a short toast and leaves the current image unchanged.
            if (TextUtils.isEmpty(filePath)) {
                ToastUtil.showText(context, context.getResources().getString(R.string.ar_image_null_tip), Toast.LENGTH_SHORT);
            } else {
                if (imageView != null) {
                    if (imageView.getVisibility() != View.VISIBLE) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                    // The first pass reads only the dimensions; the sample size is the larger of
                    // width over display width and height over four thirds of display width, each
                    // truncated and raised to at least 1. For a 4000x3000 image on a 1080-wide
                    // display, 4000/1080 gives 3 and 3000/1440 gives 2, so the decode samples by
                    // 3.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    float bitampWidth = options.outWidth;
                    float bitampHeight = options.outHeight;
                    maxTexWidth = (int) (bitampWidth / Global.displayWidth);
                    if (maxTexWidth < 1) {
                        maxTexWidth = 1;
                    }
                    maxTexHeight = (int) (bitampHeight / (Global.displayWidth * 4 / 3));
                    if (maxTexHeight < 1) {
                        maxTexHeight = 1;
                    }
                    options.inSampleSize = maxTexWidth > maxTexHeight ? maxTexWidth : maxTexHeight;
                    options.inJustDecodeBounds = false;
                    Bitmap originBitmap = BitmapFactory.decodeFile(filePath, options);
                    // Rotation follows the file's EXIF orientation so the image shows upright.
                    int exifOrientation = BitmapUtils.getExifOrientation(filePath);
                    Bitmap orientedBitmap = BitmapUtils.rotateBitmap(originBitmap, exifOrientation);
                    // GIF decodes are copied into an immutable ARGB_8888 bitmap before display.
                    if ("image/gif".equals(options.outMimeType)) {
                        orientedBitmap = orientedBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    }
                    imageView.setImageBitmap(orientedBitmap);
                    imageView.invalidate();
                }
            }
        }
        return this;
    }

    public void setImageListener(GestureImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public LiveGestureImageView getImageView() {
        return imageView;
    }

    private void bindViewListeners() {
        if (imageView != null) {
            // Returning false leaves the event unconsumed, so the gesture view still handles pan,
            // zoom and rotation itself.
            imageView.setOnTouchListener((v, event) -> {
                if (imageListener != null) {
                    imageListener.onTouchEvent(v, event);
                }
                return false;
            });
            // Setting a drawing listener also creates the view's cache canvas, which turns on the
            // per-frame bitmap capture.
            imageView.setDrawingListener(bitmap -> {
                if (imageListener != null) {
                    imageListener.onBitmapDrawn(bitmap);
                }
            });
        }
    }


    public interface GestureImageListener {
        void onTouchEvent(View view, MotionEvent event);

        void onBitmapDrawn(Bitmap bitmap);
    }
}
