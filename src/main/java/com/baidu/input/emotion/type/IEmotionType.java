package com.baidu.input.emotion.type;

import com.baidu.input.emotion.view.cand.EmotionCandChangedView;
import com.baidu.input.emotion.view.soft.EmotionSoftChangedView;

/**
 * 帮助IME表情界面切换下软面板和候选区的默认显示。本类需要在{@link EmotionManager}中注册，也就是添加
 * 到对应类型Map中，为打开表情面板后根据选择下标初始化视图做准备。
 *
 * @see EmotionManager
 */
public interface IEmotionType {
    void onCreate();

    int getType();

    void setLogEnabled(boolean enabled);

    /**
     * Stores the index under getStorageKey(). getSavedIndex reads it back, using the selected
     * index as the default.
     */
    void saveIndex(int index);

    int getSavedIndex();

    void setSelectedIndex(int index);

    int getSelectedIndex();

    /**
     * 根据面板类型提供对应的候选区实例视图。
     * @return 一个候选区默认视图{@link EmotionCandChangedView}。
     * @see #getSoftView(int)
     */
    EmotionCandChangedView getCandView();

    /**
     * 根据下标提供对应的软面板视图实例。
     * @param position 下标
     * @return 一个动画面板软面板默认视图{@link EmotionSoftChangedView}
     */
    EmotionSoftChangedView getSoftView(int position);

    /**
     * Key in the "log_emotion" store. Each type needs its own key, or saved indexes overwrite each
     * other.
     */
    String getStorageKey();

    /**
     * Called when another type replaces this one, or when the manager is destroyed.
     */
    void onDestory();
}
