package com.baidu.input.accessibility;

import android.content.Context;
import android.view.View;

/**
 * Speaks the keyboard layouts of the layout chooser that the finger moves over.
 */
public class KeymapSelectAccessibilityHelper extends AccessibilityHelper {

    public KeymapSelectAccessibilityHelper(Context context, AccessibilityHelperManager helperManager) {
        super(context, helperManager);
    }

    public void announce(View popupView, String description, int action) {
        sendHoverEvent(popupView, description, action);
    }
}
