/*
 * Draws a half-transparent black banner over the keyboard area that explains how to leave float
 * mode, then dismisses the popup on the first touch down or up. drawContent recomputes the banner
 * top on every frame from global screen and keyboard sizes. It then draws the backdrop, arrow,
 * text-and-button row and outlined confirm button in that order, because each later part is placed
 * from the bounds the earlier part just set. initPaints loads the drawables and strings,
 * updateLayout creates the one shared paint, and releaseResources drops all of them. Each draw
 * step changes that paint's color, size, alignment or style for the steps after it.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.pub.Global;

public class CloseFloatHintDelegate extends AbsPopupDelegate {
    // 待关闭浮窗模式提示横幅的顶端
    private int hintTop;
    // 不可见的高度
    private int hiddenHeight;

    // 画笔
    private Paint paint;
    // 按钮背景
    private BitmapDrawable pressButton;
    // 小箭头
    private BitmapDrawable arrowDrawable;
    // 按钮文案
    private String pressText, recoveryText, confirmText;
    // 该提示是否已经显示
    public static boolean closeHintShown = false;

    public CloseFloatHintDelegate(KeymapPopupView view) {
        super(view);
    }

    /**
     * Returns true unconditionally, unlike the share, guide and preview delegates, which return
     * false.
     */
    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // hintTop works out to the clip height minus keyboardHeight minus topOffset, so it is
        // measured in the canvas's own coordinates. For example, clip height 1600, keyboardHeight
        // 600 and topOffset 0 give hintTop 1000.
        hiddenHeight = Global.screenHeight - canvas.getClipBounds().height();
        hintTop = Global.screenHeight - Global.keyboardHeight - Global.topOffset - hiddenHeight;

        // Order matters: drawPressButton reads the arrow's bounds set by drawArrow, and
        // drawConfirmButton reads the press button's bounds set by drawPressButton.
        drawBackdrop(canvas);
        drawArrow(canvas);
        drawPressButton(canvas);
        drawConfirmButton(canvas);
    }

    @Override
    protected void onPointerDown(MotionEvent event) {
        // 吃掉多点触控指针
    }

    @Override
    protected void onTouchDownAt(int x, int y) {
        // A touch anywhere closes the banner, both on down and on up.
        Global.keymapPopupView.dismiss();
    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {
        // 吃掉多点触控指针移动
    }

    @Override
    protected void onTouchMoveAt(int x, int y) {
    }

    @Override
    protected void onTouchUpAt(int x, int y) {
        Global.keymapPopupView.dismiss();
    }

    @Override
    protected void onPointerUp(MotionEvent event) {
        // 吃掉多点触控指针弹起
    }

    @Override
    protected void initSizes() {
    }

    @Override
    protected void initPaints() {
        Resources res = Global.getAppContext().getResources();
        if (res != null) {
            pressButton = (BitmapDrawable) res.getDrawable(R.drawable.float_mode_move_button_normal);
            arrowDrawable = (BitmapDrawable) res.getDrawable(R.drawable.close_float_hint_arrow);
            // With HwTheme enabled the arrow bitmap is converted and rewrapped, so the themed
            // bitmap is the one drawn.
            if(HwTheme.isEnabled()){
                Bitmap sbitmap=arrowDrawable.getBitmap();
               sbitmap= HwTheme.convertBitmap(sbitmap);
                arrowDrawable=new BitmapDrawable(res,sbitmap);
            }
            pressText = res.getString(R.string.close_float_press);
            recoveryText = res.getString(R.string.close_float_recovery);
            confirmText = res.getString(R.string.close_float_ikonw);
        }
    }

    @Override
    protected void updateLayout() {
        // The paint is created here rather than in initPaints, and the draw steps use it without a
        // null check, so updateLayout must run before drawContent.
        paint = new ImeBasePaint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
    }

    @Override
    protected int computeArrowTop(int arrowHeight) {
        return 0;
    }

    @Override
    protected void releaseResources() {
        paint = null;
        pressButton = null;
        arrowDrawable = null;
        pressText = null;
        recoveryText = null;
        confirmText = null;
    }

    private final void drawBackdrop(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // The backdrop covers x from 0 to keyboardWidthDefault and y from hintTop to screenHeight;
        // alpha 128 makes the black about half transparent.
        Rect backdropRect = new Rect(0, hintTop, Global.keyboardWidthDefault, Global.screenHeight);
        paint.setColor(Color.BLACK);
        paint.setAlpha(128);
        canvas.drawRect(backdropRect, paint);
    }

    private final void drawArrow(Canvas canvas) {
        if (canvas == null || arrowDrawable == null) {
            return;
        }

        // The arrow starts a quarter of candBarHeight below the banner top and is a third of
        // keyboardHeight tall; candBarHeight 120 and keyboardHeight 600 give a 30 px gap and a 200
        // px arrow.
        int arrowTop = hintTop + (Global.candBarHeight >> 2);
        int arrowBottom = arrowTop + Global.keyboardHeight / 3;
        Bitmap arrowBitmap = arrowDrawable.getBitmap();
        int bitmapWidth = arrowBitmap.getWidth();
        // scaleH is the target height over the bitmap height, clamped to at least 1, and the width
        // is the bitmap width divided by it. A 100x150 bitmap with a 200 px target gives scaleH
        // 1.33 and width 75; a 100 px target clamps scaleH to 1 and keeps width 100.
        float scaleH = (arrowBottom - arrowTop) / (float) arrowBitmap.getHeight();
        scaleH = scaleH < 1 ? 1 : scaleH;
        int arrowWidth = (int) (bitmapWidth / scaleH);
        // The arrow is centred horizontally within the keyboard's left and width.
        int arrowLeft = Global.keyboardLeft + ((Global.keyboardWidth - arrowWidth) >> 1);
        arrowDrawable.setBounds(arrowLeft, arrowTop, arrowLeft + arrowWidth, arrowBottom);
        arrowDrawable.draw(canvas);
    }

    private final void drawPressButton(Canvas canvas) {
        if (canvas == null || pressButton == null) {
            return;
        }

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(21.0F * density);
        paint.setColor(Color.WHITE);
        // measureTextBounds returns {width, height}, so index 1 is the height.
        int[] bounds = measureTextBounds(pressText, paint);
        int pressTextHeight = bounds[1];
        int pressTextWidth = bounds[0];

        Bitmap buttonBitmap = pressButton.getBitmap();
        int bitmapWidth = buttonBitmap.getWidth();
        int bitmapHeight = buttonBitmap.getHeight();
        // Scales the button bitmap so its height matches the text height: a 100x60 bitmap with 30
        // px text gives scaleH 2 and a 50x30 button.
        float scaleH = bitmapHeight / (float) pressTextHeight;
        int buttonWidth = (int) (bitmapWidth / scaleH);
        int buttonHeight = (int) (bitmapHeight / scaleH);
        bounds = measureTextBounds(recoveryText, paint);
        int recoveryTextWidth = bounds[0];

        int padding = Global.pixelUnit << 2;
        // The row is press text, padding, button, padding, recovery text; padding is four pixel
        // units, and the whole row is centred in the keyboard.
        int contentWidth = pressTextWidth + buttonWidth + recoveryTextWidth + (padding << 1);
        int textLeft = Global.keyboardLeft + ((Global.keyboardWidth - contentWidth) >> 1);
        // The text baseline sits one button height plus padding below the arrow's bottom.
        int textBottom = arrowDrawable.getBounds().bottom + buttonHeight + padding;
        canvas.drawText(pressText, textLeft, textBottom, paint);

        int buttonLeft = textLeft + pressTextWidth + padding;
        // The button keeps its scaled height but is shifted four pixel units below the baseline at
        // both top and bottom.
        int buttonTop = textBottom - buttonHeight + (Global.pixelUnit << 2);
        int buttonRight = buttonLeft + buttonWidth;
        int buttonBottom = textBottom + (Global.pixelUnit << 2);
        pressButton.setBounds(buttonLeft, buttonTop, buttonRight, buttonBottom);
        pressButton.draw(canvas);
        // The recovery text follows the button after one padding and shares the press text's
        // baseline.
        canvas.drawText(recoveryText, buttonRight + padding, textBottom, paint);
    }

    private final void drawConfirmButton(Canvas canvas) {
        // Color and left alignment are left over on the paint from drawPressButton; only the size
        // changes here.
        paint.setTextSize(17.0F * density);
        int[] bounds = measureTextBounds(confirmText, paint);
        int textWidth = bounds[0];
        int textHeight = bounds[1];
        int textLeft = Global.keyboardLeft + ((Global.keyboardWidth - textWidth) >> 1);
        int paddingX = Global.pixelUnit << 3;
        int paddingY = Global.pixelUnit * 3;
        // The baseline is placed one text height plus eight pixel units below the press button's
        // bottom.
        int textBottom = pressButton.getBounds().bottom + textHeight + paddingX;
        // The outline extends eight pixel units left and right of the text and three pixel units
        // above the baseline and below baseline plus text height.
        RectF buttonRect = new RectF(textLeft - paddingX, textBottom - paddingY,
                textLeft + textWidth + paddingX, textBottom + textHeight + paddingY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRoundRect(buttonRect, 10, 10, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is centred in the outline with its baseline two pixel units below the rect's
        // centre.
        canvas.drawText(confirmText, buttonRect.centerX(),
                buttonRect.centerY() + (Global.pixelUnit << 1), paint);
    }

    private final int[] measureTextBounds(String text, Paint paint) {
        int[] result = new int[2];
        // Empty text or a null paint yields {0, 0}.
        if (TextUtils.isEmpty(text) || paint == null) {
            return result;
        }

        Paint.FontMetrics fontMetrix = paint.getFontMetrics();
        // Height is ceil(descent - ascent) plus 2, with ascent negative: ascent -20.3 and descent
        // 5.1 give 26 + 2 = 28. The width is truncated to an int.
        result[1] = (int) (Math.ceil(fontMetrix.descent - fontMetrix.ascent) + 2);
        result[0] = (int) paint.measureText(text);
        return result;
    }
}
