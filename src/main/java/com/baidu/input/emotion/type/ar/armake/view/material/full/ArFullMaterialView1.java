/*
 * A full-screen variant that satisfies IEmotionChangedView with no content: getView returns null
 * and onDestory does nothing.
 */
package com.baidu.input.emotion.type.ar.armake.view.material.full;

import android.view.View;

import com.baidu.input.emotion.view.IEmotionChangedView;

/**
 * 全屏界面，用一个空的view实现
 */

public class ArFullMaterialView1 implements IEmotionChangedView{
    @Override
    public void onDestory() {

    }

    @Override
    public View getView() {
        return null;
    }
}
