/*
 * Full-screen overlay for resizing the floating keyboard's frame, and for moving it by forwarding
 * touches to the container's move button. ensureResources lazily builds bitmaps, paint and the
 * popup window. It then has initData load the saved frame from FloatModeManager and layoutRects
 * derive every hit and draw rectangle from the frame edges. onTouchEvent fixes an area code with
 * hitTest on each down, drags move edges live through the adjust methods, and a release writes the
 * new bounds back to FloatModeManager and reloads the skin. fromLogoMenu limits which handles are
 * drawn and which areas react.
 */
package com.baidu.input.ime.floatmode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.params.enumtype.MiniMapEditAnimation;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.SysInfo;
import com.baidu.ActionLogger;

public class FloatEditPopupWin extends View {

    /**
     * Area code for the current gesture, set only on ACTION_DOWN: -1 outside, 0 inside, 1–4
     * left/top/right/bottom edge, 5–8 corners, 9 move button, 10 complete, 11 alpha, 12 inactive
     * in this mode.
     */
    int touchArea = -1;

    private PopupWindow popupWindow;

    //from Logo Menu
    private boolean fromLogoMenu = true;

    /**
     * Time of the last handled down; moves within 100 ms of it are ignored, and a release within
     * 100 ms saves nothing.
     */
    private long touchDownTime;
    /**
     * When true, onTouchDown returns without recording the time or position.
     */
    private boolean touchLocked = false;

    /**
     * Point at which the last move was applied; the next move must differ from it by at least 4 px
     * on one axis.
     */
    private float lastX;
    private float lastY;
    private Bitmap adjustBitmap;
    private Bitmap rotatedAdjustBitmap;
    private Bitmap backgroundBitmap;
    private Paint paint;
    private Bitmap moveButtonBitmap;
    private String completeText;
    private String alphaText;

    /**
     * Edge strips in the order left, top, right, bottom, each one handle thick and centered on its
     * edge; hitTest maps index i to area i + 1.
     */
    private Rect[] hitRects;
    private Rect innerRect;
    private Rect topButtonRect;

    /**
     * Squares of 100 dp side centered on the corners, in the order top-left, bottom-left,
     * top-right, bottom-right; index i maps to area i + 5.
     */
    private Rect[] cornerRects;
    private Rect mapButtonRect;
    private RectF completeRect;
    private RectF alphaRect;
    private Rect frameRect;

    MiniMapEditAnimation editAnimation;

    /**
     * Frame edges in this view's coordinates; initData loads them, the adjust methods move them,
     * and layoutRects reads them.
     */
    private int left, top, right, bottom;
    /**
     * Handle bitmap bounds, in the same edge order as hitRects.
     */
    private Rect[] drawRects;

    /**
     * Frame height is kept within [minHeight, maxHeight] and width within [minWidth, maxWidth];
     * initData sets these limits.
     */
    private int maxHeight, minHeight;
    private int maxWidth, minWidth;

    /**
     * Screen rect from FloatModeManager; its left is added when loading left and right and
     * subtracted when saving them.
     */
    private Rect screenOffset = new Rect();

    /**
     * adjustTop ignores drags at or above this y and leaves top unchanged.
     */
    private int minY = 0;

    /**
     * 是否由显示导致把candidate或者leftlistview消隐了
     */
    private boolean hiddenByShow;


    public void setMinY(int minY) {
        this.minY = minY;
    }

    /**
     * ensureResources runs here, so the popup window, bitmaps and rects exist before show, draw or
     * any touch.
     */
    public FloatEditPopupWin(Context context, int minY) {
        super(context);
        this.minY = minY;
        ensureResources();
    }

    /**
     * Hides a showing more-candidate popup and records that in hiddenByShow so that dismiss can
     * bring it back. Then it shows the popup at 0,0, anchored to the candidate view and sized to
     * the keyboard width by the screen height.
     */
    public void show() {

        // 并不真的关闭Candidata and Top
        if (Global.imeService != null
            && null != Global.imeService.inputEventHandler.getCandState()
            && null != Global.imeService.moreCandidateView
            && Global.imeService.moreCandidateView.isShowing()) {
            hiddenByShow = true;
            Global.imeService.moreCandidateView.dismiss();
        }

        if (popupWindow != null) {
            // Reloads the frame from FloatModeManager, so each showing starts from the saved
            // geometry.
            ensureResources();
            popupWindow.showAtLocation(Global.imeService.candidateView.getView(), Gravity.NO_GRAVITY, 0, 0);
            popupWindow.update(Global.keyboardWidthDefault, Global.screenHeight);
        }
    }

