package com.baidu.input.emotion.widget.fabmenu;

import android.view.View;

/**
 * How the menu animates its buttons: items coming in and going out, and the main button turning.
 * The state is 1 while the menu opens or closes on user action.
 */
public abstract class AnimationStrategy {

    protected final FloatingActionMenu menu;

    public AnimationStrategy(FloatingActionMenu menu) {
        this.menu = menu;
    }

    public abstract void animateIn(View view, int state);

    public abstract void animateOut(View view, int state);

    public abstract void animateRotation(View view, int state, boolean expanding);
}
