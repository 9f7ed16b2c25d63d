package com.baidu.input.emotion.base;

import android.view.View;

/**
 * A part of the emotion panel that hands out the view it draws into.
 */
public interface IEmotionView {

    View getView();
}
