package com.baidu.input.emotion.view.cand;

import com.baidu.input.emotion.base.IEmotionView;
import com.baidu.input.emotion.view.tab.OnTypeSwitchListener;

/**
 * @explain 表情面板顶部区域接口
 */
public interface IEmotionCandView extends IEmotionView, OnTypeSwitchListener {

}
