/*
 * Base for content views swapped into an EmotionSwitchView. It gives empty default hooks for
 * creation, showing, destruction and floating-button open or close events, so subclasses override
 * only the ones they need.
 */
package com.baidu.input.emotion.view;

import android.os.Bundle;

import com.baidu.input.emotion.widget.fabmenu.OnFabStateListener;

/**
 * @explain 表情页像容器View
 * 布局子View全部宽度填充容器，高度自适应填充
 */
public abstract class EmotionChangedView implements IEmotionChangedView, OnFabStateListener {

    public void onCreate(Bundle bundle){

    }

    @Override
    public void onDestory() {

    }

    public void onChangedViewShown(){

    }

    @Override
    public void onFabOpened() {

    }

    @Override
    public void onFabClosed() {

    }
}
