/*
 * Joins the emotion-view contract with type-switch callbacks for the soft panel.
 */
package com.baidu.input.emotion.view.soft;

import com.baidu.input.emotion.base.IEmotionView;
import com.baidu.input.emotion.view.tab.OnTypeSwitchListener;

public interface IEmotionSoftView extends IEmotionView, OnTypeSwitchListener {
}
