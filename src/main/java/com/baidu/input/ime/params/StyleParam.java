/*
 * Holds one parsed key or panel style and draws it. Fields arrive one at a time through
 * dispatchField, applyField or parseEventField, keyed by a type code, and land in colors, text,
 * sizes, mode bytes and a list of event/value pairs. applyScale and scaleImages later resize the
 * style, and the draw methods pick either a state's image or a plain color fill or centered text.
 * All instances share one static text Paint and the static hasText flag, so resetPaint is meant to
 * run before a new set of styles is parsed and setTypeface after text has been seen.
 */
package com.baidu.input.ime.params;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.Pair;

import com.baidu.ServiceLocator3;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.ime.params.event.ActionEventConfig;
import com.baidu.input.ime.params.event.EventConfig;
import com.baidu.input.ime.params.patch.IResFetcher;
import com.baidu.input.ime.params.patch.StyleIndex;
import com.baidu.util.GraphicsLibrary;

import java.util.List;

public final class StyleParam extends IniParam implements Cloneable {
    /**
     * Current text size; applyScale recomputes it from baseTextSize, so setting it directly is
     * lost on the next rescale.
     */
    public short textSize;
    public String text;

    /**
     * Shared by every instance: any parsed text field sets it, and only resetPaint clears it.
     */
    public static boolean hasText;
    /**
     * One Paint for all instances; each text or mask draw sets its color (and size for text)
     * before drawing.
     */
    private static Paint textPaint;

    public StyleIndex normalStyle;
    public StyleIndex pressedStyle;
    public StyleIndex firstPressedStyle;

    /**
     * Alpha-only copy of the normal image bitmap, built lazily by ensureAlphaMask and used by
     * drawColored.
     */
    public Bitmap alphaMask;

    /**
     * Event configs paired with their parsed values; getEventValue returns the value of the first
     * equal config, so an earlier duplicate hides later ones.
     */
    public List<Pair<EventConfig, Integer>> eventValues;

    public int order = 1;
    /**
     * A color of 0 counts as unset: the draw paths skip the fill or text and getAverageColor moves
     * on to the next fallback.
     */
    public int normalColor = 0;
    public int pressedColor = 0;
    public int altColor = 0;
    public int strokeColor = 0;
    public int shadowOffset = 0;

    /**
     * Set only through setMode; 0xFF is the value until a mode arrives.
     */
    public byte modeA = (byte) 0xFF;
    public byte modeB = (byte) 0xFF;
    public byte modeC = (byte) 0xFF;
    public byte modeD = (byte) 0xFF;

    /**
     * Unscaled values from the data; applyScale always starts from these, so repeated scaling does
     * not compound.
     */
    private short baseTextSize;
    private short baseShadowOffset;

    public StyleParam() {
    }

    private static void initPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Creates the shared paint if needed, clears the text flag and drops any typeface, so the next
     * parse starts from a plain paint.
     */
    static void resetPaint() {
        if (textPaint == null) {
            initPaint();
        }

        hasText = false;
        if (textPaint != null) {
            textPaint.setTypeface(null);
        }
    }



    /**
     * The paint is created here only when some style has text; with no text and no paint the
     * typeface is dropped.
     */
    public static void setTypeface(Typeface type) {
        if (hasText && textPaint == null) {
            initPaint();
        }

        if (textPaint != null) {
            textPaint.setTypeface(type);
        }
    }



    /**
     * Type 0xA2 resolves its event config through the fetcher by id; every other type falls
     * through to dispatchField with the same id.
     */
    public void parseEventField(IResFetcher rf, int type, int id, byte[] data, int valueIndex) {
        switch (type) {
            case 0xA2:
                EventConfig ev = rf.getEventConfig(id);
                eventValues.add(new Pair<EventConfig, Integer>(ev, parseDecimal(data, valueIndex)));
                break;
            default:
                dispatchField(type, id, data, valueIndex);
        }
    }

