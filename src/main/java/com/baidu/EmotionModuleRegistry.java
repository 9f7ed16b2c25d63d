package com.baidu;

import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.cocomodule.IEmotion;

/**
 * 表情
 */
public class EmotionModuleRegistry {

    /**
     * Pairs the emotion interface with the Emotion implementation in ModuleManager.
     */
    public static void init() {
        ModuleManager.register(IEmotion.class, Emotion.class);
    }
}
