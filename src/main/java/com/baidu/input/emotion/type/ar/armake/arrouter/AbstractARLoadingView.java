/*
 * Base class for AR loading screens that are themselves FrameLayouts and meet IKeymapView by
 * returning themselves as the view to display.
 */
package com.baidu.input.emotion.type.ar.armake.arrouter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.input.ime.viewmanager.IKeymapView;

public abstract class AbstractARLoadingView extends FrameLayout implements IKeymapView {
    /**
     * The view acts as its own keymap view.
     */
    @Override
    public View getView() {
        return this;
    }

    protected AbstractARLoadingView(Context context) {
        super(context);
    }
}
