package com.baidu.input.ime.toucheffect;

import android.content.Context;

import com.baidu.input.ime.keymap.KeyMap;

/**
 * Key sounds from the app's raw resources: slot 0 is the sound of an ordinary key, slot 1 the
 * sound of a function key.
 */
public abstract class SoundTouchEffect extends AbsTouchEffect {

    protected abstract int[] getSoundResIds();

    @Override
    public byte getSoundCount() {
        return (byte) getSoundResIds().length;
    }

    @Override
    public void loadSounds(Context context) {
        int[] resIds = getSoundResIds();
        for (int i = 0; i < resIds.length; i++) {
            soundIds[i] = soundPool.load(context, resIds[i], 1);
        }
    }

    @Override
    public void reloadSound(Context context, int soundIndex, int position) {
        soundIds[position] = soundPool.load(context, getSoundResIds()[position], 1);
    }

    @Override
    public int getDefaultSoundId() {
        return soundIds != null ? soundIds[0] : -1;
    }

    @Override
    protected int getStyleSoundIndex() {
        return 0;
    }

    /**
     * No sound without an effect type; a pressed function key takes slot 1, everything else
     * slot 0.
     */
    @Override
    public int getCurrentStyleIndex() {
        if (effectType == EFFECT_NONE) {
            return -1;
        }
        if (effectType == EFFECT_KEY && KeyMap.currentAction != null
                && isSpecialKey(KeyMap.currentAction.code) != 0) {
            return 1;
        }
        return 0;
    }
}
