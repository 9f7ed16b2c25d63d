package com.baidu.input.acgfont;

import android.graphics.Paint;

/**
 * A paint that draws text in the app's current font.
 */
public class ImeBasePaint extends Paint {
    public ImeBasePaint() {
        super();
        setTypeface(CurrentTypeface.get());
    }

    public ImeBasePaint(int flags) {
        super(flags);
        setTypeface(CurrentTypeface.get());
    }
}
