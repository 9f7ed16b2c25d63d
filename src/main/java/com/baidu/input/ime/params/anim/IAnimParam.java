package com.baidu.input.ime.params.anim;

/**
 * An animation description of the skin, turned into an IAnimTarget by AnimTargetFactory.
 */
public interface IAnimParam {

    int getType();

    int getDuration();

    void setVisible(boolean visible);
}
