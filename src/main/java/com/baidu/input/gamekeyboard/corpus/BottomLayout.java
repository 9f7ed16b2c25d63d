package com.baidu.input.gamekeyboard.corpus;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The tabs of {@link LeftLayout} laid out in a row, below the content in the float state.
 */
public class BottomLayout extends LeftLayout {

    public BottomLayout(Context context) {
        super(context);
        ((LinearLayout) getChildAt(0)).setOrientation(HORIZONTAL);
    }
}
