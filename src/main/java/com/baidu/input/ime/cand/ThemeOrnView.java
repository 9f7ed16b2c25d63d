/*
 * A non-touchable, non-draggable popup view placed just above the parent view that draws theme
 * ornaments. It draws the candidate view's head and foot images, then the skin animation when one
 * can run. show attaches or moves the popup to screen width and the given height at y = -height,
 * and dismiss hides it.
 */
package com.baidu.input.ime.cand;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;

import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.pub.Global;

public final class ThemeOrnView extends View {
    private FloatPopupWindow popupWindow = null;
    private Paint paint;

    public ThemeOrnView(View parent, int height) {
        super(parent.getContext());

        paint = new ImeBasePaint();
        if (popupWindow == null) {
            // The popup ignores touches and dragging and uses no window animation.
            popupWindow = new FloatPopupWindow(this);
            popupWindow.setAnimationStyle(0);
            popupWindow.setTouchable(false);
            popupWindow.setDragEnabled(false);
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (Global.featureFlags[4]) {
            // Ornaments are drawn fully opaque when featureFlags[4] is set, otherwise at 204 of
            // 255.
            paint.setAlpha(255);
        } else {
            paint.setAlpha(204);
        }
        if (Global.isFloatMode()) {
            // In float mode the float alpha is scaled in, e.g. 204 * 128 / 255 = 102.
            paint.setAlpha(paint.getAlpha()
                    * FloatModeManager.getFloatAlpha()
                    / 255);
        }
        Global.imeService.candidateView.heterotypeHandler.drawHeadFoot(canvas, paint);

        // Alpha is restored to 255 before the skin animation is drawn.
        paint.setAlpha(255);

        if (Global.imeService.candidateView.skinAnimation
                .canAnimate()) {
            Global.imeService.candidateView.skinAnimation
                    .drawAnimation(canvas, 0,
                            getHeight());
        }
    }

    public final void show(View parent, int height) {
        // The popup is shown only while the parent has a window token and is visible.
        if (popupWindow != null && parent != null
                && parent.getWindowToken() != null
                && parent.isShown()) {
            int y = -height;
            if (!popupWindow.isShowing()) {
                // for theme orn
                if (KeymapLoader.themeType == 0) {
                    // Ornaments are loaded before the first show when themeType is 0.
                    Global.imeService.candidateView.loadOrnament();
                }
                popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0,
                        y);
            }

            // Size and position are updated on every call, so a new height applies even when the
            // popup is already showing.
            popupWindow.update(0, y, Global.screenWidth, height);
            postInvalidate();
        }
    }

    public final void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // The popup is moved to 0,0 before it is dismissed.
            popupWindow.update(0, 0);
            popupWindow.dismiss();
        }
    }
}
