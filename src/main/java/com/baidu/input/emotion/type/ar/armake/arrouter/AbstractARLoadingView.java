package com.baidu.input.emotion.type.ar.armake.arrouter;

import android.view.View;
import android.widget.FrameLayout;

import com.baidu.input.ime.viewmanager.IKeymapView;

public abstract class AbstractARLoadingView extends FrameLayout implements IKeymapView {
    /**
     * The view acts as its own keymap view, and FrameLayout receives a null Context.
     */
    @Override
    public View getView() {
        return this;
    }

    protected AbstractARLoadingView() {
        super(null);
    }
}
