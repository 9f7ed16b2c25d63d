package com.baidu.input.ime.toucheffect;

import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;

/**
 * The key sound settings: the sound type (0 default, 1 allegro, 2 tum, 3 skin, 4 acg) and the
 * volume level 0 to 9, and playing through the current touch effect.
 */
public final class SoundUtils {

    private SoundUtils() {
    }

    public static int getSoundType() {
        return PreferenceManager.defaultPreference != null
                ? PreferenceManager.defaultPreference.getInt(
                PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_TYPETOUCHEFFECT), 1) : 1;
    }

    public static void setSoundType(int type) {
        ImePref.soundType = type;
        if (PreferenceManager.defaultPreference != null) {
            PreferenceManager.defaultPreference.putInt(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_TYPETOUCHEFFECT), type).apply();
        }
    }

    public static void useAcgSound() {
        setSoundType(4);
    }

    public static void useDefaultSound() {
        setSoundType(0);
    }

    /**
     * The stored volume: the skin's own setting for a customized skin, else the one of the
     * layout.
     */
    public static int getSoundValue() {
        if (PreferenceManager.defaultPreference == null) {
            return 0;
        }
        boolean customized = KeymapLoader.rootCss != null && KeymapLoader.rootCss.hasSoundChange;
        if (customized) {
            return PreferenceManager.defaultPreference.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYWAV_SKIN), 5);
        }
        return Global.isCompactLayout()
                ? PreferenceManager.defaultPreference.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYWAV_ACG), 5)
                : PreferenceManager.defaultPreference.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYWAV), 0);
    }

    public static byte getSoundLevel() {
        return (byte) getSoundValue();
    }

    public static void refreshKeySound() {
        ImePref.soundLevel = getSoundLevel();
    }

    public static boolean isSkinSoundEnabled() {
        return KeymapLoader.rootCss != null && KeymapLoader.rootCss.hasSoundChange;
    }

    /**
     * Drops the loaded sounds so that the next key loads the current ones.
     */
    public static void resetSkinSound() {
        TouchEffectFactory.getTouchEffect().release();
    }

    public static void reloadSound() {
        ITouchEffect effect = TouchEffectFactory.getTouchEffect();
        effect.release();
        refreshKeySound();
        effect.configure(Global.getAppContext(), false);
    }

    public static void playSound(int effectType) {
        ITouchEffect effect = TouchEffectFactory.getTouchEffect();
        effect.setEffectType(effectType);
        effect.playTouchEffect(Global.getAppContext(), effect.getCurrentStyleIndex());
    }

    public static void playKeySound() {
        playSound(TouchEffectConsts.EFFECT_KEY);
    }

    public static void stopPlaying() {
        TouchEffectFactory.getTouchEffect().pause();
    }
}
