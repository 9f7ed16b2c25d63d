/*
 * Base type for views shown in the cand bar's middle slot.
 */
package com.baidu.input.emotion.view.cand;

import com.baidu.input.emotion.view.EmotionChangedView;

public abstract class EmotionCandChangedView extends EmotionChangedView {

}
