package com.baidu.input.emotion.util;

import android.widget.Toast;

import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.Emotion;

public class EmotionToastUtil {

    public static void showToast(CharSequence text, boolean longDuration) {
        ToastUtil.showText(Emotion.getContext(), text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId, boolean longDuration) {
        ToastUtil.showTextRes(Emotion.getContext(), resId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
