package com.baidu.input.switchguide;

import android.view.View;

import com.baidu.input.emotion.widget.dialog.AcsOpenGuideDialog;

/**
 * Asks to turn on the accessibility service that sends a picture straight into the chat, with
 * the picture shown; the listener shares it by hand instead.
 */
public class AcsSendImageGuideDialog extends AcsOpenGuideDialog {

    public AcsSendImageGuideDialog(String imageUrl, OnShareListener listener, View anchorView) {
        super(anchorView, imageUrl, listener::onShareClicked, false);
    }

    /**
     * With always true the dialog opens in any case; returns whether it opened.
     */
    public boolean show(boolean always) {
        return showGuide(always);
    }

    public interface OnShareListener {
        void onShareClicked();
    }
}
