/*
 * Draws and handles a full-keyboard popup where the user picks one of three handwriting
 * recognition modes and confirms, closes, or opens settings. The constructor computes every layout
 * rectangle from the keyboard geometry in Global and loads the animation for the stored mode.
 * drawContent paints the panel, the highlighted option and the animation for the current mode.
 * onTouchUpAt changes mode or acts on the buttons, then requests a redraw. The mode is saved only
 * on confirm, in memory and in preferences, for the current orientation.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.gif.GifDrawable;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.front.ShadowView;
import com.baidu.input.ime.handwriting.HandWritingUtils;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.SysInfo;

/**
 * 手写核心配置模式选择
 */
public final class HandwritingCoreLoadDelegate extends AbsPopupDelegate {
    /**
     * Arrow icon drawn to the right of the settings label; decoded once in initData and freed in
     * releaseResources.
     */
    private Bitmap arrowBitmap4;
    private Paint bgPaint;
    private Paint linePaint;
    private Paint selectPaint;
    private Paint settingPaint;

    /**
     * One animation per mode. Only the stored mode's animation is created up front; the others are
     * created on first selection in drawContent.
     */
    private HWGifDrawable singleGif;
    private HWGifDrawable multiGif;
    private HWGifDrawable slideGif;
    /**
     * Animation drawn in the panel; drawContent points it at one of the three per-mode animations
     * whenever the mode changes.
     */
    private HWGifDrawable currentGif;
    private String singleText;
    private String slideText;
    private String multiText;
    private String confirmText;
    private String singleCandidateText;
    private String slideCandidateText;
    private String multiCandidateText;
    private String titleText;
    private String settingText;
    private RectF singleRect;
    private RectF multiRect;
    private RectF slideRect;
    private RectF confirmRect;
    private RectF panelRect;
    private RectF closeRect;
    private RectF titleRect;
    private RectF settingRect;
    /**
     * Touch area for the settings link. It is wider and taller than the drawn label and arrow, so
     * a tap near them still counts.
     */
    private RectF settingHitRect;
    private RectF arrowRect;
    private RectF hintRect;
    /**
     * Area given to the animation; drawContent recomputes it after each mode change, and
     * adjustForScreenEdge may shrink its bottom.
     */
    private Rect gifBounds;
    /**
     * Selected mode: 1 is the single option, 2 the multi option, 0 the slide option, matching the
     * rectangles tested in onTouchUpAt.
     */
    private int mode = 1;
    /**
     * Mode before the last tap; -1 at the start so the first draw always picks and sizes the
     * animation.
     */
    private int lastMode = -1;
    /**
     * Set once the rectangles have been shifted up, so the shift is never applied twice.
     */
    private boolean offsetApplied = false;

    /**
     * In night mode, adds a shadow overlay whose top margin equals the keyboard's top edge, so it
     * covers only the keyboard area. initData then builds the paints, strings and layout.
     */
    public HandwritingCoreLoadDelegate(KeymapPopupView popupView) {
        super(popupView);

        if (ImePref.nightMode) {
            ShadowView shadow = new ShadowView(popupView.getContext());
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            params.alignWithParent = true;
            params.setMargins(0, Global.screenHeight - Global.keymapHeight - Global.topOffset, 0, 0);
            popupView.addView(shadow, params);
        }

        initData();
    }

