/*
 * Placeholder param with type -1 that carries only a duration; setVisible ignores its argument.
 */
package com.baidu.input.ime.params.anim;

public class FakeAnimParam implements IAnimParam {
    private int duration;

    public FakeAnimParam(int duration) {
        this.duration = 0;
        this.duration = duration;
    }

    public int getType() {
        return -1;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setVisible(boolean ready) {
    }
}
