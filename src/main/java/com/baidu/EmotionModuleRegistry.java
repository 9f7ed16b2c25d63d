package com.baidu;

import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.cocomodule.IEmotion;

/**
 * 表情
 */
public class EmotionModuleRegistry {

    /**
     * Pairs the emotion interface with the Emotion implementation in ServiceLocator2.
     */
    public static void init() {
        ServiceLocator2.register(IEmotion.class, Emotion.class);
    }
}
