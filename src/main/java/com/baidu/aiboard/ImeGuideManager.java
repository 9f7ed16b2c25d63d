package com.baidu.aiboard;

import com.baidu.input.R;
import com.baidu.input.pub.Global;

/**
 * Keeps the guide that the next guide animation plays. Type 4 is the voice input guide, spoken to
 * a screen reader user after voice input from the keyboard entrance.
 */
public class ImeGuideManager {

    public static final int GUIDE_VOICE_INPUT = 4;

    private int guideType;

    public void setGuideType(int guideType) {
        this.guideType = guideType;
    }

    public void startGuideAnimation() {
        if (guideType == GUIDE_VOICE_INPUT && Global.accessibilityManager != null) {
            Global.accessibilityManager.announce(
                    Global.accessibilityManager.getHintText(R.string.voice_input_guide));
        }
    }
}
