package com.baidu.input.emotion.cocomodule;

import java.util.List;

/**
 * 表情面板的配置：可用的表情类型与首次打开时的类型。
 */
public class EmotionConfiguration {

    private final List<EmotionAttribute> attributes;
    private final int defaultType;

    public EmotionConfiguration(List<EmotionAttribute> attributes, int defaultType) {
        this.attributes = attributes;
        this.defaultType = defaultType;
    }

    public List<EmotionAttribute> getAttributes() {
        return attributes;
    }

    public int getDefaultType() {
        return defaultType;
    }
}