    /**
     * Reloads the saved frame and limits, then requests a redraw; postInvalidate may also be
     * called off the UI thread.
     */
    public void update() {
        ensureResources();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setStrokeWidth(Global.density * 1);
        if (HwTheme.isHwThemeOn()) {
            paint.setColor(ThemeColors.getFgColor());
        }
        else {
            paint.setColor(0xFF4392DB);
        }
        frameRect.set(left, top, right, bottom);
        // The 1×1 background bitmap is stretched across frameRect to fill the frame area.
        canvas.drawBitmap(backgroundBitmap, null, frameRect, paint);

        int strokeWidthInt = (int) (Global.density * 1);
        paint.setStrokeWidth(strokeWidthInt);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(right, top, right, bottom, paint);
        canvas.drawLine(left, top, right, top, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        // Outside logo-menu mode, a thick L-shaped mark is drawn 3 px outside each corner, with
        // each arm 11 dp long.
        if (!fromLogoMenu) {
            paint.setStrokeWidth(6);
            int someLen = (int) (11 * Global.density);
            canvas.drawLine(left - 3, top, left - 3, top + someLen, paint);
            canvas.drawLine(left - 6, top - 3, left + someLen, top - 3, paint);

            canvas.drawLine(left - 3, bottom, left - 3, bottom - someLen, paint);
            canvas.drawLine(left - 6, bottom + 3, left + someLen, bottom + 3, paint);

            canvas.drawLine(right + 3, top, right + 3, top + someLen, paint);
            canvas.drawLine(right + 6, top - 3, right - someLen, top - 3, paint);

            canvas.drawLine(right + 3, bottom, right + 3, bottom - someLen, paint);
            canvas.drawLine(right + 6, bottom + 3, right - someLen, bottom + 3, paint);
        }

        // Odd indices (top, bottom) use the upright bitmap and even ones (left, right) use the
        // rotated copy. With fromLogoMenu the top and bottom handles are drawn; otherwise the
        // left, right and bottom ones.
        for (int i = 0; i < 4; i++) {
            if (i == 1 && !fromLogoMenu) //float mode 中不画上边的编辑柄
                continue;
            if (i % 2 != 0) {
                canvas.drawBitmap(adjustBitmap, null, drawRects[i], paint);
            }
            else {
                if (!fromLogoMenu){//左、右编辑柄只在 float mode 中画
                    canvas.drawBitmap(rotatedAdjustBitmap, null, drawRects[i], paint);
                }
            }
        }
        // Drawn in mapButtonRect, the move-button area centered above the top edge.
        if (editAnimation != null) {
            editAnimation.draw(canvas, mapButtonRect, true);
        }
        paint.setStrokeWidth(Global.density * 1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xCC404042);
        canvas.drawRoundRect(completeRect, Global.density * 3,
                             Global.density * 3, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);
        canvas.drawRoundRect(completeRect, Global.density * 3,
                             Global.density * 3, paint);
        paint.setColor(0xffffffff);
        paint.setTextSize(12 * Global.density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        // Baseline centering: the metrics box (fm.bottom − fm.top) is centered in the rect, and
        // fm.top, which is negative, is subtracted. E.g. rect 100–124, fm.top −12, fm.bottom 3:
        // 100 + (24 − 15)/2 + 12 = 116.5, truncated to 116.
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int textY = (int) (completeRect.top
                + (completeRect.bottom - completeRect.top - fm.bottom + fm.top)
                / 2.0f - fm.top);
        canvas.drawText(completeText, completeRect.centerX(), textY,
                        paint);

        if (!fromLogoMenu){
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xDF80858A);
            canvas.drawRoundRect(alphaRect, 13 * Global.density, 13 * Global.density, paint);
            // Reuses fm measured at the 12 dp size, so the 11 dp alpha label is centered with the
            // larger font's metrics.
            textY = (int) (alphaRect.top
                    + (alphaRect.bottom - alphaRect.top - fm.bottom + fm.top)
                    / 2.0f - fm.top);
            paint.setColor(0xffffffff);
            paint.setTextSize(11 * Global.density);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(alphaText, alphaRect.centerX(), textY, paint);
        }
    }

    /**
     * Affects later drawing and hitTest results; no redraw is requested here.
     */
    public void setIsFromLogoMenu(boolean fromLogoMenu) {
        this.fromLogoMenu = fromLogoMenu;
    }

    /**
     * Area 9 forwards every event of the gesture, including its down, to the container's
     * moveButton so that dragging there moves the keyboard. Other areas handle only down, move and
     * up. The method always returns true, so the overlay consumes every touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchArea = hitTest(event.getX(), event.getY());
        }

        if (touchArea == 9) {
            View buttonsView = KeyboardFloatingContainer.getInstance(getContext()).moveButton;
            buttonsView.dispatchTouchEvent(event);
        }
        else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    onTouchDown(event.getX(), event.getY());
                }
                break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP: {
                    onTouchUp(event.getX(), event.getY());
                }
                break;
            }
        }
        return true;
    }

    /**
     * Only records the time and position used by the move and release thresholds; the switch acts
     * on no area.
     */
    private void onTouchDown(float x, float y) {
        if (touchLocked) {
            return;
        }

        touchDownTime = System.currentTimeMillis();
        lastX = x;
        lastY = y;

        switch (touchArea) {
        case 10: //Complete
            break;
        case 9:
            break;
        case -1: //点击其它区域，关闭浮框
            break;
        default:
            break;
        }

    }

    private void onTouchMove(float x, float y) {
        // The 100 ms and 4 px thresholds below both have to pass before an edge moves.
        if (System.currentTimeMillis() - touchDownTime < 100) {
            return;
        }
        if (Math.abs(x - lastX) < 4 && Math.abs(y - lastY) < 4) {
            return;
        }
        lastX = x;
        lastY = y;
        // Corner areas move two edges. Areas -1, 0, 10 and 11 match no case and still fall through
        // to relayout and redraw, while 12 returns early.
        switch (touchArea) {
        case 1:
            adjustLeft(x);
            break;
        case 2: {
            adjustTop(y);
        }
        break;
        case 3:
            adjustRight(x);
            break;
        case 4: {
            adjustBottom(y);
        }
        break;
        case 5:
            adjustTop(y);
            adjustLeft(x);
            break;
        case 6:
            adjustLeft(x);
            adjustBottom(y);
            break;
        case 7:
            adjustTop(y);
            adjustRight(x);
            break;
        case 8:
            adjustRight(x);
            adjustBottom(y);
            break;
        case 12:
            return;
        }
        layoutRects();
        postInvalidate();
    }

    /**
     * Clamps x to at least 0, then keeps right − left within [minWidth, maxWidth]. E.g. right 900,
     * minWidth 468, maxWidth 641, x 100: the width would be 800 ≥ 641, so left becomes 259.
     */
    private void adjustLeft(float x) {
        if (x <= 0) {
            x = 0;
        }
        if (right - x >= maxWidth) {
            left = right - maxWidth;
        }
        else if (right - x <= minWidth) {
            left = right - minWidth;
        }
        else {
            left = (int) x;
        }
    }

    /**
     * Mirror of adjustLeft: x is clamped to the keyboard width and left stays fixed.
     */
    private void adjustRight(float x) {
        if (x >= Global.keyboardWidthDefault) {
            x = Global.keyboardWidthDefault;
        }
        if (x - left >= maxWidth) {
            right = left + maxWidth;
        }
        else if (x - left <= minWidth) {
            right = left + minWidth;
        }
        else {
            right = (int) x;
        }
    }

    /**
     * Clamps y to the screen height and keeps bottom − top within [minHeight, maxHeight]. It then
     * rescales to FloatModeManager's height: saved height × new pixel height ÷ (keymapHeight +
     * candBarHeight), the pixel height initData built the frame with. E.g. saved 100, new 450 px,
     * base 500 px gives 90.
     */
    private float adjustBottom(float y) {
        if (y >= Global.screenHeight) {
            y = Global.screenHeight;
        }
        if (y - top <= minHeight) {
            bottom = top + minHeight;
        }
        else if (y - top >= maxHeight) {
            bottom = top + maxHeight;
        }
        else {
            bottom = (int) y;
        }

        float height = FloatModeManager.getHeight() * (bottom - top)
                                                      / (Global.keymapHeight + Global.candBarHeight);
        return height;
    }

    /**
     * Mirror of adjustBottom with bottom fixed, except that drags at or above minY leave top alone
     * and only report the current rescaled height.
     */
    private float adjustTop(float y) {
        if (y <= minY) {
            float height = FloatModeManager.getHeight() * (bottom - top)
                                                          / (Global.keymapHeight + Global.candBarHeight);
            return height;
        }

        if (bottom - y <= minHeight) {
            top = bottom - minHeight;
        }
        else if (bottom - y >= maxHeight) {
            top = bottom - maxHeight;
        }
        else {
            top = (int) y;
        }

        float height = FloatModeManager.getHeight() * (bottom - top)
                                                      / (Global.keymapHeight + Global.candBarHeight);
        return height;
    }

    private void onTouchUp(float x, float y) {
        // 12 and 0 do nothing on release, and -1 (a tap outside the frame) closes the overlay.
        if (touchArea == 12) {
            return;
        }

        if (touchArea == -1) {
            dismiss();
            return;
        }

        if (touchArea == 0) {
            return;
        }

        // Complete shows the floating buttons briefly, then closes the overlay.
        if (touchArea == 10) {
            // 完成
            KeyboardFloatingContainer.getInstance(Global.imeService).showButtonsTemporarily();
            dismiss();
            return;
        }

        // Alpha closes the overlay, bumps a counter chosen by keyboard layout and opens the alpha
        // settings target. It passes "game" when the service is in its game float candidate state.
        if (touchArea == 11) {
            // 透明度
            dismiss();

            if (Global.option != null) {
                if (Global.isQwerty) {
                    Global.option.addCount((short) 552);
                }
                else {
                    Global.option.addCount((short) 568);
                }
            }
            String widgt = null;
            if (Global.imeService != null
                    && Global.imeService.getCurentState() == Global.imeService
                    .getGameFloatCandState()) {
                widgt = "game";
            }
            // float mode 打开透明度设置界面
            IntentManager.startTarget(getContext(), (byte) 63, widgt);
            return;
        }

        lastX = 0;
        lastY = 0;

        // Distance from the keymap top to the keyboard bottom. The saved top is keyboardHeight −
        // kbY − top, the inverse of initData's top = keyboardHeight − (kbY + saved top).
        int kbY = Global.getKeyboardHeight() - Global.getKeymapTopY();


        // Saves only when the release comes more than 100 ms after the down. The final point is
        // applied again so the saved bounds match the release position, with left and right stored
        // relative to screenOffset.left.
        if (System.currentTimeMillis() - touchDownTime > 100) {
            switch (touchArea) {
            case 1:
                adjustLeft(x);
                FloatModeManager.setLeft(left - screenOffset.left);
                break;
            case 2: {
                float height = adjustTop(y);
                FloatModeManager.updateTop(Global.getKeyboardHeight()
                                           - kbY - top);
                FloatModeManager.setHeight(height);
            }
            break;
            case 3:
                adjustRight(x);
                FloatModeManager.setRight(right - screenOffset.left);
                break;
            case 4: {
                float height = adjustBottom(y);
                FloatModeManager.setHeight(height);

            }
            break;
            case 5: {
                float height = adjustTop(y);
                adjustLeft(x);
                FloatModeManager.setLeft(left - screenOffset.left);

                FloatModeManager.updateTop(Global.getKeyboardHeight()
                                           - kbY - top);
                FloatModeManager.setHeight(height);
            }
            break;
            case 6: {
                adjustLeft(x);
                float height = adjustBottom(y);
                FloatModeManager.setLeft(left - screenOffset.left);
                FloatModeManager.setHeight(height);
            }
            break;
            case 7: {
                float height = adjustTop(y);
                adjustRight(x);
                FloatModeManager.setRight(right - screenOffset.left);
                FloatModeManager.updateTop(Global.getKeyboardHeight()
                                           - kbY - top);
                FloatModeManager.setHeight(height);
            }
            break;
            case 8: {
                float height = adjustBottom(y);
                adjustRight(x);
                FloatModeManager.setRight(right - screenOffset.left);
                FloatModeManager.setHeight(height);
            }
            break;
            }

            // Metrics are recomputed and the skin reloaded so the keyboard takes its new size,
            // then the rects are rebuilt from the current edges.
            SysInfo.updateMetrics(getResources());
            Global.imeService.reloadSkin((byte)3);
            layoutRects();
            postInvalidate();
            // 统计
            if (Global.imeService.getCurentState() == Global.imeService
            .getGameFloatCandState()) {
                ActionLogger.getInstance().addCount(708);
            }
            else {
                if (Global.option != null) {
                    if (Global.isQwerty) {
                        Global.option.addCount((short) 550);
                        ActionLogger.getInstance().addCount(70);
                    }
                    else {
                        Global.option.addCount((short) 566);
                    }
                }
            }

        }
    }

    /**
     * Safe to call when not showing. It re-shows the more-candidate popup only if show hid it and
     * candidates remain. The released animation is recreated by layoutRects on the next
     * ensureResources.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // 显示candidate or top
        if (hiddenByShow) {
            hiddenByShow = false;

            if (Global.imeService != null
                && Global.imeService.inputEventHandler.getCandState().getCount() > 0
                && Global.imeService.moreCandidateView != null) {
                Global.imeService.moreCandidateView.showPopup(Global.imeService.softKeyboardView.getView());
            }
        }

        if (editAnimation != null) {
            editAnimation.release();
            editAnimation = null;
        }
    }

    /**
     * First match wins, in the order complete, move, alpha, inside, corners, edges; a point inside
     * innerRect therefore returns 0 even within a corner square. In logo-menu mode, move, alpha,
     * the corners and the left and right edges give 12; otherwise the top edge does.
     */
    private int hitTest(float xf, float yf) {
        int x = (int) xf;
        int y = (int) yf;

        if (completeRect.contains(x, y)) {
            return 10;//完成
        }

        if (topButtonRect.contains(x, y)) {
            if (fromLogoMenu) {
                return 12;
            }
            else {
                return 9;// 移动键盘
            }

        }
        if (alphaRect.contains(x, y)) {
            if (fromLogoMenu) {
                return 12;
            }
            else {
                return 11;
            }
        }
        if (innerRect.contains(x, y)) {
            return 0;
        }

        for (int i = 0; i < cornerRects.length; i++) {
            if (cornerRects[i].contains(x, y)) {
                if (fromLogoMenu) {
                    return 12;
                }
                else {
                    return i + 5;
                }
            }
        }

        for (int i = 0; i < hitRects.length; i++) {
            if (hitRects[i].contains(x, y)) {
                if (fromLogoMenu) {
                    if (i + 1 == 1 || i + 1 == 3) {
                        return 12;
                    }
                }
                else {
                    if (i + 1 == 2) {
                        return 12;
                    }
                }
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Each resource is created once, but every call ends in initData and layoutRects, resetting
     * the frame to the saved geometry and discarding any unsaved drag.
     */
    private void ensureResources() {
        if (rotatedAdjustBitmap == null || adjustBitmap == null) {
            if (HwTheme.isHwThemeOn()) {
                adjustBitmap = BitmapFactory.decodeResource(Global.imeService
                .getResources(), HuaweiUtils.getFlagValue(9));
            }
            else {
                adjustBitmap = BitmapFactory.decodeResource(Global.imeService
                .getResources(), R.drawable.minieditadjust);
            }

            // A copy rotated by 90° serves the left and right handles.
            Matrix localMatrix = new Matrix();
            localMatrix.postRotate(90.0F);
            rotatedAdjustBitmap = Bitmap.createBitmap(adjustBitmap, 0, 0,
                    adjustBitmap.getWidth(),
                    adjustBitmap.getHeight(), localMatrix, true);
        }

        // A 1×1 bitmap filled with one color, which onDraw stretches over the frame.
        if (backgroundBitmap == null) {
            backgroundBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(backgroundBitmap);
            c.drawColor(0xB3000000);

            c.save();
        }

        if (paint == null) {
            paint = new ImeBasePaint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1 * Global.density);
            paint.setColor(0xFF4392DB);
        }

        if (popupWindow == null) {
            // The content is this view at full size; with clipping disabled, the window may extend
            // past the screen edges.
            popupWindow = new PopupWindow(this, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            popupWindow.setClippingEnabled(false);
        }

        if (completeText == null) {
            completeText = getResources().getString(
                    R.string.mini_map_complete);
        }

        if (alphaText == null) {
            alphaText = getResources().getString(
                    R.string.floatmode_alpha_setting);
        }

        if (moveButtonBitmap == null) {
            moveButtonBitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.float_mode_move_button_normal);
        }

        initData();
        layoutRects();
    }

    /**
     * Converts the saved frame to view coordinates. bottom = top + keymapHeight + candBarHeight,
     * so the frame starts at the keyboard's current pixel height, which the adjust methods use as
     * their rescaling base.
     */
    private void initData() {
        screenOffset.set(FloatModeManager.getScreenRect());

        left = FloatModeManager.getLeft() + screenOffset.left;
        right = FloatModeManager.getRight() + screenOffset.left;
        int kbY = Global.getKeyboardHeight() - Global.getKeymapTopY();
        top = Global.getKeyboardHeight()
        - (kbY + FloatModeManager.getTop());

        bottom = top + Global.keymapHeight + Global.candBarHeight;

        // For 1080 px: max 961, min 702 with the QWERTY layout or 486 otherwise, using integer
        // division.
        maxWidth = Global.keyboardWidthDefault * (Global.isQwerty ? 89 : 89) / 100;
        minWidth = Global.keyboardWidthDefault * (Global.isQwerty ? 65 : 45) / 100;

        initHeightLimits();
    }

    private void initHeightLimits() {
        maxHeight = FloatModeManager.getMaxHeight();
        // 65% of the maximum, truncated; e.g. 600 gives 390.
        minHeight = (int)(maxHeight * 0.65f);
    }

    /**
     * Arrays and rects are allocated once and reset on each call, so references held elsewhere
     * keep tracking the frame.
     */
    private void layoutRects() {
        if (hitRects == null) {
            hitRects = new Rect[4];
            for (int i = 0; i < hitRects.length; i++) {
                hitRects[i] = new Rect();
            }
        }
        int width = right - left;
        int height = bottom - top;

        int adjustSize = adjustBitmap.getWidth();
        int adjustHeight = adjustBitmap.getHeight();
        // Left strip: adjustSize wide, centered on left, spanning top to bottom within rounding;
        // the other three strips follow the same pattern.
        hitRects[0].set(left - adjustSize / 2, (top + bottom) / 2 - height
                / 2, left + adjustSize / 2, (top + bottom) / 2 + height / 2);
        hitRects[1].set((left + right) / 2 - width / 2, top - adjustHeight
                / 2, (left + right) / 2 + width / 2, top + adjustHeight / 2);
        hitRects[2].set(right - adjustSize / 2, (top + bottom) / 2 - height
                / 2, right + adjustSize / 2, (top + bottom) / 2 + height / 2);
        hitRects[3].set((left + right) / 2 - width / 2, bottom - adjustHeight
                / 2, (left + right) / 2 + width / 2,
                bottom + adjustHeight / 2);

        if (cornerRects == null) {
            cornerRects = new Rect[4];
            for (int i = 0; i < cornerRects.length; i++) {
                cornerRects[i] = new Rect();
            }
        }
        // A 50 dp half-side, so corner squares reach past the frame on every side.
        int radius = (int) (50 * Global.density);
        cornerRects[0].set(left - radius, top - radius, left + radius, top
                + radius);
        cornerRects[1].set(left - radius, bottom - radius, left + radius,
                bottom + radius);
        cornerRects[2].set(right - radius, top - radius, right + radius, top
                + radius);
        cornerRects[3].set(right - radius, bottom - radius, right + radius,
                bottom + radius);

        if (drawRects == null) {
            drawRects = new Rect[4];
            for (int i = 0; i < drawRects.length; i++) {
                drawRects[i] = new Rect();
            }
        }
        // Handle bitmap bounds, centered on the midpoint of each edge.
        drawRects[0].set(left - adjustSize / 2, (top + bottom) / 2
                - adjustHeight / 2, left + adjustSize / 2, (top + bottom) / 2
                + adjustHeight / 2);
        drawRects[1].set((left + right) / 2 - adjustHeight / 2, top
                - adjustHeight / 2, (left + right) / 2 + adjustSize / 2, top
                + adjustHeight / 2);
        drawRects[2].set(right - adjustSize / 2, (top + bottom) / 2
                - adjustHeight / 2, right + adjustSize / 2, (top + bottom) / 2
                + adjustHeight / 2);
        drawRects[3].set((left + right) / 2 - adjustHeight / 2, bottom
                - adjustHeight / 2, (left + right) / 2 + adjustSize / 2,
                bottom + adjustHeight / 2);

        // innerRect is the frame shrunk by half a handle height; since hitTest checks it before
        // corners and edges, only touches near or outside the frame border reach those tests.
        int inset = adjustHeight / 2;
        if (innerRect == null) {
            innerRect = new Rect();
        }
        innerRect.set(left + inset, top + inset, right - inset, bottom - inset);


        int buttonRadius = (int) (50 * Global.density);
        if (topButtonRect == null) {
            topButtonRect = new Rect();
        }
        // 100 dp square directly above the top edge, replaced below by mapButtonRect.
        topButtonRect.set((left + right) / 2 - buttonRadius, top
                - buttonRadius * 2, (left + right) / 2 + buttonRadius, top);

        if (mapButtonRect == null) {
            mapButtonRect = new Rect();
        }

        // Move-button bitmap bounds, centered horizontally and sitting on the top edge.
        mapButtonRect.set((left + right) / 2 - moveButtonBitmap.getWidth() / 2,
                top - moveButtonBitmap.getHeight(), (left + right) / 2
                        + moveButtonBitmap.getWidth() / 2, top);

        if (editAnimation == null) {
            editAnimation = new MiniMapEditAnimation(this, Global.imeService, mapButtonRect, 2);
        }

        // From here topButtonRect and mapButtonRect are the same object, so hitTest's move area is
        // the bitmap-sized rect.
        topButtonRect = mapButtonRect;

        int buttonHalfWidth = (int) (30 * Global.density);
        int buttonHalfHeight = (int) (12 * Global.density);
        if (completeRect == null) {
            completeRect = new RectF();
        }

        // Centers the complete button three quarters of the way down, but no lower than bottom
        // minus half its height, an 8 dp gap and half a handle. E.g. top 0, bottom 400, density 2,
        // handle height 40: min(300, 340) = 300.
        int completeTop = (int) Math.min((top + bottom * 3) / 4, bottom
                - buttonHalfHeight - 8 * Global.density - adjustHeight / 2);

        completeRect.set((left + right) / 2 - buttonHalfWidth, completeTop
                - buttonHalfHeight, (left + right) / 2 + buttonHalfWidth,
                completeTop + buttonHalfHeight);

        if (alphaRect == null){
            alphaRect = new RectF();
        }

        buttonHalfWidth = (int) (40 * Global.density);
        buttonHalfHeight = (int) (14 * Global.density);
        // Places the alpha button 55 dp below top, but at least 8 dp plus its half-height above
        // the complete button. E.g. density 2 with the complete button's top at 276: min(110, 232)
        // = 110.
        int alphaTop = (int) Math.min(top + 55 * Global.density, completeRect.top
                - buttonHalfHeight - 8 * Global.density);

        alphaRect.set((left + right) / 2 - buttonHalfWidth, alphaTop
                - buttonHalfHeight, (left + right) / 2 + buttonHalfWidth,
                alphaTop + buttonHalfHeight);

        if (frameRect == null) {
            frameRect = new Rect();
        }

        frameRect.set(left, top, right, bottom);
    }

    /**
     * False until the popup window has been created.
     */
    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        else {
            return false;
        }
    }

}
