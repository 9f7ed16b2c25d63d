package com.baidu;

public interface AcsEmojiListener {

    boolean isAutoSendEnabled();

    void sendEmoji(String emoji);

    default boolean isDebugEnabled() {
        return false;
    }
}