    /**
     * Builds paints and text, then lays out rectangles in dependency order. Title and confirm come
     * first, then single (below the title) and slide (above confirm), then multi (centred between
     * them), then the panel and hint that depend on them. Each rectangle is built only when still
     * null, so calling this again keeps earlier positions and any screen-edge shift.
     */
    private void initData() {
        // Text size is the smaller of 15dp and one twelfth of the keyboard height. With density 3
        // and a 720px keyboard this is min(45, 60) = 45.
        int textSize =
                (int) Math.min(15 * Global.getDensity(), (Global.keymapHeight + Global.topOffset) / 12);
        // Top edge of the keyboard on screen; every vertical position below is measured from here.
        float baseY = Global.screenHeight - Global.keymapHeight - Global.topOffset;

        bgPaint = new ImeBasePaint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(0xffffffff);
        bgPaint.setTextSize(textSize);

        linePaint = new ImeBasePaint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(0xff838f9f);
        linePaint.setTextSize(textSize);

        selectPaint = new ImeBasePaint();
        selectPaint.setAntiAlias(true);
        if (HwTheme.isActive()) {
            selectPaint.setColor(ThemeColors.getFgColor());
        } else {
            selectPaint.setColor(0xff2181d9);
        }
        selectPaint.setTextSize(textSize);

        settingPaint = new ImeBasePaint();
        settingPaint.setColor(0xffacb9ca);
        settingPaint.setAntiAlias(true);
        settingPaint.setTextSize((int) (11 * Global.getDensity()));

        singleCandidateText = imeService.getResources().getString(R.string.hw_candidate_single);
        multiCandidateText = imeService.getResources().getString(R.string.hw_candidate_multi);
        slideCandidateText = imeService.getResources().getString(R.string.hw_candidate_slide);
        confirmText = imeService.getResources().getString(R.string.hw_confirm);
        multiText = imeService.getResources().getString(R.string.hw_multi);
        singleText = imeService.getResources().getString(R.string.hw_single);
        slideText = imeService.getResources().getString(R.string.hw_slide);
        titleText = imeService.getResources().getString(R.string.hw_title);
        settingText = imeService.getResources().getString(R.string.hw_setting);
        if (titleRect == null) {
            // Title band height is capped at 58dp. With a 720px keyboard at density 3 it is
            // min(144, 174) = 144.
            final float titleHeight = Math.min((Global.keymapHeight + Global.topOffset) / 5, 58 * Global.getDensity());
            titleRect =
                    new RectF(Global.keyboardLeft, baseY, Global.keyboardRight, baseY + titleHeight);
        }
        if (closeRect == null) {
            closeRect =
                    new RectF(Global.keyboardRight - (30 * Global.getDensity()), baseY + (15 * Global.getDensity()),
                            Global.keyboardRight - (17 * Global.getDensity()), baseY + (28 * Global.getDensity()));
        }
        if (confirmRect == null) {
            final float confirmViewHeight = Math.min((Global.keymapHeight + Global.topOffset) / 3.6f, 65 * Global.getDensity());
            // Centres a 31dp-tall button in the bottom strip, with at least 5dp of margin.
            // Example: strip min(200, 195) = 195, offset (195 - 93) / 2 = 51, so the button spans
            // baseY+576 to baseY+669, which is 93px or 31dp.
            int offset = (int) ((confirmViewHeight - (31 * Global.getDensity())) / 2);
            if (offset < 5 * Global.getDensity()) {
                offset = (int) (5 * Global.getDensity());
            }
            confirmRect =
                    new RectF(Global.keyboardLeft + (88 * Global.getDensity()), baseY + (Global.keymapHeight
                            + Global.topOffset - confirmViewHeight + offset),
                            Global.keyboardRight - (93 * Global.getDensity()), baseY + (Global.keymapHeight
                            + Global.topOffset - offset));
        }
        if (settingRect == null) {
            int right = (int) (Global.keyboardRight - 26.7 * Global.getDensity());
            int left = (int) (right - 41.2 * Global.getDensity());
            int bottom = (int) (baseY + (Global.keymapHeight + Global.topOffset - 11 * Global.getDensity()));
            int top = (int) (bottom - 11 * Global.getDensity());
            settingRect = new RectF(left, top, right, bottom);
        }
        if (arrowRect == null) {
            int right = (int) (Global.keyboardRight - 16.7 * Global.getDensity());
            int left = (int) (right - 4.8 * Global.getDensity());
            int bottom = (int) (baseY + (Global.keymapHeight + Global.topOffset - 11 * Global.getDensity()));
            int top = (int) (bottom - 8.8 * Global.getDensity());
            arrowRect = new RectF(left, top, right, bottom);
        }
        // Hit box runs from the keyboard bottom up 25dp and spans 65dp ending 9dp from the right
        // edge. It encloses both settingRect and arrowRect.
        if (settingHitRect == null) {
            int bottom = (int) (baseY + (Global.keymapHeight + Global.topOffset));
            int top = (int) (bottom - 25 * Global.getDensity());
            int right = (int) (Global.keyboardRight - 9 * Global.getDensity());
            int left = (int) (right - 65 * Global.getDensity());
            settingHitRect = new RectF(left, top, right, bottom);
        }
        if (arrowBitmap4 == null) {
            arrowBitmap4 = BitmapFactory.decodeResource(
                    Global.imeService.getResources(),
                    R.drawable.hw_setting_arrow);
        }
        if (singleRect == null) {
            final float singleItemHeight = Math.min(29 * Global.getDensity(), (Global.keymapHeight + Global.topOffset) / 8);
            singleRect =
                    new RectF((int) (Global.keyboardLeft + 28 * Global.getDensity()),
                            titleRect.bottom,
                            (int) (Global.keyboardLeft + 77 * Global.getDensity()),
                            titleRect.bottom + singleItemHeight);
        }
        // Slide option sits just above the confirm button, leaving a gap of slideItemTextHeight
        // between them.
        if (slideRect == null) {
            final float slideItemTextHeight = Math.min(17 * Global.getDensity(), (Global.keymapHeight + Global.topOffset) / 14);
            final float slideItemHeight = Math.min(29 * Global.getDensity(), (Global.keymapHeight + Global.topOffset) / 8);
            slideRect =
                    new RectF((int) (Global.keyboardLeft + 28 * Global.getDensity()),
                            confirmRect.top - slideItemHeight - slideItemTextHeight,
                            (int) (Global.keyboardLeft + 77 * Global.getDensity()),
                            confirmRect.top - slideItemTextHeight);
        }
        if (multiRect == null) {
            final float multiItemHeight = Math.min(29 * Global.getDensity(), (Global.keymapHeight + Global.topOffset) / 8);
            // Centres the multi option on the midpoint between the bottom of single and the top of
            // slide.
            multiRect =
                    new RectF((int) (Global.keyboardLeft + 28 * Global.getDensity()),
                            (singleRect.bottom + slideRect.top) / 2 - multiItemHeight / 2,
                            (int) (Global.keyboardLeft + 77 * Global.getDensity()),
                            (singleRect.bottom + slideRect.top) / 2 + multiItemHeight / 2);
        }
        // Panel runs from 10dp right of the option column to just left of the close cross, and
        // from the title down to the slide option's bottom.
        if (panelRect == null) {
            panelRect = new RectF(singleRect.right + 10 * Global.getDensity(),
                    titleRect.bottom,
                    closeRect.left - 3 * Global.getDensity(),
                    slideRect.bottom);
        }
        // Hint strip is the top band of the panel, as tall as the single option; the animation
        // area begins below it.
        if (hintRect == null) {
            hintRect = new RectF(singleRect.right + 10 * Global.getDensity(),
                    titleRect.bottom,
                    panelRect.right,
                    singleRect.bottom);
        }

        // The stored mode depends on orientation, so portrait and landscape keep separate choices.
        mode = Global.isPortrait ? ImePref.portraitHwMode : ImePref.landscapeHwMode;
        // Stays 1 if the stored mode is none of 0, 1 or 2, so no animation is loaded and padding
        // is computed for a square.
        float gifAspectRatio = 1f;
        switch (mode) {
            case 0:
                slideGif = new HWGifDrawable(imeService.getResources(), R.drawable.handslide);
                gifAspectRatio = slideGif.getFloatWidth() / slideGif.getFloatHeight();
                break;
            case 2:
                multiGif = new HWGifDrawable(imeService.getResources(), R.drawable.handmulti);
                gifAspectRatio = multiGif.getFloatWidth() / multiGif.getFloatHeight();
                break;
            case 1:
                singleGif = new HWGifDrawable(imeService.getResources(), R.drawable.handsingle);
                gifAspectRatio = singleGif.getFloatWidth() / singleGif.getFloatHeight();
                break;
            default:
                break;
        }

        if (gifBounds == null) {
            final float gifDrawableHeight = Math.min(panelRect.height() - hintRect.height(), 71 * Global.getDensity());
            float totalCandidatePaddingH = 0;
            float totalCandidatePaddingV = 0;
            // Pads horizontally when the panel is wider than the animation at its height,
            // otherwise vertically, to keep the aspect ratio.
            if (panelRect.width() > gifDrawableHeight * gifAspectRatio) {
                totalCandidatePaddingH = (panelRect.width() - gifDrawableHeight * gifAspectRatio) / 2;
            } else {
                totalCandidatePaddingV = (panelRect.height() - hintRect.height() - gifDrawableHeight / gifAspectRatio) / 2;
            }

            gifBounds =
                    new Rect((int) (singleRect.right + 10 * Global.getDensity() + totalCandidatePaddingH),
                            (int) (hintRect.bottom + totalCandidatePaddingV),
                            (int) (Global.keyboardRight - 28 * Global.getDensity() - totalCandidatePaddingH),
                            (int) (slideRect.bottom - totalCandidatePaddingV));
        }
    }