    @Override
    final public void dispatchField(int type, int id, byte[] data, int valueIndex) {
        switch (type) {
            case 0x20:
                this.order = parseDecimal(data, valueIndex);
                break;
            case 0x15:
                String temp;
                try {
                    // Decodes the first valueIndex bytes of data; if decoding throws, text keeps
                    // its old value and hasText is not set.
                    temp = new String(data, 0, valueIndex, "UTF-8");
                    text = temp;
                    hasText |= true;
                } catch (Exception ex) {
                }
                break;
            case 0x1E:
                this.baseTextSize = (short) parseDecimal(data, valueIndex);
                this.textSize = this.baseTextSize;
                break;
            case 0x21:
                this.normalColor = parseHex(data, valueIndex);
                if (ServiceLocator3.getConfig().isNightMode()) {
                    this.normalColor = GraphicsLibrary.changeToNightMode(normalColor);
                }
                break;
            case 0x23:
                this.pressedColor = parseHex(data, valueIndex);
                if (ServiceLocator3.getConfig().isNightMode()) {
                    this.pressedColor = GraphicsLibrary.changeToNightMode(pressedColor);
                }
                break;
            case 0x24:
                this.altColor = parseHex(data, valueIndex);
                if (ServiceLocator3.getConfig().isNightMode()) {
                    this.altColor = GraphicsLibrary.changeToNightMode(altColor);
                }
                break;
            case 0x22:
                this.strokeColor = parseHex(data, valueIndex);
                if (ServiceLocator3.getConfig().isNightMode()) {
                    this.strokeColor = GraphicsLibrary.changeToNightMode(strokeColor);
                }
                // A stroke color forces a 1-pixel offset so the outline gets drawn. If 0x33 comes
                // later it overwrites this with its own value; otherwise baseShadowOffset stays 0
                // and applyScale keeps the 1 only for text styles.
                if (strokeColor != 0 && shadowOffset == 0) {
                    shadowOffset = 1;
                }
                break;
            case 0x33:
                this.baseShadowOffset = (short) parseDecimal(data, valueIndex);
                this.shadowOffset = baseShadowOffset;
                break;
            case 0x6A:
                // Codes 0x6A, 0x6B, 0x6C and 0x9A each map to a prebuilt config by a fixed byte;
                // 0x9C builds a new action config and also records event 4 on the shared state.
                EventConfig e = EventConfig.prebuilt((byte) 0);
                eventValues.add(new Pair<EventConfig, Integer>(e, parseDecimal(data, valueIndex)));
                break;
            case 0x6B:
                EventConfig e_lp = EventConfig.prebuilt((byte) 1);
                eventValues.add(new Pair<EventConfig, Integer>(e_lp, parseDecimal(data, valueIndex)));
                break;
            case 0x6C:
                EventConfig e_lr = EventConfig.prebuilt((byte) 2);
                eventValues.add(new Pair<EventConfig, Integer>(e_lr, parseDecimal(data, valueIndex)));
                break;
            case 0x9A:
                EventConfig e_slide = EventConfig.prebuilt((byte) 4);
                eventValues.add(new Pair<EventConfig, Integer>(e_slide, parseDecimal(data, valueIndex)));
                break;
            case 0x9C:
                ActionEventConfig ev = new ActionEventConfig();
                eventValues.add(new Pair<EventConfig, Integer>(ev, parseDecimal(data, valueIndex)));
                ServiceLocator3.getState().recordEvent(4);
                break;
        }
    }

    @Override
    final public void applyField(int type, byte[] data, int valueIndex) {
        // Fields applied this way carry no id, so 0 is passed on.
        dispatchField(type, 0, data, valueIndex);
    }

