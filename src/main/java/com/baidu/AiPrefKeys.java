package com.baidu;

/**
 * Preference keys of the AI input settings; the preference screens use the same strings.
 */
public class AiPrefKeys {
    public static final String KEY_ACCOUNT = "pref_ai_account";
    public static final String KEY_SMART_ASSISTANT = "pref_ai_smart_assistant";
    public static final String KEY_AR_EMOTION = "pref_ai_ar_emotion";
    public static final String KEY_LAZY_WAKEUP = "pref_ai_lazy_wakeup";
    public static final String lazyWakeupKey = KEY_LAZY_WAKEUP;
    public static final String KEY_CHOOSE_ICON = "pref_ai_choose_icon";
    public static final String KEY_AI_VOICE_MODE = "pref_ai_voice_mode";
    public static final String KEY_AI_TIPS = "pref_ai_tips";
    public static final String KEY_FUZZY_PINYIN = "pref_ai_fuzzy_pinyin";
    public static final String KEY_AI_INPUT_HELP = "pref_ai_input_help";
    public static final String KEY_ASSIST_ANIM_TYPE = "pref_ai_assist_anim_type";
    public static final String AI_WAKE_UP_VOICE_ENABLED = "pref_ai_wake_up_voice";
    public static final String HINT_KEY = "pref_ai_hint";
    public static final String EMOTION_ASSOCIATION_ENABLED = "pref_ai_emotion_association";
    public static final String SMART_CLIP_COMM_SWITCH = "pref_ai_smart_clip_comm";
    public static final String LAYOUT_KEY = "pref_ai_layout";
}
