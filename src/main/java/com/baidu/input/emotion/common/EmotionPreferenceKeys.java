package com.baidu.input.emotion.common;

/**
 * 表情模块使用的设置项键名
 */
public final class EmotionPreferenceKeys {

    public static final String PUBLISH_NOTICE_SHOWN = "ar_publish_notice_shown";
    public static final String PUBLISH_NOTICE_CONFIRMED = "ar_publish_notice_confirmed";
    public static final String FACE_PRFORMANCE_KEY = "ar_face_performance";
    public static final String MIC_OCCUPIED_HINT_KNOWN = "mic_occupied_hint_known";
    public static final String AR_LOG_MODE = "ar_log_mode";

    private EmotionPreferenceKeys() {
    }
}
