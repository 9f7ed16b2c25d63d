/*
 * Contract for key-press feedback: playing key and preview sounds, configuring and releasing
 * resources, loading extra samples, and reporting styles and special keys.
 */
package com.baidu.input.ime.toucheffect;

import android.content.Context;
import android.media.SoundPool;

public interface ITouchEffect extends TouchEffectConsts {
    void playTouchEffect(Context context, int key);

    void playSound(Context context, float volume);

    void configure(Context context, boolean reconfigure);

    int getStyle(int effectType);

    int loadSound(String path, SoundPool.OnLoadCompleteListener listener);

    void unloadSound(int soundId);

    int playLoaded(int soundId);

    int getCurrentStyleIndex();

    void pause();

    void release();

    void setEffectType(int type);


    int isSpecialKey(int key);
}
