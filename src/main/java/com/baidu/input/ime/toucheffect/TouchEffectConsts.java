package com.baidu.input.ime.toucheffect;

/**
 * The effect types passed to ITouchEffect.setEffectType.
 */
public interface TouchEffectConsts {
    int EFFECT_NONE = 0;
    int EFFECT_KEY = 1;
    int EFFECT_CAND = 2;
    int EFFECT_CAND_ICON = 3;
    int EFFECT_SHOW = 4;
    int EFFECT_HIDE = 5;
    int EFFECT_SUB_LIST = 6;
}
