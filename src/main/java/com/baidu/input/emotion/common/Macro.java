package com.baidu.input.emotion.common;

/**
 * 表情模块的编译开关
 */
public final class Macro {

    /**
     * Debug logs and exception traces.
     */
    public static final boolean DEBUG = false;

    /**
     * Usage statistics through the action logger.
     */
    public static final boolean ACTION_LOG_ENABLED = true;

    private Macro() {
    }
}