    public void onEnter() {
    }

    @Override
    protected void initSizes() {
    }

    @Override
    protected void initPaints() {
    }

    @Override
    protected void updateLayout() {
    }

    /**
     * Returns a fixed 0; this popup does not position an arrow.
     */
    @Override
    protected int computeArrowTop(int v) {
        return 0;
    }

    /**
     * Recycles the three animations and the arrow bitmap and clears the fields. Paints and
     * rectangles are kept.
     */
    @Override
    protected void releaseResources() {
        if (singleGif != null) {
            singleGif.recycle();
            singleGif = null;
        }
        if (multiGif != null) {
            multiGif.recycle();
            multiGif = null;
        }
        if (slideGif != null) {
            slideGif.recycle();
            slideGif = null;
        }
        if (arrowBitmap4 != null) {
            arrowBitmap4.recycle();
            arrowBitmap4 = null;
        }
    }

    /**
     * Before returning false, writes two option values and marks handwriting as pending on the
     * soft keyboard view.
     */
    @Override
    public boolean isInteractive() {
        Global.option.setInt(1924, 1);
        Global.option.setFlag(2731, true);
        imeService.softKeyboardView.setHandWritingPending(true);
        return false;
    }

    /**
     * Paints the whole keyboard area every frame. The order is background, panel fill, option
     * labels with the selected one highlighted, title, panel outline, close cross, confirm button,
     * animation, hint divider and settings link. The animation is replaced and its bounds
     * recomputed only when the mode differs from lastMode.
     */
    @Override
    protected void drawContent(Canvas canvas) {
        // Runs on every draw, but only the first qualifying call shifts anything.
        adjustForScreenEdge();
        canvas.drawRect(Global.keyboardLeft,
                Global.screenHeight - Global.keymapHeight - Global.topOffset,
                Global.keyboardRight,
                Global.screenHeight,
                bgPaint);

        // linePaint is recoloured for the top divider and the panel fill, then reset to the grey
        // used by the labels that follow.
        linePaint.setColor(0xffe7e8ea);
        canvas.drawLine(Global.keyboardLeft, 0, Global.keyboardRight, 0, linePaint);

        int round = (int) (5 * Global.getDensity());
        linePaint.setColor(0xfff8fafc);
        canvas.drawRoundRect(panelRect, round, round, linePaint);
        linePaint.setColor(0xff838f9f);

        // The selected option gets a filled highlight and white text, and the hint shows that
        // mode's candidate description; the other two labels are grey. An unknown mode draws no
        // option labels.
        switch (mode) {
            case 1: {
                canvas.drawRoundRect(singleRect, round, round, selectPaint);
                drawCenteredText(canvas, singleCandidateText, hintRect, linePaint);
                drawCenteredText(canvas, singleText, singleRect, bgPaint);
                drawCenteredText(canvas, multiText, multiRect, linePaint);
                drawCenteredText(canvas, slideText, slideRect, linePaint);
            }
            break;
            case 2: {
                canvas.drawRoundRect(multiRect, round, round, selectPaint);
                drawCenteredText(canvas, multiCandidateText, hintRect, linePaint);
                drawCenteredText(canvas, singleText, singleRect, linePaint);
                drawCenteredText(canvas, multiText, multiRect, bgPaint);
                drawCenteredText(canvas, slideText, slideRect, linePaint);
            }
            break;
            case 0: {
                canvas.drawRoundRect(slideRect, round, round, selectPaint);
                drawCenteredText(canvas, slideCandidateText, hintRect, linePaint);
                drawCenteredText(canvas, singleText, singleRect, linePaint);
                drawCenteredText(canvas, multiText, multiRect, linePaint);
                drawCenteredText(canvas, slideText, slideRect, bgPaint);
            }
            break;
            default:
                break;
        }

        drawCenteredText(canvas, titleText, titleRect, linePaint);

        // Switches to stroke to outline the panel over its fill, then back to fill because later
        // labels use the same paint.
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(panelRect, round, round, linePaint);
        linePaint.setStyle(Paint.Style.FILL);

        // Saves the stroke width, draws the two diagonals of closeRect as a 2dp cross, then
        // restores the width.
        float tempWidth = linePaint.getStrokeWidth();
        linePaint.setStrokeWidth(2 * Global.getDensity());
        canvas.drawLine(closeRect.left, closeRect.top, closeRect.right, closeRect.bottom, linePaint);
        canvas.drawLine(closeRect.right, closeRect.top, closeRect.left, closeRect.bottom, linePaint);
        linePaint.setStrokeWidth(tempWidth);

        canvas.drawRoundRect(confirmRect, round, round, selectPaint);
        drawCenteredText(canvas, confirmText, confirmRect, bgPaint);

        // On a mode change, creates the new mode's animation if needed and resets the other two so
        // they restart when shown again. Any mode other than 1 or 2 falls to the slide branch.
        if (lastMode != mode) {
            if (mode == 1) {
                if (singleGif == null) {
                    singleGif = new HWGifDrawable(imeService.getResources(), R.drawable.handsingle);
                }
                currentGif = singleGif;

                if (multiGif != null) {
                    multiGif.reset();
                }
                if (slideGif != null) {
                    slideGif.reset();
                }
            } else if (mode == 2) {
                if (multiGif == null) {
                    multiGif = new HWGifDrawable(imeService.getResources(), R.drawable.handmulti);
                }
                currentGif = multiGif;

                if (singleGif != null) {
                    singleGif.reset();
                }
                if (slideGif != null) {
                    slideGif.reset();
                }
            } else {
                if (slideGif == null) {
                    slideGif = new HWGifDrawable(imeService.getResources(), R.drawable.handslide);
                }
                currentGif = slideGif;

                if (singleGif != null) {
                    singleGif.reset();
                }
                if (multiGif != null) {
                    multiGif.reset();
                }
            }
            // Fits the animation into the panel below the hint, at most 71dp tall. Example: panel
            // 600 wide, height 213, ratio 1.5: 600/213 ≈ 2.8 > 1.5, so horizontal padding is (600
            // - 319.5) / 2 = 140.25 and vertical padding is 0.
            if (currentGif != null) {
                final float gifDrawableHeight = Math.min(panelRect.height() - hintRect.height(), 71 * Global.getDensity());
                float panelWidth = panelRect.width();
                // gif的实际宽高比
                float gifAspectRatio = currentGif.getFloatWidth() / currentGif.getFloatHeight();
                float verticalPadding;
                float horizontalPadding;
                // Panel narrower than the animation at full height: width is the limit, and the
                // leftover height becomes vertical padding.
                if (panelWidth / gifDrawableHeight < gifAspectRatio) {
                    verticalPadding = (panelRect.height() - hintRect.height() - panelWidth / gifAspectRatio) / 2;
                    horizontalPadding = 0;
                } else {
                    horizontalPadding = (panelRect.width() - gifDrawableHeight * gifAspectRatio) / 2;
                    verticalPadding = 0;
                }
                // Extra padding splits the space left above and below the capped height evenly,
                // centring the animation vertically in the panel.
                float totalCandidatePadding = (panelRect.height() - hintRect.height() - gifDrawableHeight) / 2;
                gifBounds.set((int) (panelRect.left + horizontalPadding),
                        (int) (hintRect.bottom + totalCandidatePadding + verticalPadding),
                        (int) (panelRect.right - horizontalPadding),
                        (int) (slideRect.bottom - verticalPadding - totalCandidatePadding));
            }
        }

        // Bounds are inset by the outline width on each side so the animation does not cover the
        // panel border. The popup view is set as callback so frame updates can trigger redraws.
        if (currentGif != null) {
            currentGif.setBounds((int) (gifBounds.left + linePaint.getStrokeWidth()), gifBounds.top,
                    (int) (gifBounds.right - linePaint.getStrokeWidth()), gifBounds.bottom);
            currentGif.setCallback(popupView);
            currentGif.draw(canvas);
        }
        // Divider under the hint, drawn after the animation so it stays visible.
        canvas.drawLine(hintRect.left, hintRect.bottom, hintRect.right, hintRect.bottom, linePaint);

        drawCenteredText(canvas, settingText, settingRect, settingPaint);
        canvas.drawBitmap(arrowBitmap4, null, arrowRect, settingPaint);
    }