    /**
     * Text size rounds while the offset truncates: baseTextSize 30 and baseShadowOffset 1 at ratio
     * 0.5 give textSize 15 and offset 0, which a text style with a stroke then lifts back to 1.
     */
    final public void applyScale(float ratio) {
        this.textSize = (short) Math.round(baseTextSize * ratio);
        this.shadowOffset = (short) (baseShadowOffset * ratio);

        if (text != null && strokeColor != 0 && shadowOffset == 0) {
            shadowOffset = 1;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Averages the pressed-state image; an average of 0, a missing image or an exception all fall
     * back to pressedColor, and then to strokeColor when the outline would be drawn.
     */
    public int getAverageColor() {
        Bitmap alphaBitmap = null;
        // A style index of 0 is treated as no image.
        if (pressedStyle != null && pressedStyle.getIndex() != 0) {
            ImgParam img = pressedStyle.getImgParam();
            if (img != null) {
                // Prepared with false, as drawState does for colorMode 0.
                img.prepare(false);
                if (img.bitmap == null) {
                    if (img.ninePatch != null) {
                        // A nine-patch image is rendered into a new bitmap of img.region size
                        // so it can be averaged. The bounds must be non-empty for createBitmap.
                        alphaBitmap = Bitmap.createBitmap(img.region.width(), img.region.height(),
                            Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(alphaBitmap);
                        img.ninePatch.draw(c, new Rect(0, 0, alphaBitmap.getWidth(), alphaBitmap.getHeight()));
                    }
                } else {
                    alphaBitmap = img.bitmap;
                }
            }
        }

        int avgColor = 0;
        if (alphaBitmap != null) {
            try {
                avgColor = GraphicsLibrary.getAvgClrAll(alphaBitmap, new Rect(0, 0,
                    alphaBitmap.getWidth(), alphaBitmap.getHeight()));
            } catch (Exception e) {
            }
        }

        if (avgColor == 0) {
            avgColor = pressedColor;
            if (avgColor == 0) {
                if (shadowOffset > 0 && strokeColor != 0) {
                    avgColor = strokeColor;
                }
            }
        }

        return avgColor;
    }

    /**
     * An image for the state wins; without one the style draws its text, or else an optional
     * outline plus a color fill. The paint alpha is put back to 255 at the end of both paths.
     */
    public final void drawState(Canvas c, Paint p, Rect bounds, FacadeState key, byte colorMode) {
        p.setFilterBitmap(true);

        final StyleIndex s = getStyleIndex(key);
        final boolean pressedState = key == FacadeState.PRESSED;

        if (s != null) {
            final ImgParam img = s.getImgParam();

            if (img != null) {
                int alpha;
                // Modes 2 and 3 take alpha from the top byte of normalColor or altColor
                // (0x80FF0000 gives 128), but a pressed state or an unset color gives full
                // opacity. Mode 4 is a fixed 100, and only the default branch prepares the image.
                switch (colorMode) {
                    case 2:
                        if (pressedState || normalColor == 0) {
                            alpha = 255;
                        } else {
                            alpha = (normalColor >>> 24);
                        }
                        p.setAlpha(alpha);
                        break;
                    case 3:
                        if (pressedState || altColor == 0) {
                            alpha = 255;
                        } else {
                            alpha = (altColor >>> 24);
                        }
                        p.setAlpha(alpha);
                        break;
                    case 4:
                        p.setAlpha(100);
                        break;
                    default:
                        img.prepare(colorMode == 1);
                        p.setAlpha(img.getAlpha());
                        break;
                }

                if (img.needsPaintSetup()) {
                    img.setupPaint(p, c.isHardwareAccelerated());
                }

                p.setStyle(Paint.Style.FILL);

                // Without a bitmap only a nine-patch can be drawn, stretched to bounds. A bitmap
                // of exactly the bounds size is drawn unscaled; any other size is tiled when
                // tileMode is set and stretched otherwise.
                if (img.bitmap == null) {
                    if (img.ninePatch != null) {
                        img.ninePatch.setPaint(p);
                        img.ninePatch.draw(c, bounds);
                    }
                } else if (img.bitmap.getWidth() == bounds.width() &&
                    img.bitmap.getHeight() == bounds.height()) {
                    c.drawBitmap(img.bitmap, bounds.left, bounds.top, p);
                } else {
                    if (img.tileMode != 0) {
                        drawTiled(c, img.bitmap, null, bounds, p);
                    } else {
                        c.drawBitmap(img.bitmap, null, bounds, p);
                    }
                }

                // Undoes whatever setupPaint changed, since the caller's paint is reused.
                img.restorePaint(p);
            }

            p.setAlpha(255);
        } else {
            int color = pressedState ? pressedColor : normalColor;

            if (text != null) {
                if (color != 0) {
                    // The shadow layer is only added below API level 25 (N_MR1).
                    if (strokeColor != 0 && shadowOffset != 0 &&
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                        textPaint.setShadowLayer(getShadowRadius(), 0, shadowOffset, strokeColor);
                    }
                    textPaint.setColor(color);
                    textPaint.setTextSize(textSize);
                    // The baseline sits textSize/6 above the bottom in integer division: size 30
                    // puts it 5 pixels up.
                    c.drawText(text, bounds.centerX(), bounds.bottom - textSize / 6, textPaint);
                    if (strokeColor != 0) {
                        textPaint.clearShadowLayer();
                    }
                }
            } else {
                Rect fillRect = new Rect(bounds);
                // The outline is drawn one pixel inside the right and bottom edges, then the fill
                // shrinks by one on every side: bounds (0,0,10,10) give outline (0,0,9,9) and fill
                // (1,1,9,9).
                if (shadowOffset > 0 && strokeColor != 0) {
                    fillRect.right--;
                    fillRect.bottom--;
                    p.setColor(strokeColor);
                    p.setStyle(Paint.Style.STROKE);
                    c.drawRect(fillRect, p);
                    fillRect.left++;
                    fillRect.top++;
                    p.setStyle(Paint.Style.FILL);
                }

                if (color != 0) {
                    p.setColor(color);
                    if (!pressedState && colorMode == 1) {
                        // Scales the color's own alpha to about 53%: an opaque color becomes
                        // 255*136>>8 = 135.
                        p.setAlpha(p.getAlpha() * 136 >> 8);
                    }
                    p.setStyle(Paint.Style.FILL);
                    c.drawRect(fillRect, p);
                }

                p.setAlpha(255);
            }
        }
    }

    /**
     * Unlike drawState this ignores colors, text and alpha handling and draws only the chosen
     * image.
     */
    public final void drawStyleImage(Canvas c, Paint p, Rect bounds, boolean pressed,
        boolean alphaMask) {
        final StyleIndex s = pressed ? pressedStyle : normalStyle;

        if (s == null || s.getIndex() == 0) {
            return;
        }

        final ImgParam img = s.getImgParam();
        if (img == null) {
            return;
        }

        if (img.bitmap == null) {
            if (img.ninePatch != null) {
                img.ninePatch.draw(c, bounds);
            }
        } else {
            if (img.bitmap.getWidth() != bounds.width()
                || img.bitmap.getHeight() != bounds.height()) {
                // The scaled bitmap replaces img.bitmap, so later calls at the same size skip
                // scaling, but the image now holds the new size.
                img.bitmap = Bitmap.createScaledBitmap(img.bitmap, bounds.width(), bounds.height(), true);
            }
            if (alphaMask) {
                // A new alpha bitmap is extracted on every call and drawn with the caller's paint
                // color.
                Bitmap alphaBitmap = img.bitmap.extractAlpha();
                c.drawBitmap(alphaBitmap, bounds.left, bounds.top, p);
            } else {
                c.drawBitmap(img.bitmap, bounds.left, bounds.top, p);
            }
        }
    }

    private float getShadowRadius() {
        // An offset of 5 gives a blur radius of 1.
        return shadowOffset / 5f;
    }

    /**
     * Draws the style as a single color: text in that color, or the normal image's alpha mask
     * tinted through the shared paint. A nine-patch-only image gives no mask, so nothing is drawn.
     */
    public final void drawColored(Canvas c, int color, Rect bounds) {
        if (text == null) {
            if (alphaMask == null) {
                ensureAlphaMask();
            }

            if (alphaMask != null) {
                textPaint.setColor(color);
                c.drawBitmap(alphaMask, null, bounds, textPaint);
            }
        } else {
            if (strokeColor != 0 && shadowOffset != 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                textPaint.setShadowLayer(getShadowRadius(), 0, shadowOffset, strokeColor);
            }
            textPaint.setColor(color);
            textPaint.setTextSize(textSize);
            c.drawText(text, bounds.centerX(), bounds.bottom - (textSize / 6), textPaint);
            if (strokeColor != 0) {
                textPaint.clearShadowLayer();
            }
        }
    }

    /**
     * Builds the mask once from the normal image bitmap; it stays null when that image has only a
     * nine-patch.
     */
    public final void ensureAlphaMask() {
        if (alphaMask == null) {
            if (normalStyle != null) {
                ImgParam img = normalStyle.getImgParam();
                if (img != null && img.bitmap != null) {
                    alphaMask = img.bitmap.extractAlpha();
                }
            }
        }
    }

    /**
     * Keys other than the four listed are ignored.
     */
    public void setMode(int key, byte mode) {
        switch (key) {
            case 97:
                this.modeA = mode;
                break;
            case 100:
                this.modeB = mode;
                break;
            case 101:
                this.modeC = mode;
                break;
            case 158:
                this.modeD = mode;
                break;
        }
    }

    /**
     * Repeats the bitmap, or the srcRect part of it, over dst in both directions. Only the alpha
     * of pPaint is carried over; its other settings are not used.
     */
    public static final void drawTiled(Canvas c, Bitmap bmp, Rect srcRect, Rect dst,
        Paint pPaint) {
        Bitmap bmpPart;

        if (srcRect != null) {
            bmpPart = Bitmap.createBitmap(bmp, srcRect.left, srcRect.top, srcRect.width(),
                srcRect.height());
        } else {
            bmpPart = bmp;
        }

        BitmapShader shader = new BitmapShader(bmpPart, Shader.TileMode.REPEAT,
            Shader.TileMode.REPEAT);
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setShader(shader);
        if (pPaint != null) {
            drawable.getPaint().setAlpha(pPaint.getAlpha());
        }
        drawable.setBounds(dst);
        drawable.draw(c);
    }

    public int getEventValue(EventConfig config) {
        if (config != null && eventValues != null) {
            for (Pair<EventConfig, Integer> pair : eventValues) {
                if (pair.first != null && pair.first.equals(config)) {
                    return pair.second;
                }
            }
        }
        return 0;
    }

    /**
     * The first-pressed state falls back to the normal style when it has none, and states not
     * listed use the normal style.
     */
    public StyleIndex getStyleIndex(FacadeState key) {
        switch (key) {
            case NORMAL:
                return normalStyle;
            case PRESSED:
                return pressedStyle;
            case FIRST_PRESSED_ON_PANEL:
                return firstPressedStyle != null ? firstPressedStyle : normalStyle;
            default:
                return normalStyle;
        }
    }

    /**
     * Appends every non-null config in list order, duplicates included.
     */
    public void collectEvents(List<EventConfig> events) {
        if (eventValues != null) {
            for (Pair<EventConfig, Integer> pair : eventValues) {
                if (pair.first != null) {
                    events.add(pair.first);
                }
            }
        }
    }

    /**
     * Stores the two colors and pushes each into its state's image so the images use the same
     * colors.
     */
    public void setColors(int normalColor, int pressedColor) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;

        ImgParam normalImg = normalStyle == null ? null : normalStyle.getImgParam();
        if (normalImg != null) {
            normalImg.setNightColor(normalColor);
        }

        ImgParam pressedImg = pressedStyle == null ? null : pressedStyle.getImgParam();
        if (pressedImg != null) {
            pressedImg.setNightColor(pressedColor);
        }
    }

    /**
     * Only the images are scaled; text size and offset change through applyScale.
     */
    public void scaleImages(float ratio) {
        ImgParam pressedImg = pressedStyle == null ? null : pressedStyle.getImgParam();
        if (pressedImg != null) {
            pressedImg.scale(ratio);
        }

        ImgParam normalImg = normalStyle == null ? null : normalStyle.getImgParam();
        if (normalImg != null) {
            normalImg.scale(ratio);
        }
    }
}
