package com.baidu.input.ime.hotword;

/**
 * Body of the AI hot-word white-list notice (v5/ai/ai_hotwords_wl_noti).
 */
public class HotWordBean implements java.io.Serializable {
}
