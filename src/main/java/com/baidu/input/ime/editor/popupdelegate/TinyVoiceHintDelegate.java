/*
 * Draws a small voice hint bubble straight onto the popup canvas, with no inflated views. showHint
 * shows centred text that closes itself after 2 s, and showCancelHint shows a taller bubble with
 * an icon above fixed text and no timer. Both go through showPopup, which stores the height that
 * getViewHeight and getBottomOffset use to size and lift the popup. initPaint must run before
 * anything is drawn, since it creates the paint and enables the delegate; hide disables it again.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.pub.Global;

public class TinyVoiceHintDelegate extends AbsPopupDelegate {
    private Bitmap icon;
    private RectF bounds = new RectF();
    private ImeBasePaint paint;

    /**
     * Drives both the popup's size and the change check in showPopup. It is reset to 0 in
     * isInteractive, so the next show always re-creates the popup.
     */
    private int popupHeight;

    private String hintText;
    private boolean cancelMode = false;
    private boolean enabled;
    /**
     * Clears the text and closes the shared popup view. It is posted only for normal hints and is
     * cancelled on each new show and on close.
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            hintText = null;
            Global.keymapPopupView.dismiss();
        }
    };

    public TinyVoiceHintDelegate(KeymapPopupView popupView) {
        super(popupView);
    }

    /**
     * Resets the hint state and cancels the auto-close timer. The result follows the enabled flag,
     * so false after hide() and true after initPaint().
     */
    @Override
    public boolean isInteractive() {
        hintText = null;
        cancelMode = false;
        popupHeight = 0;
        popupView.removeCallbacks(dismissTask);
        return enabled;
    }

    @Override
    protected void onTouchDown(MotionEvent creator) {
        popupView.dismiss();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (cancelMode) {
            drawCancelHint(canvas);
        } else {
            drawNormalHint(canvas);
        }
    }

    /**
     * Fixed 95*sysScale-wide bubble centred on half the default keyboard width, as tall as the
     * popup. Text baseline is height - textSize/6 - paddingTop. Example with sysScale 2: width and
     * height 190, text size 24, padding 24, baseline 190 - 4 - 24 = 162, icon centre at 24 + (190
     * - 24 - 72)/2 = 71.
     */
    private void drawCancelHint(Canvas canvas) {
        float bubbleWidth = 95 * Global.sysScale;
        float left = Global.keyboardWidthDefault / 2 - bubbleWidth / 2f;
        float top = 0f;
        float bubbleHeight = popupHeight;
        float borderRadius = 5 * Global.sysScale;
        float paddingLeft = 12f * Global.sysScale;
        float paddingTop = 12f * Global.sysScale;
        paint.setColor(0x7f000000);
        bounds.set(left, top, left + bubbleWidth, bubbleHeight);
        canvas.drawRoundRect(bounds, borderRadius, borderRadius, paint);

        float textSize = 12f * Global.sysScale;
        float textY = bubbleHeight - textSize / 6f - paddingTop;
        paint.setColor(0xffffffff);
        paint.setTextSize(textSize);
        canvas.drawText(hintText, Global.keyboardWidthDefault / 2, textY, paint);

        if (icon != null) {
            float iconLeft = Global.keyboardWidthDefault / 2 - icon.getWidth() / 2;
            float iconTop = paddingTop + (popupHeight - textSize - paddingTop * 2f - paddingTop) / 2f - icon.getHeight() / 2;
            // Drawn at its natural size when both conditions hold. Otherwise it is scaled down.
            if (iconLeft >= (Global.keyboardWidthDefault / 2 - bubbleWidth / 2f)
                    && iconTop >= 0) {
                canvas.drawBitmap(icon, iconLeft, iconTop, paint);
            } else {
                // scale the icon down to fit the area above the text
                float minRatio = Math.max(icon.getWidth() / (bubbleWidth - paddingLeft * 2f), icon.getHeight() / (popupHeight - textSize - paddingTop * 2f - paddingTop * 2f));
                float width = icon.getWidth() / minRatio;
                float height = icon.getHeight() / minRatio;
                float centerY = paddingTop + (popupHeight - textSize - paddingTop * 2f - paddingTop) / 2f;
                Rect src = new Rect();
                src.left = (int) (Global.keyboardWidthDefault / 2 - width / 2f);
                src.top = (int) (centerY - height / 2f);
                src.right = (int) (Global.keyboardWidthDefault / 2 + width / 2f);
                src.bottom = (int) (centerY + height / 2f);
                canvas.drawBitmap(icon, null, src, paint);
            }

        }
    }

    /**
     * The bubble is as wide as the measured text plus 10*sysScale on each side. It is centred on
     * (secondShort - coolDownShort)/2, and the baseline at height/2 + textSize/3 roughly centres
     * the centre-aligned text vertically.
     */
    private void drawNormalHint(Canvas canvas) {
        float textSize = 17 * Global.sysScale;
        float paddingLeft = 10 * Global.sysScale;
        paint.setTextSize(textSize);
        float textLength = paint.measureText(hintText);
        float bubbleWidth = textLength + paddingLeft * 2;
        float left = (Global.secondShort - Global.coolDownShort) / 2 - bubbleWidth / 2f;
        float top = 0f;
        float bubbleHeight = popupHeight;
        float borderRadius = 5 * Global.sysScale;
        paint.setColor(0xb2000000);
        bounds.set(left, top, left + bubbleWidth, bubbleHeight);
        canvas.drawRoundRect(bounds, borderRadius, borderRadius, paint);
        paint.setColor(0xffffffff);
        canvas.drawText(hintText, (Global.secondShort - Global.coolDownShort) / 2, bubbleHeight / 2f + textSize / 3f, paint);
    }

    @Override
    protected void initSizes() {

    }

    @Override
    protected void initPaints() {
        Resources res = Global.imeService.getResources();
        icon = BitmapFactory.decodeResource(res, R.drawable.tiny_voice_icon_revocation);
    }

    @Override
    protected void updateLayout() {

    }

    @Override
    protected int computeArrowTop(int arrowHeight) {
        return 0;
    }

    @Override
    protected int getViewHeight() {
        return popupHeight;
    }

    /**
     * Negative so the popup sits above its anchor, by its own height plus a gap: 67*sysScale for
     * the cancel hint, 22*sysScale otherwise. Adding 0.5 rounds before the int cast. Example,
     * sysScale 2 normal: 44 + 82 = 126, giving -126.
     */
    @Override
    public int getBottomOffset() {
        int popupOffset = (int) ((cancelMode ? 67 * Global.sysScale : 22 * Global.sysScale) + popupHeight + 0.5f);

        return -1 * popupOffset;
    }

    @Override
    protected void releaseResources() {

    }

    public void initPaint() {
        enabled = true;
        paint = new ImeBasePaint();
        paint.setTextSize(17 * Global.sysScale);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Dismisses only when this delegate owns the showing popup, so a popup held by another
     * delegate is left open.
     */
    public void hide() {
        enabled = false;
        if (popupView.isShowing() && popupView.getPopupHandler() == this)
            popupView.dismiss();
    }

    public void showHint(String content) {
        hintText = content;
        cancelMode = false;
        showPopup((int) (41 * Global.sysScale), true);
    }

    public void showCancelHint() {
        hintText = "上滑取消";
        cancelMode = true;
        showPopup((int) (95 * Global.sysScale), false);
    }

    /**
     * When the popup is already up at the same height, only a redraw is needed for the new text. A
     * different height forces a dismiss and re-show so the popup takes the new size. The
     * auto-close timer is always cleared and reposted only for auto-dismissing hints, so a newer
     * hint restarts the 2 s count.
     */
    private void showPopup(int height, boolean autoDismiss) {
        if (Global.keymapPopupView.isShowing()) {
            if (popupHeight == height) {
                popupView.invalidate();
            } else {
                this.popupHeight = height;
                popupView.dismiss();
                popupView.setPopupHandler(this, (byte) 35);
                popupView.show(Global.imeService.getKeymapViewManager().getKeymapView());
                Global.imeService.keymapState.setStateFlag((byte) 6, false);
            }
        } else {
            this.popupHeight = height;
            popupView.setPopupHandler(this, (byte) 35);
            popupView.show(Global.imeService.getKeymapViewManager().getKeymapView());
            Global.imeService.keymapState.setStateFlag((byte) 6, false);
        }
        popupView.removeCallbacks(dismissTask);
        if (autoDismiss) {
            popupView.postDelayed(dismissTask, 2000);
        }
    }

    public void dismissPopup() {
        popupView.dismiss();
    }
}
