/*
 * Lazily created singleton that draws a strip showing the recognized text inside the keyboard's
 * candidate area. The strip has the formatted OcrHelper.ocrLanguage on the left, then a divider,
 * then a close button at the right edge. update pulls the candidate rectangle and CandParam from
 * the candidate handler, recomputes the theme colors only when the param, theme loader or color
 * mode has changed, and reloads the tinted bitmaps. setCandRect and layoutRects split the bounds
 * into the text, divider and close areas, which draw and onTouchEvent then use. The ocrActive flag
 * controls whether the strip is offered: onStartInput turns it on within ten seconds of
 * setLastOcrTime while text is pending, and a commit or the close button turns it off.
 */
package com.baidu.input.ime.ocr.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.BitmapDrawHelper;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.cand.fontsize.AcgFontSizeSetting;
import com.baidu.input.ime.cand.fontsize.ClassicFontSizeSetting;
import com.baidu.input.ime.ocr.OcrHelper;
import com.baidu.input.ime.params.CandParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.ThemeLoader;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

public class OcrCandView {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile OcrCandView instance;
    /**
     * Width of the close area carved from the right end of candBounds.
     */
    private int buttonWidth;
    private Bitmap closeBitmap;
    private LightingColorFilter normalColorFilter;
    private LightingColorFilter pressedColorFilter;
    /**
     * Set by ACTION_DOWN inside closeRect and makes draw use the pressed colors. Only update
     * clears it.
     */
    private boolean pressed;
    private Paint paint = new ImeBasePaint();
    /**
     * Wall-clock milliseconds, compared against System.currentTimeMillis in onStartInput.
     */
    private long lastOcrTime;
    private Rect candBounds = new Rect();
    private Rect closeRect = new Rect();
    private Rect dividerRect = new Rect();
    private Rect textRect = new Rect();
    private Bitmap dividerBitmap;
    private boolean ocrActive;
    private OcrCandViewParams viewParams;
    /**
     * The inputs last used to compute colors. update compares against them by identity to skip
     * recomputing.
     */
    private CandParamWrapper paramWrapper;

    /**
     * Holds the candidate param, theme loader and color mode as they were when colors were last
     * applied.
     */
    public static class CandParamWrapper {
        CandParam candParam;
        byte colorMode;
        ThemeLoader themeLoader;

        public CandParamWrapper(CandParam param, ThemeLoader loader, byte colorMode) {
            this.candParam = param;
            this.themeLoader = loader;
            this.colorMode = colorMode;
        }

        public void update(CandParam param, ThemeLoader loader, byte colorMode) {
            this.candParam = param;
            this.themeLoader = loader;
            this.colorMode = colorMode;
        }
    }

    /**
     * Non-static so refresh can read the outer paramWrapper. Holds the font size, gaps and colors
     * that draw reads.
     */
    public class OcrCandViewParams {
        protected int bgColor;
        protected StyleParam candStyle;
        private int pressedIconColor;
        private int normalBgColor;
        protected int firstGap;
        protected int fontSize;
        protected int highlightBgColor;
        protected int highlightSecondaryColor;
        protected int highlightTextColor;
        private int iconColor;
        private int pressedBgColor;
        protected int secondGap;
        protected int secondaryBgColor;
        protected int textColor;

        public int getFirstGap() {
            return this.firstGap;
        }

        public int getFontSize() {
            return this.fontSize;
        }

