package com.baidu.input.ime.reconstruction;

import android.content.Context;

/**
 * Told by DraggableManager when the menu switches, so the view refreshes from the context.
 */
public interface ISwitchListener {
    void update(Context context);
}
