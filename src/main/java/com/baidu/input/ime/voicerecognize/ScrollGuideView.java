package com.baidu.input.ime.voicerecognize;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.input.R;

/**
 * 智能语音面板上的滑动引导提示，点击即消失
 */
public class ScrollGuideView extends TextView {

    public ScrollGuideView(Context context) {
        super(context);
        setText(R.string.scroll_hint);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> ScrollGuideManager.dismissGuide());
    }
}