        /**
         * Sizes come from the candidate style. Colors come from one of two sources: when colorMode
         * is above 1 and the loader has flag 1, from the loader's key colors, converted for night
         * mode; otherwise from the rootCss styles whose ids the style param holds. If param has no
         * loader or style param and the first branch does not apply, the colors keep their
         * previous values.
         */
        private void applyParams(CandParam param, ThemeLoader loader, byte colorMode) {
            if (param != null && param.loader != null && param.loader.getStyleParam() != null) {
                short textStyleId = param.loader.getStyleParam().imageId;
                StyleParam textStyle = KeymapLoader.rootCss.getStyle(textStyleId);
                if (textStyle != null) {
                    // When sliding is enabled for this param, the Acg font-size setting adjusts
                    // the style's text size; otherwise the classic setting does.
                    this.fontSize = (CandHandler.isSlideEnabled(param) ? new AcgFontSizeSetting() : new ClassicFontSizeSetting()).adjustByFontSize(textStyle.textSize);
                }
                this.firstGap = param.loader.getStyleParam().gridSpacing;
                this.secondGap = param.loader.getStyleParam().secondGap;
                this.candStyle = KeymapLoader.rootCss.getStyle(param.loader.getStyleParam().fontSize);
            }
            if (colorMode > 1 && loader.hasFlag(1)) {
                this.bgColor = loader.lowKeyColor;
                this.textColor = loader.midKeyColor;
                this.secondaryBgColor = loader.topKeyColor;
                this.highlightBgColor = this.bgColor;
                this.highlightTextColor = loader.keyHighlightColor;
                this.highlightSecondaryColor = this.secondaryBgColor;
                // All six theme colors are converted, so both normal and highlight drawing follow
                // night mode.
                if (ImePref.nightMode) {
                    this.bgColor = GraphicsLibrary.changeToNightMode(this.bgColor);
                    this.textColor = GraphicsLibrary.changeToNightMode(this.textColor);
                    this.secondaryBgColor = GraphicsLibrary.changeToNightMode(this.secondaryBgColor);
                    this.highlightBgColor = GraphicsLibrary.changeToNightMode(this.highlightBgColor);
                    this.highlightTextColor = GraphicsLibrary.changeToNightMode(this.highlightTextColor);
                    this.highlightSecondaryColor = GraphicsLibrary.changeToNightMode(this.highlightSecondaryColor);
                }
            } else if (param != null && param.loader != null && param.loader.getStyleParam() != null) {
                short textStyleId = param.loader.getStyleParam().imageId;
                StyleParam textStyle = KeymapLoader.rootCss.getStyle(textStyleId);
                // A missing text style sets both the background and text colors to 0.
                if (textStyle == null) {
                    this.bgColor = 0;
                    this.textColor = 0;
                } else {
                    this.bgColor = textStyle.normalColor;
                    this.textColor = textStyle.pressedColor;
                }
                short secondaryStyleId = param.loader.getStyleParam().styleId;
                StyleParam secondaryStyle = KeymapLoader.rootCss.getStyle(secondaryStyleId);
                if (secondaryStyle == null) {
                    this.secondaryBgColor = 0;
                } else {
                    this.secondaryBgColor = secondaryStyle.normalColor;
                }
                short highlightStyleId = param.loader.getStyleParam().spacingY;
                StyleParam highlightStyle = KeymapLoader.rootCss.getStyle(highlightStyleId);
                if (highlightStyle == null) {
                    // With no highlight style, highlighted drawing reuses the normal background
                    // and text colors.
                    this.highlightBgColor = this.bgColor;
                    this.highlightTextColor = this.textColor;
                } else {
                    this.highlightBgColor = highlightStyle.normalColor;
                    this.highlightTextColor = highlightStyle.pressedColor;
                }
                short highlightSecondaryStyleId = param.loader.getStyleParam().spacingX;
                StyleParam highlightSecondaryStyle = KeymapLoader.rootCss.getStyle(highlightSecondaryStyleId);
                if (highlightSecondaryStyle == null) {
                    this.highlightSecondaryColor = this.secondaryBgColor;
                } else {
                    this.highlightSecondaryColor = highlightSecondaryStyle.normalColor;
                }
            }
        }

        /**
         * The masking keeps the RGB of iconColor and leaves at most the 0x32 alpha bits. For
         * example 0xFF336699 becomes 0x32336699, a faint tint of the icon color behind the pressed
         * close button. normalBgColor 0 is fully transparent.
         */
        private void computeColors() {
            this.iconColor = ThemeColors.computePressedColor();
            this.pressedIconColor = ThemeColors.computeFgColor();
            this.normalBgColor = 0;
            this.pressedBgColor = this.iconColor & 0x32ffffff;
        }

