package com.baidu.input.ime.params;

/**
 * What a skin param asks of the keymap that holds it.
 */
public interface IIniParent {

    boolean isActive();

    /**
     * True when the keys are drawn pressed through the keymap loader rather than by themselves.
     */
    boolean hasFlagSet();
}
