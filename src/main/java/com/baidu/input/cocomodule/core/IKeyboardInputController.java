package com.baidu.input.cocomodule.core;

import android.view.View;

/**
 * Implementations snapshot settings before switching keyboard and put them back in
 * restoreAndClear. Passing null to the add methods is how restoreAndClear clears listeners and
 * interceptors.
 */
public interface IKeyboardInputController {

    interface OnCandModeChangeListener {

        /**
         * 当候选栏显示和隐藏时触发的监听
         *
         * @param candShow 候选栏是否被显示
         */
        void onCandModeChanged(boolean candShow);
    }

    interface OnKeymapChangeInterceptor {

        boolean shouldInterceptShow();
        boolean shouldInterceptHide();
    }

    /**
     * 恢复所有的设置
     *
     * @param call 是否恢复候选栏
     */
    void restoreAndClear(boolean call);

    /**
     * 开启或关闭云输入
     *
     * @param isOpen 是否开启
     */
    void setCloudInputEnabled(boolean isOpen);

    /**
     * 开始或关闭输入偏好
     * @param immediately 是否开启
     */
    void setPrefEnabled(boolean immediately);

    /**
     * 添加输入法的候选栏模式监听
     *
     * @param l 监听器
     */
    void addCandModeListener(OnCandModeChangeListener l);

    /**
     * 添加键盘拦截器
     *
     * @param l 拦截器
     */
    void addKeymapInterceptor(OnKeymapChangeInterceptor l);

    /**
     * 刷新键盘
     */
    void refreshKeyboard();

    /**
     * 隐藏键盘，显示候选栏
     */
    void showCandidates();

    /**
     * 显示键盘选择菜单
     */
    void showLanguageLayout();

    /**
     * 恢复键盘到未操作初始状态
     */
    void resetKeymap();

    /**
     * 返回键：键盘回到初始状态并刷新
     */
    void handleBack();

    /**
     * 获取原始候选栏
     *
     * @return 候选栏
     */
    View getCandView();
}