    /**
     * 弹窗底部超出时，将按钮和选项区域上移
     */
    private void adjustForScreenEdge() {
        // Only for a portrait, non-floating keyboard whose soft keyboard view is shown, and only
        // before the first shift.
        if (!offsetApplied && Global.isPortrait && !FloatModeManager.isFloatMode() && Global.keyboardType == 1 && imeService.softKeyboardView != null
                && imeService.softKeyboardView.isShown()) {
            int[] loc = new int[2];
            getView().getLocationOnScreen(loc);
            // When the popup bottom goes past the keyboard height, moves the lower elements up by
            // the view's screen y. Slide moves the full amount and multi half, so multi stays
            // between single and slide. The panel and animation area are cut at the bottom instead
            // of moved.
            if (loc[1] + getView().getHeight() > Global.getKeyboardHeight()) {
                confirmRect.offset(0, -loc[1]);
                settingRect.offset(0, -loc[1]);
                arrowRect.offset(0, -loc[1]);
                settingHitRect.offset(0, -loc[1]);
                slideRect.offset(0, -loc[1]);
                multiRect.offset(0, -loc[1] / 2);
                gifBounds.bottom = gifBounds.bottom - loc[1];
                panelRect.bottom = panelRect.bottom - loc[1];
                offsetApplied = true;
            }
        }
    }

