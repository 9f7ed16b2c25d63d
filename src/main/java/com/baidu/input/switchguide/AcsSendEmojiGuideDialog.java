package com.baidu.input.switchguide;

import android.view.View;

import com.baidu.input.emotion.widget.dialog.AcsOpenGuideDialog;

/**
 * Asks to turn on the accessibility service that sends an emoji picture straight into the chat.
 */
public class AcsSendEmojiGuideDialog extends AcsOpenGuideDialog {

    public AcsSendEmojiGuideDialog(View anchorView) {
        super(anchorView, null, () -> { }, false);
    }

    /**
     * With always true the dialog opens in any case; returns whether it opened.
     */
    public boolean show(boolean always) {
        return showGuide(always);
    }

    /**
     * Opens the dialog unless the guide was shown often or lately enough; returns whether it
     * opened.
     */
    public boolean showIfNeeded(boolean always) {
        return showGuide(always);
    }
}
