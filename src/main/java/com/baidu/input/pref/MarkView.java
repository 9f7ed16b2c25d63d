/*
 * View that draws one caption at its left edge and one at its right edge, both vertically centred.
 * The text size follows the view height, and the text colour depends on the selected and enabled
 * state. Callers set the public fields directly, and the view draws nothing while max is 0.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public final class MarkView extends View {
    //最小个位，最大单位，栏位
    public int start,max,add;
    //左右的说明
    public String leftText,rightText;

    private Paint textPaint;
    public boolean showText = true;

    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
    }
    
    @Override
    protected final void onDraw(Canvas canvas) {
        // max only gates drawing here. start and add are not read by onDraw.
        if(max != 0) {
            // Text size is the view height minus 4 px, so taller views get larger captions.
            int textSize = getHeight() - 4;
            int textHeight = getHeight() - 2;
            textPaint.setTextSize(textSize);
            // The dark secondary colour is used only when the view is enabled and not selected.
            // Otherwise the light one is used.
            int c = !isSelected() && isEnabled() ?
                    android.R.color.secondary_text_dark : android.R.color.secondary_text_light;
            textPaint.setColor(getContext().getResources().getColor(c));
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // Centres the text box on the view's middle. For example, height 40 with top -30 and
            // bottom 8 gives 20 - (19 - 30) = 31 as the baseline.
            int base = (getHeight() / 2) - ((fontMetricsInt.bottom - fontMetricsInt.top) / 2 + fontMetricsInt.top);
            if(leftText != null) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(leftText, 0, base, textPaint);
            }
            if(rightText != null) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                // With right alignment, x = getWidth() puts the text's right end at the view's
                // right edge.
                canvas.drawText(rightText, getWidth(), base, textPaint);
            }
        }
    }
}
