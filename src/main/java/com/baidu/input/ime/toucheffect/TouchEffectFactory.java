package com.baidu.input.ime.toucheffect;

import android.util.SparseArray;

/**
 * One touch effect per sound type: 3 the skin's own sounds, 4 the acg sounds, the others the
 * plain key sounds. The current effect is the one of the sound type chosen in the settings.
 */
public final class TouchEffectFactory {

    private static final SparseArray<ITouchEffect> EFFECTS = new SparseArray<>();

    private TouchEffectFactory() {
    }

    public static synchronized ITouchEffect getEffect(int soundType) {
        ITouchEffect effect = EFFECTS.get(soundType);
        if (effect == null) {
            switch (soundType) {
                case 3:
                    effect = new SkinDefineTouchEffect();
                    break;
                case 4:
                    effect = new AcgTouchEffect();
                    break;
                default:
                    effect = new AllegroTouchEffect();
                    break;
            }
            EFFECTS.put(soundType, effect);
        }
        return effect;
    }

    public static ITouchEffect getTouchEffect() {
        return getEffect(SoundUtils.getSoundType());
    }

    public static ITouchEffect getInstance() {
        return getTouchEffect();
    }

    public static ITouchEffect getCurrent() {
        return getTouchEffect();
    }
}
