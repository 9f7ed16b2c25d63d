/*
 * Exposes the GestureController that handles a view's touch gestures and zoom state.
 */
package com.baidu.input.emotion.type.ar.armake.gestureview.views.interfaces;

import com.alexvasilkov.gestures.GestureController;

public interface GestureView {
    GestureController getController();
}
