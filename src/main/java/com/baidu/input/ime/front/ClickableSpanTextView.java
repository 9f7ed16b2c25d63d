package com.baidu.input.ime.front;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of a list row with clickable symbol spans. A long press reaches its listener only
 * where the row allows it.
 */
public class ClickableSpanTextView extends TextView {

    private boolean allowLongPress;

    public ClickableSpanTextView(Context context) {
        super(context);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowLongPress(boolean allowLongPress) {
        this.allowLongPress = allowLongPress;
        setLongClickable(allowLongPress);
    }

    @Override
    public boolean performLongClick() {
        return allowLongPress && super.performLongClick();
    }
}