        /**
         * Params are applied only after update has created the wrapper, but the icon colors are
         * recomputed on every call.
         */
        private void refresh() {
            if (OcrCandView.this.paramWrapper != null) {
                applyParams(OcrCandView.this.paramWrapper.candParam, OcrCandView.this.paramWrapper.themeLoader, OcrCandView.this.paramWrapper.colorMode);
            }
            computeColors();
        }
    }

    private OcrCandView() {
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        this.viewParams = new OcrCandViewParams();
    }

    /**
     * The unlocked check skips synchronization once the instance exists, and the locked check
     * stops two threads from both creating one.
     */
    public static OcrCandView getInstance() {
        if (instance == null) {
            synchronized (OcrCandView.class) {
                if (instance == null) {
                    instance = new OcrCandView();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing until the candidate handler exists. Resetting the paint clears any text size,
     * color or filter left over from earlier draws.
     */
    public void update(ThemeLoader loader, byte colorMode) {
        if (Global.imeService.candidateView.candHandler != null) {
            this.paint.reset();
            this.paint.setAntiAlias(true);
            setCandRect(Global.imeService.candidateView.candHandler.getCandidateRect());
            CandParam candParam = Global.imeService.candidateView.candHandler.candParam;
            if (this.paramWrapper != null) {
                // The inputs are compared by reference, so an equal but different CandParam still
                // triggers a refresh.
                if (candParam != this.paramWrapper.candParam || loader != this.paramWrapper.themeLoader || colorMode != this.paramWrapper.colorMode) {
                    this.paramWrapper.update(candParam, loader, colorMode);
                    this.viewParams.refresh();
                }
            } else {
                this.paramWrapper = new CandParamWrapper(candParam, loader, colorMode);
                this.viewParams.refresh();
            }
            // Bitmaps are rebuilt on every update because iconColor may have changed the divider
            // tint.
            reloadBitmaps();
            this.pressed = false;
        }
    }

    /**
     * For a null or empty rect the default bounds are used. Otherwise the bounds extend to
     * Global.secondShort, and the added width becomes the button. For example, rect.right 900 with
     * secondShort 1080 gives buttonWidth 180. If the rect already reaches that edge, the width is
     * min(45 × screenScale, half the bounds); with screenScale 3 and bounds 1080 wide that is
     * min(135, 540) = 135.
     */
    public void setCandRect(Rect rect) {
        if (rect == null || rect.isEmpty()) {
            resetRect();
        } else {
            this.candBounds.set(rect);
            this.candBounds.right = Global.secondShort;
            this.buttonWidth = this.candBounds.right - rect.right;
            if (this.buttonWidth <= 0) {
                this.buttonWidth = Math.min((int) (Global.screenScale * 45.0f), this.candBounds.width() >> 1);
            }
        }
        layoutRects();
    }

    private void layoutRects() {
        // The text area fills the bounds left of the button, and the close area fills the rest.
        // The divider ends at closeRect.left, is as wide as the current divider bitmap capped at
        // buttonWidth (0 while none is loaded), and is inset 4 × screenScale from the top and
        // bottom.
        this.textRect.set(this.candBounds.left, this.candBounds.top, this.candBounds.right - this.buttonWidth, this.candBounds.bottom);
        this.closeRect.set(this.candBounds.right - this.buttonWidth, this.candBounds.top, this.candBounds.right, this.candBounds.bottom);
        int min = Math.min(this.dividerBitmap == null ? 0 : this.dividerBitmap.getWidth(), this.buttonWidth);
        int i = (int) (Global.screenScale * 4.0f);
        this.dividerRect.set(this.closeRect.left - min, this.candBounds.top + i, this.closeRect.left, this.candBounds.bottom - i);
    }

    private void resetRect() {
        // The default strip spans horizontally from Global.coolDownShort to Global.secondShort and
        // vertically from 0 to Global.topOffset.
        this.candBounds.set(Global.coolDownShort, 0, Global.secondShort, Global.topOffset);
        this.buttonWidth = Math.min((int) (Global.screenScale * 45.0f), this.candBounds.width() >> 1);
    }

    private void reloadBitmaps() {
        if (this.candBounds.isEmpty() || this.buttonWidth == 0) {
            resetRect();
        }
        float btw = Global.screenScale / Global.screenScale;
        // With isDarkSkin the divider keeps its own colors; otherwise it is recolored to
        // iconColor.
        Bitmap decodeResource = isDarkSkin() ? BitmapFactory.decodeResource(Global.imeService.getResources(), R.drawable.smart_reply_divider) : GraphicsLibrary.getBitmapByColor(BitmapFactory.decodeResource(Global.imeService.getResources(), R.drawable.smart_reply_divider), this.viewParams.iconColor);
        // Only the alpha mask of the close icon is kept. A LightingColorFilter with multiply 0 and
        // add set to a color turns every drawn pixel into that color, so the icon's shape comes
        // only from this mask.
        Bitmap extractAlpha = BitmapFactory.decodeResource(Global.imeService.getResources(), R.drawable.icon_close_cand_normal).extractAlpha();
        if (btw != 1.0f) {
            Matrix matrix = new Matrix();
            matrix.postScale(btw, btw);
            extractAlpha = Bitmap.createBitmap(extractAlpha, 0, 0, extractAlpha.getWidth(), extractAlpha.getHeight(), matrix, true);
            decodeResource = Bitmap.createBitmap(decodeResource, 0, 0, decodeResource.getWidth(), decodeResource.getHeight(), matrix, true);
        }
        this.normalColorFilter = new LightingColorFilter(0, this.viewParams.iconColor);
        this.pressedColorFilter = new LightingColorFilter(0, this.viewParams.pressedIconColor);
        this.closeBitmap = extractAlpha;
        this.dividerBitmap = decodeResource;
    }

    /**
     * True when a skin is enabled and night mode is off. In that case the divider is drawn without
     * a color filter.
     */
    private static boolean isDarkSkin() {
        return ServiceLocator3.getState().isSkinEnabled() && !ImePref.nightMode;
    }

    /**
     * Order matters: the close background first, then the icon over it, then the divider, then the
     * text. The text is drawn only while OcrHelper.ocrLanguage is non-empty.
     */
    public void draw(Canvas canvas) {
        if (!this.pressed) {
            this.paint.setColor(this.viewParams.normalBgColor);
            canvas.drawRect(this.closeRect, this.paint);
            // The alpha is restored to 255 because the background color may have left it low (0x32
            // when pressed), which would fade the icon.
            this.paint.setAlpha(255);
            this.paint.setColorFilter(this.normalColorFilter);
            BitmapDrawHelper.drawBitmapCentered(canvas, this.closeRect, this.closeBitmap, this.paint);
            this.paint.setColorFilter(null);
        } else {
            this.paint.setColor(this.viewParams.pressedBgColor);
            canvas.drawRect(this.closeRect, this.paint);
            this.paint.setAlpha(255);
            this.paint.setColorFilter(this.pressedColorFilter);
            BitmapDrawHelper.drawBitmapCentered(canvas, this.closeRect, this.closeBitmap, this.paint);
            this.paint.setColorFilter(null);
        }
        if (isDarkSkin()) {
            canvas.drawBitmap(this.dividerBitmap, (Rect) null, this.dividerRect, (Paint) null);
        } else {
            this.paint.setColorFilter(this.normalColorFilter);
            canvas.drawBitmap(this.dividerBitmap, (Rect) null, this.dividerRect, this.paint);
            this.paint.setColorFilter(null);
        }
        if (!TextUtils.isEmpty(OcrHelper.ocrLanguage)) {
            this.paint.setTextSize(this.viewParams.getFontSize());
            this.paint.setColor(this.viewParams.textColor);
            // The text starts firstGap past textRect.left, and its baseline is centered
            // vertically. For example, with height 120, fontSize 40, top 0 and an offset of 0, the
            // baseline lands at (120 + 40) / 2 = 80.
            canvas.drawText(buildDisplayText(this.textRect.width() - this.viewParams.getFirstGap()), this.viewParams.getFirstGap() + this.textRect.left, ((this.textRect.height() + this.viewParams.getFontSize()) / 2.0f) + this.textRect.top - Global.textBaselineOffset, this.paint);
        }
    }

    // Shortens the text and appends an ellipsis until it fits the given width
    private String buildDisplayText(int cand_width) {
        // The form_ocr resource string is a format pattern that gets the recognized text inserted
        // into it.
        String format = String.format(Global.imeService.getString(R.string.form_ocr), OcrHelper.ocrLanguage);
        int length = format.length();
        // Characters are dropped from the end until the remaining prefix plus an ellipsis fits. If
        // even the ellipsis alone is too wide, the loop reaches length -1 and an empty string is
        // returned.
        if (this.paint.measureText(format, 0, length) > cand_width) {
            float measureText = this.paint.measureText("\u2026");
            do {
                if (--length < 0) {
                    return "";
                }
            } while (this.paint.measureText(format, 0, length) + measureText > cand_width);
            format = format.substring(0, length) + "\u2026";
        }
        return format;
    }

    /**
     * A down press inside closeRect marks the button pressed. On release, a pressed button resets
     * the OCR state wherever the finger lifted; otherwise any release commits the text. Other
     * actions only consume the event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Every event is consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.closeRect.contains(x, y)) {
                    this.pressed = true;
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (this.pressed) {
                    resetOcr();
                } else {
                    if (!TextUtils.isEmpty(OcrHelper.ocrLanguage)) {
                        // A newCursorPosition of 1 places the cursor after the committed text.
                        // finishComposingText then ends any composing region.
                        Global.imeService.getCurrentInputConnection().commitText(OcrHelper.ocrLanguage, 1);
                        Global.imeService.getCurrentInputConnection().finishComposingText();
                        // Clearing the text means it is committed only once and draw stops showing
                        // it.
                        OcrHelper.ocrLanguage = null;
                    }
                    this.ocrActive = false;
                    break;
                }
                break;
        }
        return true;
    }

    public boolean isOcrActive() {
        return this.ocrActive;
    }

    /**
     * The strip stays inactive only when attr is non-null, its field is user_mode_guide_edit, and
     * Global.packageName matches the service's own package. Everywhere else it is active if text
     * is pending and no more than 10000 ms have passed since setLastOcrTime.
     */
    public void onStartInput(EditorInfo attr) {
        boolean z = false;
        if (attr == null || R.id.user_mode_guide_edit != attr.fieldId || !Global.packageName.equals(Global.imeService.getPackageName())) {
            // The result stays offered for ten seconds after recognition
            if (!TextUtils.isEmpty(OcrHelper.ocrLanguage) && System.currentTimeMillis() - this.lastOcrTime <= 10000) {
                z = true;
            }
            this.ocrActive = z;
            return;
        }
        this.ocrActive = false;
    }

    /**
     * Expects milliseconds from System.currentTimeMillis, since onStartInput subtracts it from
     * that clock.
     */
    public void setLastOcrTime(long lastOcrTime) {
        this.lastOcrTime = lastOcrTime;
    }

    public void clear() {
        this.ocrActive = false;
    }

    /**
     * Zeroing the time keeps onStartInput from reactivating the result inside the ten-second
     * window; clear() alone keeps it.
     */
    public void resetOcr() {
        clear();
        this.lastOcrTime = 0L;
    }

    /**
     * Stops offering the result and redraws the candidates without it.
     */
    public void hide() {
        clear();
        refreshCandidates();
    }

    public void dismiss() {
        hide();
    }

    /**
     * Resets the handler's flags with both arguments false before redrawing, so the candidates are
     * laid out again.
     */
    public void refreshCandidates() {
        CandHandler candHandler = Global.imeService.candidateView.candHandler;
        if (candHandler != null) {
            candHandler.resetFlags(false, false);
        }
        invalidateCandView();
    }

    /**
     * In compact mode the soft keyboard view is invalidated; otherwise the candidate view is.
     * Nothing is invalidated until the handler has a CandParam.
     */
    public void invalidateCandView() {
        CandHandler candHandler = Global.imeService.candidateView.candHandler;
        if (candHandler != null && candHandler.candParam != null) {
            if (candHandler.candParam.isCompactMode()) {
                Global.imeService.softKeyboardView.invalidate();
            } else {
                Global.imeService.candidateView.invalidate();
            }
        }
    }
}
