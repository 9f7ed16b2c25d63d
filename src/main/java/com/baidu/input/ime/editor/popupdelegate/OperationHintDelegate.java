/*
 * Draws an animated operation hint over the keyboard popup: the keyboard is dimmed except for a
 * hole around a target (a function key, the '3'/'7' key, or a slice of the candidate bar), and a
 * highlight, a sliding finger with ripples, an arrow and a text label on a nine-patch background
 * are painted around it. drawContent runs once per frame. It computes the target through
 * clipOutTarget, calls the phase-specific draw helpers on the shared canvas field, advances frame
 * and schedules the next frame 60 ms later. After the first full cycle it posts run, which
 * dismisses the popup; taps on the popup also dismiss it. The hintMode value picks the target, the
 * layout and the index into the shared hint string array.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.KeyMapSwitcher;
import com.baidu.input.ime.KeymapMac;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.params.IconParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.pub.Global;

public class OperationHintDelegate extends AbsPopupDelegate implements Runnable {

    /**
     * Distance the finger travels after the press phase, split evenly across stepCount frames;
     * e.g. a 1080x600 default keyboard gives 600 >> 2 = 150 px.
     */
    public final static int moveStep = Math.min(Global.keyboardHeightDefault,
            Global.keyboardWidthDefault) >> 2;

    /**
     * Mode values double as indexes into hintArray, so KEY_BAR shows hints[0] and KEY_5 shows
     * hints[1]; CANDIDATE_BAR shows hints[2] and hints[3].
     */
    private final static int KEY_BAR = 0;

    private final static int KEY_5 = 1;

    private final static int CANDIDATE_BAR = 2;

    /**
     * Number of completed animation cycles; drawContent schedules the dismiss when this first
     * reaches 1.
     */
    protected int cycleCount;

    /**
     * Height of the keyboard area not covered by the canvas clip, recomputed at the start of every
     * drawContent call and subtracted from all vertical offsets.
     */
    protected int bottomInset;

    /**
     * Target bounds in popup coordinates, or null when no target could be found; null makes
     * drawContent dismiss the popup.
     */
    protected Rect targetRect;

    /**
     * Canvas of the frame being drawn; it is only valid during drawContent, which sets it before
     * calling any draw helper.
     */
    protected Canvas canvas;

    protected byte hintMode;

    private char hintChar;

    private Bitmap arrowBitmap;

    private int iconWidth;

    protected int anchorY;

    private int arrowX2;

    private int arrowY;

    protected int anchorX;

    protected int fingerX;

    protected int fingerY;

    private int baseY;

    private int iconHeight;

    private int stepCount;

    private NinePatch keyBackground;

    private Paint iconPaint;

    private Paint highlightPaint;

    private Paint maskPaint;

    private Paint circlePaint;

    protected Paint textPaint;

    private StyleParam iconStyle;

    protected Bitmap fingerBitmap;

    protected int fingerAlpha;

    /**
     * Frame counter for one cycle: frames below pressFrames pulse the highlight, frames after it
     * animate the finger, and frames past showFrames + pressFrames fade in the arrow; it wraps to
     * 0 after frameLimit.
     */
    protected int frame;

    protected int frameLimit;

    protected int showFrames;

    protected int pressFrames;

    protected int highlightAlpha;

    private int anchorHeight;

    protected int circleSize;

    /**
     * Arrow bitmaps are static, so they are decoded once and shared by every instance and are not
     * cleared by releaseResources.
     */
    private static Bitmap arrowBitmap1;

    private static Bitmap arrowBitmap2;

    /**
     * Loaded once from resources and shared; each hint mode reads its own entry.
     */
    public static String[] hintArray = null;

    /**
     * Fills the static array only on first use, so later calls cost nothing.
     */
    protected final void loadHintArray() {
        if (hintArray == null) {
            Resources res = Global.getAppContext().getResources();
            hintArray = res.getStringArray(R.array.hints);
        }
    }

    public OperationHintDelegate(KeymapPopupView popupView) {
        super(popupView);
    }

    @Override
    protected final void initSizes() {

    }

    @Override
    protected void initPaints() {
        loadHintArray();

        // Only instance bitmaps are nulled by releaseResources, so fingerBitmap and keyBackground
        // are decoded again after a release while the static arrows are kept.
        if (arrowBitmap1 == null)
            arrowBitmap1 = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.ophint_arrow1);

        if (arrowBitmap2 == null)
            arrowBitmap2 = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.ophint_arrow2);

        if (fingerBitmap == null)
            fingerBitmap = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.ophint_finger);

        if (keyBackground == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.mod_key3);
            // The alpha-only copy keeps just the shape of the key image, so drawing it fills that
            // shape with the paint's colour; the chunk keeps the nine-patch stretch regions.
            keyBackground = new NinePatch(bitmap.extractAlpha(), bitmap.getNinePatchChunk(), null);
        }

    }

    @Override
    protected void updateLayout() {

        // Paints are rebuilt on every layout, which also discards iconPaint's cached state only
        // when releaseResources has run.
        textPaint = new ImeBasePaint();
        textPaint.setTextSize(18 * Global.getDensity());
        textPaint.setAntiAlias(true);

        circlePaint = new ImeBasePaint();
        circlePaint.setColor(0xFF4392DB);

        highlightPaint = new ImeBasePaint();
        highlightPaint.setColor(0xFF4392DB);
        highlightPaint.setAlpha(highlightAlpha);
        highlightPaint.setStyle(android.graphics.Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(5);

        maskPaint = new ImeBasePaint();
        maskPaint.setColor(0xFF000000);

        // KEY_BAR and KEY_5 use the first arrow, CANDIDATE_BAR the second; any other mode keeps
        // the previous arrowBitmap.
        if (hintMode == KEY_BAR)
            arrowBitmap = arrowBitmap1;
        else if (hintMode == KEY_5)
            arrowBitmap = arrowBitmap1;
        else if (hintMode == CANDIDATE_BAR)
            arrowBitmap = arrowBitmap2;

        Matrix matrix = new Matrix();

        // The rotated copy is always made from the unrotated static bitmap, so repeated layouts
        // never stack rotations.
        if (hintMode == KEY_BAR && arrowBitmap != null) {
            matrix.postRotate(-90);
            arrowBitmap = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(),
                    arrowBitmap.getHeight(), matrix, true);
        }
        // Start of the hint; onTouchDownAt measures the KEY_BAR tap grace period from here.
        startTime = System.currentTimeMillis();
    }

    private long startTime;

    private long lastTapTime;

    @Override
    protected int computeArrowTop(int offset) {
        return 0;
    }

    @Override
    protected void releaseResources() {
        arrowBitmap = null;
        fingerBitmap = null;
        keyBackground = null;
        textPaint = null;
        circlePaint = null;
        highlightPaint = null;
        maskPaint = null;
        iconPaint = null;
        iconStyle = null;

        // Drops any dismiss still queued by drawContent so it cannot run after release.
        popupView.removeCallbacks(this);
    }

    /**
     * Indexes the shared array directly by hintMode, so the mode must be a valid index.
     */
    protected String getCurrentHint() {
        if (hintArray != null)
            return hintArray[hintMode];
        return null;
    }

    /**
     * Returns null rather than throwing when the index is past the array end.
     */
    private String getHintText(int index) {
        if (hintArray != null && index < hintArray.length)
            return hintArray[index];
        return null;
    }

    /**
     * Darkens the keyboard from its visible top down to the bottom with half-transparent black; it
     * must run while the target is clipped out so the target stays undimmed.
     */
    protected final void drawMask() {
        int top = Global.keyboardHeightDefault - Global.keyboardHeight - Global.topOffset - bottomInset;

        Rect rect = new Rect(0, top, Global.keyboardWidthDefault, Global.keyboardHeightDefault);
        // Also resets maskPaint's alpha each frame, which drawArrow reuses for its fade-in.
        maskPaint.setAlpha(128);
        canvas.drawRect(rect, maskPaint);
    }

    /**
     * Recomputes the target and excludes it from later drawing on the canvas; the clip lasts until
     * drawContent's restore. Returns false when there is no target.
     */
    protected final boolean clipOutTarget() {
        computeTargetRect();
        boolean res = false;

        if (targetRect != null) {
            canvas.clipRect(targetRect, Region.Op.DIFFERENCE);
            res = true;
        }

        return res;
    }

    /**
     * Pulses a stroked frame around the target during the press phase.
     */
    protected void drawHighlight() {
        if (targetRect == null || frame >= showFrames + pressFrames)
            return;

        if (highlightAlpha <= 0)
            highlightAlpha = 0;

        highlightPaint.setAlpha(highlightAlpha);

        // The frame sits 5 px outside the target's top-left and 4 px outside its bottom-right so
        // the 5 px stroke does not cover the key.
        Rect rect = new Rect(targetRect.left - 5, targetRect.top - 5, targetRect.right + 4,
                targetRect.bottom + 4);
        canvas.drawRect(rect, highlightPaint);

        // Alpha rises by 255 / (pressFrames / 2) per frame for the first half, then falls; e.g.
        // pressFrames 6 gives a step of 85: 0, 85, 170, 255 and back down.
        if (frame < pressFrames >> 1)
            highlightAlpha += 255 / (pressFrames >> 1);
        else
            highlightAlpha -= 255 / (pressFrames >> 1);
    }

    /**
     * Returns the shift from keyboard-local key bounds to popup coordinates. It also sets
     * anchorHeight to the candidate view height and baseY to the candidate view top, which
     * CANDIDATE_BAR placement and drawIconChar depend on.
     */
    protected final int getYOffset() {
        int yOffset = 0;

        if (imeService.candidateView != null)
            anchorHeight = imeService.candidateView.getHeight();
        else
            anchorHeight = 0;

        baseY = Global.keyboardHeightDefault - Global.keyboardHeight - bottomInset - anchorHeight;

        yOffset = Global.keyboardHeightDefault - Global.keyboardHeight - bottomInset;

        return yOffset;
    }

    /**
     * Finds the on-screen rectangle the hint points at for the current mode and leaves it in
     * targetRect, or null when nothing matches.
     */
    protected void computeTargetRect() {

        if (imeService == null) {
            targetRect = null;
            return;
        }

        targetRect = new Rect();

        int index = -1;
        int yOffset = getYOffset();
        int x = 0;

        switch (hintMode) {
            case KEY_BAR:
                // Looks up the key by the type and code passed here; if the keymap or key is
                // missing there is no target.
                if (imeService.keymapState.keyMap != null)
                    index = imeService.keymapState.keyMap
                            .findKeyIndex((byte) 2, 983076);

                if (index != -1)
                    targetRect.set(imeService.keymapState.keyMap.keys[index].keyBounds);
                else
                    targetRect = null;

                break;
            case KEY_5:
                // Targets the '3' key, or the '7' key on symbol keymaps; the character is also
                // drawn in the rising icon.
                hintChar = '3';

                if (KeymapMac.isSymbolType(imeService.keymapState.keymapType))
                    hintChar = '7';

                index = imeService.keymapState.keyMap.findKeyIndex((byte) 0, hintChar);

                if (index != -1)
                    targetRect.set(imeService.keymapState.keyMap.keys[index].keyBounds);
                else
                    targetRect = null;

                break;
            case CANDIDATE_BAR:

                // No candidate bar, no handler, or keymap type 13 leave the hint without a target.
                if (imeService.candidateView == null || imeService.candidateView.candHandler == null
                        || imeService.keymapState.keymapType == 13) {
                    targetRect = null;
                    return;
                }

                Rect rect = imeService.candidateView.candHandler.getAnchorRect();

                if (rect == null || rect.width() <= 0) {
                    targetRect = null;
                    return;
                }

                // Takes a slice of the anchor from about a quarter in to three quarters in, then
                // keeps one half of it: e.g. anchor left 0, width 400 gives width 100 and a rect
                // from 90 to 320 (width 230); the left half is 90..205, or 205..320 when slot 2 is
                // active.
                int width = rect.width() / 4;
                targetRect.set(rect.left + width - width / 10, rect.top,
                        rect.left + width * 3 + width / 5, rect.top + rect.height());

                x = targetRect.left;

                if (KeyMapSwitcher.isActiveSlot(2))
                    x += targetRect.width() >> 1;

                targetRect.set(x, targetRect.top, x + (targetRect.width() >> 1), targetRect.bottom);
                // The anchor rect is already relative to the candidate bar, so only the offset up
                // to its top is applied.
                yOffset -= anchorHeight;

                break;
            default:
                break;
        }

        if (targetRect != null)
            targetRect.offset(0, yOffset);
    }

    /**
     * Positions the arrow from the anchor point computed by updateFingerPosition, so it uses the
     * anchor of the latest finger frame.
     */
    private void drawArrow() {
        if (targetRect == null || arrowBitmap == null)
            return;

        switch (hintMode) {
            case KEY_BAR:
                arrowX2 = anchorX - arrowBitmap.getWidth();
                arrowY = (int) (anchorY - 2 * Global.getDensity());
                break;
            case KEY_5:
            case CANDIDATE_BAR:

                switch (hintMode) {
                    case KEY_5:
                        arrowX2 = anchorX - (arrowBitmap.getWidth() >> 1);
                        arrowY = anchorY - arrowBitmap.getHeight();
                        break;
                    case CANDIDATE_BAR:
                        arrowX2 = (int) (targetRect.left - arrowBitmap.getWidth() - Global
                                .getDensity() * 12);
                        arrowY = (int) (baseY + Global.getDensity() * 12);
                        break;
                    default:
                        break;
                }

                break;
        }

        // The candidate-bar arrow is drawn at full opacity on every frame; the other arrows appear
        // only after the finger phase.
        if (hintMode == CANDIDATE_BAR) {
            canvas.drawBitmap(arrowBitmap, arrowX2, arrowY, null);
            return;
        }

        if (frame < showFrames + pressFrames)
            return;

        // Fades in by 60 per frame from 0: 60, 120, 180, 240, then capped at 255 on the fifth
        // frame; drawContent resets fingerAlpha when a cycle ends.
        if (fingerAlpha <= 0)
            fingerAlpha = 0;

        fingerAlpha += 60;

        if (fingerAlpha > 255)
            fingerAlpha = 255;

        maskPaint.setAlpha(fingerAlpha);
        canvas.drawBitmap(arrowBitmap, arrowX2, arrowY, maskPaint);
    }

    /**
     * Places the hint label near the target per mode and device type, draws its background and
     * then the text.
     */
    protected void drawHintText() {
        if (targetRect == null || targetRect.width() == 0)
            return;

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // One text line's height in pixels, rounded up with 2 px of spacing.
        int height = (int) (Math.ceil(fm.descent - fm.ascent) + 2);

        int textWidth = 0;
        int topHeight = 0;
        int x = 0;
        int y = 0;

        // The candidate-bar hint has two lines; its width is measured from the second line and the
        // background is made two lines plus 4 dp tall.
        if (hintMode != CANDIDATE_BAR) {
            textWidth = (int) textPaint.measureText(getCurrentHint());
            topHeight = height;
        } else {
            textWidth = (int) textPaint.measureText(getHintText(hintMode + 1));
            topHeight = (int) ((height << 1) + 4 * Global.getDensity());
        }

        switch (hintMode) {
            case KEY_BAR:

                if (!Global.isTablet) {
                    x = (int) (targetRect.right - Global.getDensity() * 16 - textWidth);
                    y = targetRect.bottom + (targetRect.height() << 1);

                    if (KeymapMac.isSymbolType(imeService.keymapState.keymapType))
                        y = targetRect.top - (targetRect.height() >> 1);
                } else {
                    x = (int) (targetRect.right - Global.getDensity() * 16 - textWidth);
                    y = (int) (targetRect.bottom + targetRect.height() + Global.smallGap
                            * Global.getDensity());

                    if (KeymapMac.isSymbolType(imeService.keymapState.keymapType))
                        y = targetRect.top - (targetRect.height() >> 1);
                }

                break;
            case KEY_5:

                if (!Global.isTablet) {
                    x = (int) (targetRect.right - Global.getDensity() * 30 - textWidth);
                    y = targetRect.bottom + targetRect.height();

                    if (KeymapMac.isSymbolType(imeService.keymapState.keymapType))
                        x = targetRect.left - textWidth;

                } else {
                    x = (int) (targetRect.right - Global.getDensity() * 30 - textWidth);
                    y = targetRect.bottom + targetRect.height();

                    if (KeymapMac.isSymbolType(imeService.keymapState.keymapType))
                        x = targetRect.left - textWidth;

                }

                break;
            case CANDIDATE_BAR:

                if (!Global.isTablet) {
                    x = (int) (targetRect.right - textWidth - Global.getDensity() * 30);
                } else {
                    x = (int) (targetRect.right - textWidth + Global.getDensity() * 20);
                }

                y = (int) (arrowY + (arrowBitmap.getHeight() << 1) + Global.getDensity() * 10);

                break;
            default:
                break;
        }

        // Keeps the label at least 8 dp inside the keyboard's left edge.
        if (x < Global.keyboardLeft + 8 * Global.getDensity())
            x = (int) (Global.keyboardLeft + 8 * Global.getDensity());

        if (keyBackground != null) {
            // The background extends 4 smallGap on each side of the text, from one line above the
            // baseline down to the bottom of the label area.
            int offset = Global.smallGap * 4;
            Rect rect = new Rect();
            int left = x - offset;
            rect.set(left, y - height, left + textWidth + (offset << 1), y + topHeight - offset);
            // Sets the colour that fills the alpha-only nine-patch.
            textPaint.setColor(0xFFFFFFFF);
            keyBackground.draw(canvas, rect, textPaint);
        }

        textPaint.setColor(0xFFFFFFFF);
        if (!Global.isFloatMode() || hintMode != KEY_BAR) {
            canvas.drawColor(0x13000000);
        }

        canvas.drawText(getCurrentHint(), x, y, textPaint);

        if (hintMode == CANDIDATE_BAR)
            canvas.drawText(getHintText(hintMode + 1), x,
                    y + height + Global.getDensity() * 4, textPaint);

    }

    /**
     * During the show phase the finger slides toward the anchor; afterwards, if stepCount is
     * positive, it keeps moving with ripples.
     */
    protected void animateFinger() {
        if (frame - pressFrames < showFrames) {
            // On the last slide frame a ripple is requested at the finger without moving it;
            // drawRipple draws it only when stepCount is 0.
            if (frame == showFrames + pressFrames - 1)
                drawRipple(false);

            updateFingerPosition();
        } else if (stepCount > 0) {
            drawRipple(true);
            drawFinger();
        }
    }

    /**
     * Computes the anchor point for the current mode, then draws a scaled finger that slides in
     * from below right and settles on it.
     */
    protected void updateFingerPosition() {
        switch (hintMode) {
            case KEY_BAR:

                if (Global.isTablet) {
                    anchorX = (int) (targetRect.right - 30 * Global.getDensity());
                    anchorY = (int) (targetRect.top + 24 * Global.getDensity()
                            + (arrowBitmap.getHeight() >> 1));
                } else {
                    anchorX = (int) (targetRect.left + 19 * Global.getDensity()
                            + arrowBitmap.getWidth());
                    anchorY = targetRect.bottom - (arrowBitmap.getHeight() >> 1);
                }
                break;
            case KEY_5:

                if (!Global.isTablet) {
                    anchorX = (int) (targetRect.right - 16 * Global.getDensity()
                            - (arrowBitmap.getWidth() >> 1));
                    anchorY = (int) (targetRect.bottom - 3 * Global.getDensity());

                    if (KeymapMac.isSymbolType(imeService.keymapState.keymapType))
                        anchorX = targetRect.right - (arrowBitmap.getWidth() >> 1);
                } else {
                    anchorX = (int) (targetRect.right - 4 * Global.getDensity()
                            - (arrowBitmap.getWidth() >> 1));
                    anchorY = (int) (targetRect.bottom - 9 * Global.getDensity());

                    if (KeymapMac.isSymbolType(imeService.keymapState.keymapType))
                        anchorX = targetRect.right - (arrowBitmap.getWidth() >> 2);

                }

                break;
            case CANDIDATE_BAR:

                if (!Global.isTablet) {
                    anchorX = (int) (targetRect.right - Global.getDensity() * 1 - circleSize);
                    anchorY = (int) (targetRect.top + 8 * Global.getDensity());
                } else {
                    anchorX = (int) (targetRect.right - Global.getDensity() * 1 - circleSize);
                    anchorY = (int) (targetRect.top + 11 * Global.getDensity());
                }

                anchorX += circleSize >> 2;
                anchorY += circleSize >> 2;

                break;
            default:
                break;
        }

        int x0 = anchorX;
        int y0 = anchorY;

        // Offset shrinks to zero as the show phase ends: with showFrames 10, pressFrames 6 and
        // frame 7, 9 frames remain, giving x +36 (+18 for KEY_BAR), y +18 and scale 1.24; the last
        // slide frame gives scale 1.0 at the anchor.
        fingerX = x0 + ((showFrames - (frame - pressFrames)) << 2);

        if (hintMode == KEY_BAR)
            fingerX = x0 + ((showFrames - (frame - pressFrames)) << 1);

        fingerY = y0 + ((showFrames - (frame - pressFrames)) << 1);

        Matrix matrix = new Matrix();
        float scale = 1;
        scale += 0.03f * (showFrames - (frame - pressFrames) - 1);
        matrix.setScale(scale, scale);
        Bitmap bitmap = Bitmap.createBitmap(fingerBitmap, 0, 0, fingerBitmap.getWidth(),
                fingerBitmap.getHeight(), matrix, true);

        canvas.drawBitmap(bitmap, fingerX, fingerY, null);
    }

    /**
     * Redraws the finger at its current position; for KEY_5 the pressed character icon rises with
     * it.
     */
    private void drawFinger() {
        canvas.drawBitmap(fingerBitmap, fingerX, fingerY, null);

        if (hintMode == KEY_5)
            drawIconChar();
    }

    /**
     * Draws the pressed-key preview for the '3'/'7' key, moving upward over the frames after the
     * press phase.
     */
    private void drawIconChar() {
        if (hintMode != KEY_5 || frame == frameLimit || targetRect == null
                || Global.hintParam == null || KeymapLoader.rootCss == null)
            return;

        // Icon paint and style are built once and cached; if any icon parameter or style is
        // missing it returns without caching and tries again on the next frame.
        if (iconPaint == null || iconStyle == null) {
            IconParam iconParam = Global.hintParam.icons
                    .retrieveIconParam(Global.hintParam.iconIndex);

            if (iconParam == null)
                return;

            iconStyle = (iconParam.textStyle == null) ? null : iconParam.textStyle
                    .getStyleParam();

            if (iconStyle == null)
                return;

            StyleParam pressedStyle = (iconParam.coverStyle == null) ? null
                    : iconParam.coverStyle
                            .getStyleParam();

            if (pressedStyle == null)
                return;

            iconPaint = new ImeBasePaint();
            iconPaint.setTextAlign(Paint.Align.CENTER);
            iconPaint.setStyle(Paint.Style.FILL);
            iconPaint.setAntiAlias(true);
            iconPaint.setTextSize(pressedStyle.textSize);
            iconPaint.setColor(pressedStyle.normalColor);
            iconWidth = iconParam.size[0];
            iconHeight = iconParam.size[1];
        }

        int left = targetRect.centerX() - (iconWidth >> 1);
        int right = left + iconWidth;
        // the icon rises 16 px per frame after the press phase
        int top = baseY - iconHeight - (((frame - showFrames) - pressFrames) << 4);

        if (top < 0)
            top = 0;

        int bottom = top + iconHeight;
        Rect rect = new Rect(left, top, right, bottom);
        iconStyle.drawState(canvas, iconPaint, rect, FacadeState.NORMAL, (byte) 0);

        float textSize = iconPaint.getTextSize();
        // Roughly centres the text vertically by adding half the text size to the rect centre.
        int centerTxtY = rect.centerY() + ((int) textSize >> 1) - Global.smallGap;
        canvas.drawText(String.valueOf(hintChar), rect.centerX(), centerTxtY,
                iconPaint);
    }

    /**
     * When move is true, first steps the finger by moveStep / stepCount toward the left (KEY_BAR)
     * or upward, then draws a translucent outer and an opaque inner circle under it.
     */
    protected void drawRipple(boolean move) {
        int x;
        int y;

        if (frame < frameLimit && stepCount > 0 && move) {
            if (hintMode == KEY_BAR)
                fingerX -= moveStep / stepCount;
            else
                fingerY -= moveStep / stepCount;
        }

        x = fingerX;
        y = fingerY;

        // Up to the end of the slide phase no ripple is drawn unless stepCount is 0.
        if (frame <= showFrames + pressFrames && stepCount != 0)
            return;

        y += Global.smallGap;

        circlePaint.setAlpha(85);
        canvas.drawCircle(x, y, circleSize >> 1, circlePaint);

        circlePaint.setAlpha(255);
        canvas.drawCircle(x, y, circleSize >> 2, circlePaint);
    }

    /**
     * Posted by drawContent to dismiss the popup after the first cycle or when no target exists.
     */
    @Override
    public final void run() {
        popupView.dismiss();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.save();
        this.canvas = canvas;
        // The clip height tells how much of the default keyboard height is actually visible.
        bottomInset = Global.keyboardHeightDefault - canvas.getClipBounds().height();
        boolean drawTargetSucceeded = clipOutTarget();

        if (drawTargetSucceeded) {
            drawMask();
            canvas.restore();

            // Frame equal to pressFrames draws neither phase, giving one empty frame between them.
            if (frame < pressFrames)
                drawHighlight();
            else if (frame > pressFrames)
                animateFinger();

            drawArrow();
            drawHintText();

            // Each call advances one frame and asks for the next in 60 ms; past frameLimit it
            // resets and waits 480 ms, dismissing after the first cycle and otherwise redrawing
            // after 540 ms.
            if (frame <= frameLimit) {
                frame++;

                if (frame == frameLimit + 1) {
                    frame = 0;
                    fingerAlpha = 0;
                    cycleCount++;

                    if (cycleCount == 1) {
                        popupView.postDelayed(this, 480);
                        return;
                    }
                    popupView.postInvalidateDelayed(480 + 60);
                    return;
                }
                popupView.postInvalidateDelayed(60);// 刷新延时（帧频）
            }

        } else {
            canvas.restore();
            // Without a target there is nothing to point at, so the popup dismisses itself.
            popupView.post(this);
        }

    }

    @Override
    protected void onPointerDown(MotionEvent event) {
    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {
    }

    @Override
    protected void onPointerUp(MotionEvent event) {
    }

    /**
     * For KEY_BAR, taps within the first second after updateLayout are ignored so the hint is not
     * closed by an in-progress tap; any tap dismisses the other modes.
     */
    @Override
    protected final void onTouchDownAt(int x, int y) {
        if (hintMode == KEY_BAR) {
            lastTapTime = System.currentTimeMillis();

            if (lastTapTime - startTime > 1000)
                popupView.dismiss();
        } else {
            popupView.dismiss();
        }
    }

    @Override
    protected final void onTouchMoveAt(int x, int y) {
    }

    @Override
    protected final void onTouchUpAt(int x, int y) {
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

}
