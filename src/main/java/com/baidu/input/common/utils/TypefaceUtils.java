/*
 * Keeps one process-wide instance holding an application-chosen Typeface and applies it to
 * TextViews, walking the view trees of activities, dialogs, toasts and groups, but only when a
 * non-null language is passed. Separately, static methods render each of the full-width
 * punctuation glyphs into a 32-pixel bitmap with that typeface, store a horizontal offset per
 * glyph in the shared charWidths array, write and parse those offsets as text, and scale them to a
 * screen font size. initialize must run before getInstance, which measureCharWidths calls.
 * charWidths is replaced by measuring or parsing and zeroed by resetting.
 */
package com.baidu.input.common.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public final class TypefaceUtils {
    /**
     * charWidths is parallel to this array by index, while parseCharWidths matches pairs by
     * character code, so a stored width string must cover every entry here to be accepted.
     */
    public static final char[] fullWidthPunctuation = { '。', '、', '《', '》', '，', '：', '；', '？', '！', '（', '）', '～', '＆' };
    private static TypefaceUtils instance;
    /**
     * Offsets at a 32 px text size; null until measured, reset or parsed, and getScaledWidth
     * returns 0 while it is null.
     */
    public static short charWidths[] = null;
    /**
     * Null until setTypeface is called; a Paint given null draws with the default typeface, so
     * measureCharWidths still works before a typeface is set.
     */
    private Typeface mTypeface = null;
    private final Application application;

    private TypefaceUtils(final Application application) {
        this.application = application;
    }

    /**
     * Each call replaces the instance, dropping any typeface set on the previous one.
     */
    public static synchronized void initialize(final Application application) {
        instance = new TypefaceUtils(application);
    }

    public static synchronized void destroy() {
        instance = null;
    }

    /**
     * Throws IllegalArgumentException until initialize has run, and again after destroy.
     */
    public static synchronized TypefaceUtils getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("Instance is not initialized yet. Call initialize() first.");
        }

        return instance;
    }

    /**
     * Renders every glyph at 32 px so the stored offsets share the divisor 32 used in
     * getScaledWidth. The bitmap, canvas, paint and pixel buffer are reused for all glyphs because
     * measureGlyphWidth clears the canvas each time, and charWidths is assigned only after the
     * whole array is filled.
     */
    public static void measureCharWidths() {
        int i, count = fullWidthPunctuation.length;
        short widths[] = new short[count];

        Typeface typeface = TypefaceUtils.getInstance().getTypeface();

        int size = 32;
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        int pixels[] = new int[size * size];
        Canvas c = new Canvas();
        c.setBitmap(b);
        Paint p = new Paint();
        p.setTypeface(typeface);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(size);

        for (i = 0; i < count; i++) {
            widths[i] = measureGlyphWidth(fullWidthPunctuation[i], c, b, p, size, pixels);
        }

        charWidths = widths;
    }

    /**
     * Zeroes the widths in place, allocating the array first if none exists, so getScaledWidth
     * then returns 0 for every listed glyph.
     */
    public static void resetCharWidths() {
        int i, count = fullWidthPunctuation.length;
        if (charWidths == null) {
            charWidths = new short[count];
        }

        for (i = 0; i < count; i++) {
            charWidths[i] = 0;
        }
    }

    /**
     * Builds comma-joined pairs of decimal character code and offset, such as "12290:7,12289:3",
     * the format parseCharWidths reads back; charWidths must be non-null because each entry is
     * read by index.
     */
    public static String toWidthString() {
        StringBuilder sb = new StringBuilder();
        int i;
        for (i = 0; i < fullWidthPunctuation.length; i++) {
            if (i > 0) {
                sb.append(",");
            }

            sb.append(Integer.toString(fullWidthPunctuation[i]));
            sb.append(":");
            sb.append(charWidths[i]);
        }

        return sb.toString();
    }

    /**
     * Draws the glyph centred horizontally with its baseline on the bottom row, finds the leftmost
     * and rightmost columns holding any nonzero pixel, and returns (size - right - left) / 2, how
     * far the ink centre lies left of the canvas centre. Example: size 32 with ink in columns 4 to
     * 13 gives (32 - 13 - 4) >> 1 = 7; ink right of centre gives a negative value. pixels must
     * hold size * size ints.
     */
    public static short measureGlyphWidth(char c, Canvas canvas, Bitmap bitmap, Paint paint,
                                          int size, int pixels[]) {
        int x, p;
        int left = size, right = 0;

        // CLEAR mode wipes the previous glyph so only this character's pixels are scanned.
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        canvas.drawText(String.valueOf(c), size >> 1, size, paint);
        bitmap.getPixels(pixels, 0, size, 0, 0, size, size);

        for (p = 0; p < (size * size); p++) {
            if (pixels[p] != 0x00) {
                x = p % size;
                if (x < left) {
                    left = x;
                }
                if (x > right) {
                    right = x;
                }
            }
        }

        // A blank glyph leaves left at size and right at 0, and a one-column glyph has right equal
        // to left; both give 0.
        if (right > left) {
            return (short)((size - right - left) >> 1);
        } else {
            return 0;
        }
    }

    /**
     * Scales the 32 px offset to the given font size with integer division, e.g. font size 48 and
     * offset 7 give 336 / 32 = 10. Characters not in the table, or no loaded widths, give 0.
     */
    public static int getScaledWidth(int screenFontSize, char c) {
        int i;
        if (charWidths == null) {
            return 0;
        }

        for (i = 0; i < fullWidthPunctuation.length; i++) {
            if (c == fullWidthPunctuation[i]) {
                return (screenFontSize * charWidths[i]) / 32;
            }
        }

        return 0;
    }

    /**
     * Parses the toWidthString format into a new array and installs it only when the number of
     * pairs matching a listed character equals the table length. Pairs without exactly one colon,
     * or with unlisted codes, are skipped. A number format error returns false and leaves
     * charWidths unchanged.
     */
    public static boolean parseCharWidths(String widthString) {
        int count;

        if (widthString.equals("")) {
            return false;
        }

        try {
            String params[] = widthString.split(",");
            short widths[] = new short[fullWidthPunctuation.length];

            count = 0;
            for (String param : params) {

                String parts[] = param.split(":");

                if (parts.length != 2) {
                    continue;
                }

                // The first field is a decimal character code and the second the offset.
                char c = (char)Integer.parseInt(parts[0]);
                short width = Short.parseShort(parts[1]);

                for (int ii = 0; ii < fullWidthPunctuation.length; ii++) {
                    if (fullWidthPunctuation[ii] == c) {
                        widths[ii] = width;
                        count++;
                        break;
                    }
                }
            }

            if (count != fullWidthPunctuation.length) {
                return false;
            }

            charWidths = widths;
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    /**
     * The language is only tested for null; any non-null value applies the typeface.
     */
    public <V extends TextView> void applyTypeface(V view, String language) {
        if (language != null) {
            view.setTypeface(mTypeface);
        }
    }

    /** Applies the configured typeface to the passed view when a language is given, not including its children (if any). */
    public <V extends TextView> void applyTypeface(V view, String language, int flag) {
        if (language != null) {
            view.setTypeface(mTypeface);
        }
    }

    /**
     * Recurses into nested groups and sets the typeface on each TextView it reaches; other views
     * are passed over.
     */
    public <V extends ViewGroup> void applyTypefaceToGroup(V viewGroup, String language) {
        if (language != null) {

            int children = viewGroup.getChildCount();
            for (int i = 0; i < children; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    applyTypefaceToGroup((ViewGroup)child, language);
                } else if (child instanceof TextView) {
                    applyTypeface((TextView)child, language);
                }
            }
        }
    }

    /** Applies the configured typeface recursively to all applicable views in the view hierarchy when a language is given. */
    public <V extends ViewGroup> void applyTypeface(V viewGroup, String language, int flag) {
        // The flag is handed down unchanged; the TextView overload it reaches does not use it.
        if (language != null) {

            int children = viewGroup.getChildCount();
            for (int i = 0; i < children; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    applyTypeface((ViewGroup)child, language, flag);
                } else if (child instanceof TextView) {
                    applyTypeface((TextView)child, language, flag);
                }
            }
        }
    }

    /** Applies the configured typeface recursively to all applicable views in the Activity's view hierarchy. */
    public void applyTypeface(Activity activity, String language) {
        applyTypeface(activity, language, 0);
    }

    /** Applies the configured typeface recursively to all applicable views in the Activity's view hierarchy. */
    public void applyTypeface(Activity activity, String language, int flag) {
        // The window's decor view is cast to ViewGroup and walked from that root.
        ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();
        this.applyTypeface(decorView, language, flag);
    }

    /** Applies the configured typeface recursively to all applicable views in the Dialog's view hierarchy. */
    public <D extends Dialog> void applyTypeface(D dialog, String language) {
        applyTypeface(dialog, language, 0);
    }

    /** Applies the configured typeface recursively to all applicable views in the Dialog's view hierarchy. */
    public <D extends Dialog> void applyTypeface(D dialog, String language, int flag) {
        // Routes to applyTypefaceToGroup, so the flag is not passed further.
        ViewGroup group = (ViewGroup)dialog.getWindow().getDecorView();
        applyTypefaceToGroup(group, language);
    }

    public Toast applyTypeface(Toast toast, String language) {
        return applyTypeface(toast, language, 0);
    }

    /**
     * When getView returns neither a ViewGroup nor a TextView, null included, the toast is
     * returned unchanged.
     */
    public Toast applyTypeface(Toast toast, String language, int flag) {
        final View view = toast.getView();
        if (view instanceof ViewGroup) {
            applyTypeface((ViewGroup)toast.getView(), language, flag);
        } else if (view instanceof TextView) {
            applyTypeface((TextView)view, language, flag);
        }
        return toast;
    }
}
