package com.baidu.input.ime.params;

import com.baidu.input.ime.params.anim.IAnimTarget;

/**
 * Base of the animation targets: start runs the target for the first time or again.
 */
public abstract class AbsAnimTarget implements IAnimTarget {

    @Override
    public void start() {
        if (isStarted()) {
            onRestart();
        } else {
            onStart();
        }
    }

    protected abstract void onStart();

    protected abstract void onRestart();

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isAutoStop() {
        return true;
    }
}
