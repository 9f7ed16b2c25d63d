package com.baidu.input.emotion.cocomodule;

/**
 * 表情面板中一种表情类型的配置：类型、默认子页与是否记录上次位置。
 */
public class EmotionAttribute {

    private final int type;
    private final int defaultIndex;
    private final boolean logEnabled;

    public EmotionAttribute(int type, int defaultIndex, boolean logEnabled) {
        this.type = type;
        this.defaultIndex = defaultIndex;
        this.logEnabled = logEnabled;
    }

    public int getType() {
        return type;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }
}
