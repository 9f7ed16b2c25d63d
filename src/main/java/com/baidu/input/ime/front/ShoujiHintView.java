package com.baidu.input.ime.front;

import android.content.Context;
import android.widget.ImageView;

/**
 * A hint picture laid over the quick input; release drops its picture.
 */
public class ShoujiHintView extends ImageView {

    public ShoujiHintView(Context context) {
        super(context);
    }

    public void release() {
        setImageDrawable(null);
    }
}
