package com.baidu.input.acgfont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that shows its text in the app's current font.
 */
public class ImeTextView extends TextView {
    public ImeTextView(Context context) {
        super(context);
        setTypeface(AcgfontUtils.getTypeface());
    }

    public ImeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AcgfontUtils.getTypeface());
    }

    public ImeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(AcgfontUtils.getTypeface());
    }
}
