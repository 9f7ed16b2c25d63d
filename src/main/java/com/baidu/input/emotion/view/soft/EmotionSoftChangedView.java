/*
 * Abstract base for the per-type views that DefaultEmotionSoftView swaps in.
 */
package com.baidu.input.emotion.view.soft;

import com.baidu.input.emotion.view.EmotionChangedView;

public abstract class EmotionSoftChangedView extends EmotionChangedView {

    public EmotionSoftChangedView() {
        super();
    }

}
