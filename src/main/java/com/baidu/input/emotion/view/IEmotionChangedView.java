/*
 * Emotion view that is told to release itself when replaced or detached.
 */
package com.baidu.input.emotion.view;

import com.baidu.input.emotion.base.IEmotionView;

/**
 * @explain 表情页像容器View
 * 布局子View全部宽度填充容器，高度自适应填充
 */
public interface IEmotionChangedView extends IEmotionView {

    public void onDestory();
}
