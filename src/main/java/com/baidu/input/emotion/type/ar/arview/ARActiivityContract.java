/*
 * Marks a context that is itself a view container and exposes a FrameLayout.
 */
package com.baidu.input.emotion.type.ar.arview;

import android.widget.FrameLayout;

import com.baidu.input.view.container.IViewContainer;

public interface ARActiivityContract extends IViewContainer {

    FrameLayout getContainer();

}
