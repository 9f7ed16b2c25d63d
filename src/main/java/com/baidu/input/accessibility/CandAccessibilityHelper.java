package com.baidu.input.accessibility;

import android.content.Context;

import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.pub.CoreString;

/**
 * Speaks the candidates and the icons of the candidate bar that the finger moves over.
 */
public class CandAccessibilityHelper extends AccessibilityHelper
        implements AccessibilityHelper.ICandWordSpeaker {

    public CandAccessibilityHelper(Context context, AccessibilityHelperManager helperManager) {
        super(context, helperManager);
    }

    public void onCandHover(int candType, CoreString candidate, int action) {
        sendHoverEvent(null, candidate != null ? candidate.value : null, action);
    }

    /**
     * A new candidate list reads out its first word.
     */
    @Override
    public void speak(int count, CoreString coreString) {
        if (count > 0 && coreString != null && helperManager != null) {
            helperManager.announce(coreString.value);
        }
    }

    public void onIconHover(CandHandler candHandler, CandHandler.VirtualIcon icon, int action,
            MutableBoolean changed) {
        boolean sent = icon != null && sendHoverEvent(null, icon.getIconName(), action);
        if (changed != null) {
            changed.setValue(sent);
        }
    }
}
