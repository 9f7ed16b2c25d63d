package com.baidu;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * The size a card text takes, for its layout box.
 */
public final class TextMeasurer {
    private TextMeasurer() {
    }

    /**
     * The width of the text on one line, at most maxWidth.
     */
    public static float measureWidth(String text, float fontSize, boolean bold, float maxWidth) {
        float width = paint(fontSize, bold).measureText(text);
        return Float.isNaN(maxWidth) ? width : Math.min(width, maxWidth);
    }

    /**
     * The height of the text wrapped at width, over at most maxLines lines, with lineSpacing
     * added to each line.
     */
    public static float measureHeight(String text, float fontSize, boolean bold, float width,
                                      int maxLines, float lineSpacing) {
        StaticLayout layout = new StaticLayout(text, paint(fontSize, bold),
                Math.max(0, (int) Math.ceil(width)), Layout.Alignment.ALIGN_NORMAL, 1f, lineSpacing, false);
        int lines = Math.min(layout.getLineCount(), maxLines);
        return lines == 0 ? 0 : layout.getLineBottom(lines - 1);
    }

    private static TextPaint paint(float fontSize, boolean bold) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return paint;
    }
}
