package com.baidu.input.manager;

/**
 * The voice doutu state: fight mode is on while the voice input answers with pictures; fight
 * voice mode is the user's setting that lets voice input start it.
 */
public final class FightVoiceManager {

    private static final String KEY_FIGHT_VOICE_MODE = "fight_voice_mode";

    private static volatile boolean fightMode;

    private FightVoiceManager() {
    }

    public static boolean isFightMode() {
        return fightMode;
    }

    public static void setFightMode(boolean on) {
        fightMode = on;
    }

    public static boolean isFightVoiceMode() {
        return PreferenceManager.mmkvPreference.getBoolean(KEY_FIGHT_VOICE_MODE, false);
    }

    public static void setFightVoiceMode(boolean on) {
        PreferenceManager.mmkvPreference.putBoolean(KEY_FIGHT_VOICE_MODE, on).apply();
    }
}