    @Override
    protected void onTouchDownAt(int x, int y) {
        // Touch down and move only redraw; all choices are made on touch up.
        popupView.postInvalidate();
    }

    @Override
    protected void onPointerUp(MotionEvent event) {
    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {
    }

    @Override
    protected void onTouchMoveAt(int x, int y) {
        popupView.postInvalidate();
    }

    @Override
    protected void onPointerDown(MotionEvent event) {
    }

    @Override
    protected void onTouchUpAt(int x, int y) {
        // Keeps the mode from before this tap; drawContent compares the two to decide whether to
        // swap the animation. A tap that does not select an option leaves them equal.
        lastMode = mode;
        // Margin that enlarges the close cross's tap area by 10dp on every side, with exclusive
        // bounds.
        float offset = 10 * Global.getDensity();
        if (singleRect.contains(x, y)) {
            mode = 1;
        } else if (multiRect.contains(x, y)) {
            mode = 2;
        } else if (slideRect.contains(x, y)) {
            mode = 0;
        } else if (confirmRect.contains(x, y)) {
            // Confirm saves and dismisses only when the device supports all modes or the single
            // mode is chosen. Otherwise a notice toast appears and the popup stays open with the
            // choice unsaved.
            if (SysInfo.supportsAllHwModes() || mode == 1) {
                saveMode();
                Global.keymapPopupView.dismiss();
            } else {
                ToastUtil.showTextRes(imeService, R.string.hw_notice, Toast.LENGTH_SHORT);
            }
        } else if (x < (closeRect.right + offset) && x > (closeRect.left - offset)
                && y > (closeRect.top - offset) && y < (closeRect.bottom + offset)) {
            Global.keymapPopupView.dismiss();
        } else if (settingHitRect.contains(x, y)) {
            // Closes the popup, logs the event, then opens the settings screen.
            Global.keymapPopupView.dismiss();
            ActionLogger.getInstance().logEvent(594);
            // 设置
            IntentManager.startTarget(Global.imeService,
                    (byte) 90, null);
        }
        // Redraws after any tap, even one that hit nothing, so highlight and animation follow the
        // new mode.
        popupView.postInvalidate();
    }

    /**
     * 保存模式值，并通知手写模块更新
     */
    private final void saveMode() {
        // Writes only when the choice differs from the stored value for the current orientation.
        int pref = Global.isPortrait ? ImePref.portraitHwMode : ImePref.landscapeHwMode;
        if (pref != mode) {
            if (Global.isPortrait) {
                ImePref.portraitHwMode = mode;
            } else {
                ImePref.landscapeHwMode = mode;
            }
            // Stores the mode as a string under the orientation's key and applies the change,
            // alongside the in-memory ImePref field.
            PreferenceManager.defaultPreference.putString(Global.isPortrait ?
                    PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_PORTHWRECMODE) :
                    PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_LANDHWRECMODE), String.valueOf(mode)).apply();

            // The handwriting module is told to update only on a real change.
            HandWritingUtils.updateHwRecMode();
        }
        // The handwriting event handler is reset on every confirm, changed or not, when the
        // keyboard view and handler exist.
        if (Global.imeService.softKeyboardView != null && Global.imeService.softKeyboardView.handWritingEventHandler != null) {
            Global.imeService.softKeyboardView.handWritingEventHandler.reset();
        }
    }

    /**
     * 在矩形中垂直居中绘制文本。
     * <p>
     * 该方法会设置画笔的抗锯齿和文本对齐方式，并在矩形的中心位置绘制文本，考虑文本的
     * 度量值以使其垂直居中。
     * </p>
     *
     * @param canvas 用于绘制文本的画布。
     * @param text   要绘制的字符串。
     * @param rect   文本将被居中绘制的矩形区域。
     * @param p      用于设置文本绘制属性的画笔。
     */
    private void drawCenteredText(Canvas canvas, String text, RectF rect, Paint p) {
        // setFlags replaces all flags on the shared paint, not just the anti-alias bit, and
        // setTextAlign below also persists. Every caller passes one of the class's own paints.
        p.setFlags(Paint.ANTI_ALIAS_FLAG);
        Paint.FontMetricsInt fm = p.getFontMetricsInt();

        // 计算垂直居中的位置
        float top = rect.top + (rect.bottom - rect.top - fm.bottom + fm.top) / 2 - fm.top;
        // Baseline = rect.top + (height - (fm.bottom - fm.top)) / 2 - fm.top. Example: rect
        // 0..100, fm.top -40, fm.bottom 10 gives 25 + 40 = 65, so the text spans 25..75, centred.
        int baseline = (int) (top);

        p.setTextAlign(Paint.Align.CENTER);

        // 在矩形中心绘制文本
        canvas.drawText(text, rect.centerX(), baseline, p);
    }

    /**
     * Wraps one animation resource so callers need not know whether it was loaded as an animated
     * or a still drawable; reset and recycle only act in the animated case.
     */
    class HWGifDrawable {
        private Drawable drawable;

        public HWGifDrawable(Resources resources, int resId) {
            drawable = loadDrawable(resources, resId);
        }

        /**
         * Uses an animated drawable when supported. Otherwise, or if creating it throws, it
         * decodes the same resource as a still bitmap, so a drawable is still returned when
         * animation fails.
         */
        private Drawable loadDrawable(Resources resources, int resId) {
            Drawable d;
            try {
                if (GifDrawable.isSupported()) {
                    d = new GifDrawable(resources, resId);
                } else {
                    d = new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, resId));
                }
            } catch (Exception e) {
                d = new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, resId));
            }
            return d;
        }

        public void recycle() {
            if (drawable instanceof GifDrawable) {
                ((GifDrawable) drawable).recycle();
            }
        }

        public void reset() {
            if (drawable instanceof GifDrawable) {
                ((GifDrawable) drawable).reset();
            }
        }

        /**
         * Intrinsic size of whichever drawable was loaded; callers divide width by height to get
         * the aspect ratio used for fitting.
         */
        public float getFloatWidth() {
            return drawable.getIntrinsicWidth();
        }

        public float getFloatHeight() {
            return drawable.getIntrinsicHeight();
        }

        public void setCallback(Drawable.Callback callback) {
            drawable.setCallback(callback);
        }

        public void draw(Canvas canvas) {
            drawable.draw(canvas);
        }

        public void setBounds(int left, int top, int right, int bottom) {
            drawable.setBounds(left, top, right, bottom);
        }
    }
}
