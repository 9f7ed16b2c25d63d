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
        setTypeface(CurrentTypeface.get());
    }

    public ImeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CurrentTypeface.get());
    }

    public ImeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(CurrentTypeface.get());
    }

    /**
     * Shows the text again in the current font, which may have changed since the view was made.
     */
    public void refreshStyle() {
        setTypeface(CurrentTypeface.get());
    }
}
