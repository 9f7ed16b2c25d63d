package com.baidu.input.accessibility;

import android.content.Context;
import android.view.View;

/**
 * Speaks the keys of the edit control panel that the finger moves over, by their descriptions.
 */
public class EditControlAccessibilityHelper extends AccessibilityHelper {

    public EditControlAccessibilityHelper(Context context, AccessibilityHelperManager helperManager) {
        super(context, helperManager);
    }

    public void notifyHover(View popupView, int iconId, int action) {
        sendHoverEvent(popupView, getDescriptionText(iconId), action);
    }
}
