/*
 * Drives the feedback for a long-pressed emoji cell: a 500 ms shrink to 95% scale, and a preview
 * shown in the shared keymap popup. Both preview methods convert the cell's screen position into
 * coordinates relative to the keymap view and store them in previewBounds, which is handed to a
 * new EmojiPreviewDelegate. The popup is then dismissed, given that delegate and shown over the
 * keymap view. previewShowing records that this object opened the popup, so dismissPreview only
 * closes a preview it showed.
 */
package com.baidu.input.emojis.view;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.baidu.input.ime.editor.popupdelegate.EmojiPreviewDelegate;
import com.baidu.input.pub.Global;

public class EmotionCellPressHandler {

    private ValueAnimator scaleAnimator;
    private boolean reversing;
    private Rect previewBounds = new Rect();
    private boolean previewShowing = false;
    /**
     * Read once at construction, so Global.imeService must already be set. Preview bounds are
     * measured against this view and the popup is shown over it.
     */
    private View keymapView = Global.imeService.getKeymapViewManager().getKeymapView();

    // 开始动画，缩放图片大小
    public void startPressAnimation(View view) {
        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.95f);
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.95f);
        scaleAnimator = ValueAnimator.ofPropertyValuesHolder(pvh1, pvh2);
        if (scaleAnimator == null || !scaleAnimator.isRunning()) {
            reversing = false;
            scaleAnimator.addUpdateListener(animation -> {
                        float scaleX = (float) animation.getAnimatedValue("scaleX");
                        float scaleY = (float) animation.getAnimatedValue("scaleY");
                        view.setScaleX(scaleX);
                        view.setScaleY(scaleY);
                    }
            );
            scaleAnimator.setDuration(500);
            scaleAnimator.start();
        }
    }

    public void reversePressAnimation() {
        if (scaleAnimator != null && !reversing) {
            // Plays the shrink back toward full size. The flag keeps repeated cancels from
            // reversing again until the next startPressAnimation.
            scaleAnimator.reverse();
            reversing = true;
        }
    }

    public void showPreview(Drawable drawable, View view) {
        int[] viewPos = new int[2];
        view.getLocationOnScreen(viewPos);
        int[] keymapViewPos = new int[2];
        keymapView.getLocationOnScreen(keymapViewPos);
        // For example, a cell at screen (300, 1500) over a keymap at (0, 1200) gives a top-left
        // corner of (300, 300) in keymap coordinates.
        int left = viewPos[0] - keymapViewPos[0];
        int top = viewPos[1] - keymapViewPos[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        previewBounds.set(left, top, right, bottom);
        if (drawable != null) {
            showDrawablePreview(drawable);
        }
    }

    public boolean dismissPreview() {
        boolean dismissed = false;
        if (previewShowing) {
            Global.keymapPopupView.dismiss();
            previewShowing = false;
            dismissed = true;
        }
        return dismissed;
    }

    private void showDrawablePreview(Drawable drawable) {
        if (drawable != null) {
            EmojiPreviewDelegate previewDelegate = new EmojiPreviewDelegate(Global.keymapPopupView,
                    previewBounds, false);
            // Bitmap drawables are passed with false, and any other drawable, such as a
            // GifDrawable, with true.
            if (drawable instanceof BitmapDrawable) {
                previewDelegate.setPreviewDrawable(drawable, false);
            } else {
                previewDelegate.setPreviewDrawable(drawable, true);
            }
            if (Global.keymapPopupView != null) {
                Global.keymapPopupView.dismiss();
                Global.keymapPopupView.setPopupHandler(previewDelegate);
                Global.keymapPopupView.show(keymapView);
                previewShowing = true;
            }
        }
    }

    public void showVideoPreview(String url, View view) {
        int[] viewPos = new int[2];
        view.getLocationOnScreen(viewPos);
        int[] keymapViewPos = new int[2];
        keymapView.getLocationOnScreen(keymapViewPos);
        int left = viewPos[0] - keymapViewPos[0];
        int top = viewPos[1] - keymapViewPos[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        previewBounds.set(left, top, right, bottom);
        // An empty url shows nothing, though previewBounds has already been updated.
        if (!TextUtils.isEmpty(url)) {
            EmojiPreviewDelegate previewDelegate = new EmojiPreviewDelegate(Global.keymapPopupView,
                    previewBounds, true);
            previewDelegate.setVideoPath(url);
            if (Global.keymapPopupView != null) {
                Global.keymapPopupView.dismiss();
                Global.keymapPopupView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                Global.keymapPopupView.setPopupHandler(previewDelegate);
                Global.keymapPopupView.show(keymapView);
                previewShowing = true;
            }
        }
    }

}
