package com.baidu.input.ai.view;

import android.view.View;

/**
 * 首帧回调
 */
public interface IFirstDrawListener {
    /**
     * 第一次准备好时调用
     */
    void onFirstDraw(View view);
}
