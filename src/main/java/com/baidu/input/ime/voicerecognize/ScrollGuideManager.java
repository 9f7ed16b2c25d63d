package com.baidu.input.ime.voicerecognize;

import android.view.ViewGroup;

import com.baidu.input.ai.view.AIVoiceInputView;
import com.baidu.input.view.container.IViewContainer;
import com.baidu.input.view.container.ViewContainer;

/**
 * 智能语音面板的滑动引导：面板显示时在候选区加一次引导，用户用过面板上的功能后不再出现
 */
public class ScrollGuideManager {

    private static ScrollGuideView guideView;
    private static boolean guideDone;

    /**
     * 面板显示时加上引导
     */
    public void attach(AIVoiceInputView parent) {
        if (guideDone || guideView != null) {
            return;
        }
        IViewContainer container = ViewContainer.getViewContainer("KEY_CAND");
        if (container == null) {
            return;
        }
        guideView = new ScrollGuideView(parent.getContext());
        container.addView(guideView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void dismiss() {
        dismissGuide();
    }

    /**
     * 输入框切换时，已看过的引导不再保留
     */
    public static void check() {
        if (guideDone) {
            dismissGuide();
        }
    }

    /**
     * 移除当前引导，下次面板显示时再出现
     */
    public static void dismissGuide() {
        if (guideView == null) {
            return;
        }
        IViewContainer container = ViewContainer.getViewContainer("KEY_CAND");
        if (container != null) {
            container.removeView(guideView);
        }
        guideView = null;
    }

    /**
     * 用户已经通过别的入口使用了功能，引导不再出现
     */
    public static void hideGuide() {
        guideDone = true;
        dismissGuide();
    }

    public static void reset() {
        hideGuide();
    }
}
