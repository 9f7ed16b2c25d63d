/*
 * Holds the process-wide AR voice switch, backed by the ar_voice_state entry in log_emotion
 * storage, along with the tab type constants that VideoPlayer uses.
 */
package com.baidu.input.emotion.type.ar.video;

import android.media.MediaPlayer;

import com.baidu.input.common.storage.Storage;

import java.util.LinkedHashMap;

public class VideoPlayerManager {

    public static final String TAG = "VideoTrack";

    private LinkedHashMap<Integer, MediaPlayer> players = new LinkedHashMap<Integer, MediaPlayer>();
    private static boolean voiceEnabled = false;
    private static int tabTag = -1;

    public static final int TABTYPE_BASIC = 0x0111;
    public static final int TABTYPE_MYEMOTION = 0x0112;
    public static final int TABTYPE_FUNNY = 0x0116;
    public static final int TABTYPE_LOVE = 0x0117;
    public static final int TABTYPE_JOY = 0x0118;//欢乐

    private VideoPlayerManager() {

    }

    /**
     * Reads storage only while the cached value is false, so a stored false is reread on each
     * call, and true sticks once seen. A missing key reads as true. An IllegalStateException from
     * storage returns false without caching it.
     */
    public static boolean isVoiceEnabled() {
        if (!voiceEnabled){
            try {
                voiceEnabled = Storage.DEFAULT.open("log_emotion").getBoolean("ar_voice_state", true);
            } catch (IllegalStateException e){
                e.printStackTrace();
                return false;
            }
        }
        return voiceEnabled;
    }

    /**
     * Updates the cached value before writing, so the new value holds even if the write throws.
     */
    public static void setVoiceEnabled(boolean enable) {
        voiceEnabled = enable;
        try {
            Storage.DEFAULT.open("log_emotion").putBoolean("ar_voice_state", enable).apply();
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    public static void setTabTag(int tag){
        tabTag = tag;
    }
}
